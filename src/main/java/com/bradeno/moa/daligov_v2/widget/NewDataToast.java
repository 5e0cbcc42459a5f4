/*
 * A toast with a custom layout, pinned near the top of the screen, that can play a sound when
 * shown. makeText builds and positions it. show displays it and, when sound is on, creates a
 * MediaPlayer that releases itself when playback ends.
 */
package com.bradeno.moa.daligov_v2.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.R;

/**
 * 新数据提示：下拉刷新后在列表上方显示，可带提示音
 */
public class NewDataToast extends Toast {

	private Context mContext;
	private boolean mIsSound;

	public NewDataToast(Context context, boolean isSound) {
		super(context);
		mContext = context;
		mIsSound = isSound;
	}

	@Override
	public void show() {
		super.show();
		if (mIsSound) {
			// 创建失败(如无声音设备)时返回null
			MediaPlayer player = MediaPlayer.create(mContext, R.raw.newdatatoast);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Each show creates its own player, so releasing it on completion frees it
						// once the sound ends.
						mp.release();
					}
				});
				player.start();
			}
		}
	}

	/**
	 * 生成新数据提示
	 * 
	 * @param context
	 * @param text
	 * @param isSound
	 *            是否播放提示音
	 * @return
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast result = new NewDataToast(context, isSound);

		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);

		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		// 显示在界面顶部标题栏下方
		int yOffset = (int) (50 * context.getResources().getDisplayMetrics().density);
		result.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
		return result;
	}
}
