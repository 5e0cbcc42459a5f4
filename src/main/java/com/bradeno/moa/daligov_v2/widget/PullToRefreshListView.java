/*
 * Turns a ListView into a pull-to-refresh list. It adds a header whose top padding follows the
 * finger while the list sits at its first row. A four-state machine runs in onTouchEvent: a
 * downward drag from DONE enters PULL_TO_REFRESH, and revealing the whole header enters
 * RELEASE_TO_REFRESH. Lifting in that state enters REFRESHING and calls the OnRefreshListener, and
 * onRefreshComplete returns to DONE. changeHeaderViewByState redraws the arrow, spinner and labels
 * for each state, while onScroll tracks the first visible row so drags begin only at the top.
 */
package com.bradeno.moa.daligov_v2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.R;

/**
 * 下拉刷新控件：列表在顶部时下拉头部，松开后刷新。
 * 界面会设置自己的OnScrollListener，所以滚动事件由界面转发到 onScroll / onScrollStateChanged。
 * 只添加一个头部(位置0)，不使用控件的tag(界面用它保存加载状态)。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉刷新
	private final static int PULL_TO_REFRESH = 0;
	// 松开刷新
	private final static int RELEASE_TO_REFRESH = 1;
	// 正在刷新
	private final static int REFRESHING = 2;
	// 刷新完成(头部隐藏)
	private final static int DONE = 3;

	// 实际下拉距离与头部露出距离的比例
	private final static int RATIO = 3;

	private View headView;
	private View headContentLayout;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Measured once in init; it is both the drag threshold and the negative padding that hides the
	 * header.
	 */
	private int headContentHeight;

	// 本次触摸是否已记录起点
	private boolean isRecored;
	/**
	 * Y of the touch where the drag was recorded; distance is measured from it.
	 */
	private int startY;
	/**
	 * Updated by onScroll; 0 means the header row, position 0, is at the top.
	 */
	private int firstItemIndex;

	/**
	 * Holds one of the four state constants; init starts it at DONE.
	 */
	private int state;
	// 是否从松开刷新退回到下拉刷新
	private boolean isBack;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated without a parent, so the header may have no layout params, which measureView
		// then supplies.
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		headContentLayout = headView.findViewById(R.id.head_contentLayout);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring before the header is added gives its height before the list's first layout.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		// false makes the header non-selectable, so it does not act as a list item.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// Flips the arrow 180 degrees in 250 ms; fillAfter keeps the final angle after the
		// animation ends. The reverse below turns it back in 200 ms.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// DONE sets padding to minus the header height, so the header starts hidden.
		state = DONE;
		changeHeaderViewByState();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 列表停在顶部以外时，未松开的下拉不再有效
		if (scrollState == SCROLL_STATE_IDLE && firstItemIndex != 0
				&& (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH)) {
			// Both flags are cleared so the next gesture records a fresh start point.
			state = DONE;
			isRecored = false;
			isBack = false;
			changeHeaderViewByState();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A start is recorded only at the top; elsewhere the touch just scrolls the list.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting while refreshing changes nothing; lifting in PULL_TO_REFRESH hides the
			// header, and in RELEASE_TO_REFRESH starts the refresh.
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					// The state is REFRESHING before the listener runs, so a listener may call
					// onRefreshComplete at once.
					onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// Records the start mid-gesture when scrolling reaches the top, so the same drag can
			// continue into a pull.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Positive when the finger has moved down since the start point.
				int distance = tempY - startY;
				// 松开刷新：上推到头部不完全露出时回到下拉刷新，推回顶部时结束
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list on its first row so the drag moves the header instead of
					// scrolling.
					setSelection(0);
					// With a 60 px header, distance 150 gives 50 < 60, back to PULL_TO_REFRESH; a
					// distance of 0 or less returns to DONE.
					if (distance / RATIO < headContentHeight && distance > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (distance <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				// 下拉刷新：头部完全露出时进入松开刷新
				else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					// A 60 px header needs distance 180; integer division makes 179 / 3 = 59,
					// which is not enough.
					if (distance / RATIO >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						// Marks that a later return to PULL_TO_REFRESH should play the reverse
						// arrow animation.
						isBack = true;
						changeHeaderViewByState();
					} else if (distance <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				// 完成状态下开始下拉
				else if (state == DONE) {
					// Any downward movement from DONE starts a pull.
					if (distance > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}

				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Top padding is distance / 3 minus the header height: with 60 px, distance 90
					// gives -30 (half shown), 180 gives 0, and more adds space above.
					headView.setPadding(headView.getPaddingLeft(),
							distance / RATIO - headContentHeight,
							headView.getPaddingRight(), headView.getPaddingBottom());
				}
			}
			break;
		}
		// The event always reaches ListView too, so scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 按状态更新头部
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// clearAnimation first, so the flip starts cleanly whatever the arrow's current angle.
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 由松开刷新退回
			if (isBack) {
				// Cleared after one use, so a later pull from DONE shows no reverse animation.
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Padding 0 holds the header fully shown during the refresh, however far it was
			// dragged.
			headView.setPadding(headView.getPaddingLeft(), 0, headView.getPaddingRight(),
					headView.getPaddingBottom());
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
			// Negative full height moves the header entirely above the list's visible top.
			headView.setPadding(headView.getPaddingLeft(), -headContentHeight,
					headView.getPaddingRight(), headView.getPaddingBottom());
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
		headContentLayout.invalidate();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 刷新完成，并设置最后更新时间
	 * 
	 * @param lastUpdated
	 */
	public void onRefreshComplete(String lastUpdated) {
		// The time label is set first, so it is already current when the header collapses.
		lastUpdatedTextView.setText(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * 刷新完成(任何状态下都可调用)：头部收起
	 */
	public void onRefreshComplete() {
		// isBack is reset so the next pull from DONE does not play the reverse animation.
		state = DONE;
		isBack = false;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 计算头部的高度
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width spec comes from an unspecified parent spec of size 0 and the view's width
		// param, so only the measured height is used.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// Only a fixed positive height is exact; MATCH_PARENT and WRAP_CONTENT are negative
		// constants, so they fall through to UNSPECIFIED and give the header its natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
