/*
 * Shows a meeting notice as three switchable web pages (basic info, content and reference), whose
 * URLs arrive as intent extras. onCreate finds the header views, sets up three WebViews and then
 * wires the three tab buttons. Only the info page is loaded at once; the other two stay hidden and
 * are fetched the first time their tab is chosen. A tab click disables its own button, re-enables
 * the others and calls viewSwitch, which shows one WebView, hides the rest, sets the header title
 * and uses the load flags so each URL is requested at most once. Before each page is prepared, the
 * cookie string held by the application context is written into the WebView cookie store for that
 * page's URL.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.api.MainWebChromeClient;
import com.bradeno.moa.daligov_v2.common.UIHelper;

/**
 * 会议通知详情页面Activity
 *
 */
public class MeetingNoticeDetail extends BaseActivity{

        /**
         * Assigned in onCreate before the init methods run, because setAppCookie reads the cookie
         * property through it; assigning it later would make the first setAppCookie call throw a
         * NullPointerException.
         */
        private AppContext appContext;//全局Context
        //控制标志，避免重复加载页面
        private boolean isInfoLoad=false;
        /**
         * Set by viewSwitch right after the first loadUrl of contentUrl; once true, choosing the
         * content tab again only toggles visibility, so the page is not reloaded.
         */
        private boolean isContentLoad=false;
        /**
         * Same role for the reference page; the info flag above is already true after onCreate,
         * because initInfoView loads infoUrl directly.
         */
        private boolean isReferenceLoad=false;
        //控件
        private ImageView mBack;	//返回标题按钮
        private TextView mHeadTitle;//标题
        private ProgressBar mProgressbar;//标题进度条
        
        private LinearLayout mFooter;//底部栏
        private FrameLayout mHeader;//顶部栏
    
        /**
         * The button of the page on screen is kept disabled, so it marks the selected tab and
         * cannot trigger a switch to the page already shown.
         */
        private Button framebtn_meeting_notice_receive_info; //基本信息按钮
        private Button framebtn_meeting_notice_receive_content; //内容按钮
        private Button framebtn_meeting_notice_receive_reference; //参考信息按钮

        
        
        private ScrollView mScrollView;
        private TextView barInfo;
        /**
         * Page codes passed to viewSwitch; any other value falls to its default branch and changes
         * nothing.
         */
        private static final int VIEW_SWITCH_TYPE_INFO=1;
        private static final int VIEW_SWITCH_TYPE_CONTENT=2;
        private static final int VIEW_SWITCH_TYPE_REFERENCE=3;
        
        private WebView infoView;				//基本信息WebView视图
        private WebView contentWebView;
        private WebView referenceWebView;

        /**
         * Read from the extras "infoUrl", "contentUrl" and "referenceUrl"; getStringExtra yields
         * null for any extra the intent lacks.
         */
        private String infoUrl;//外部传入基本信息Url参数
        private String contentUrl;//外部传入内容Url参数   
        private String referenceUrl;//外部传入参考信息Url参数   
        
        @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.meeting_notice_detail);
            //获取应用程序全局变量对象
            this.appContext=(AppContext)getApplication();
            //获取初始URL
            this.infoUrl=getIntent().getStringExtra("infoUrl");
            this.contentUrl=getIntent().getStringExtra("contentUrl");
            this.referenceUrl=getIntent().getStringExtra("referenceUrl");
            //初始化控件
            this.initView();
            // Runs after initView because each of these methods hands barInfo, which initView
            // finds, to its MainWebChromeClient; run earlier, they would pass null.
            this.initInfoView();
            this.initContentView();
            this.initReferenceView();
            // Buttons are wired last, once all three WebViews and mHeadTitle exist, since their
            // listeners call viewSwitch, which touches all of them.
            this.initFrameButton();
    }
        
        /**
         * 初始化操作按钮
         */
        private void initFrameButton(){
                this.framebtn_meeting_notice_receive_info=(Button)this.findViewById(R.id.frame_btn_meeting_notice_info);
                this.framebtn_meeting_notice_receive_content=(Button)this.findViewById(R.id.frame_btn_meeting_notice_content);
                this.framebtn_meeting_notice_receive_reference=(Button)this.findViewById(R.id.frame_btn_meeting_notice_reference);
                // Info starts disabled because the info page is the visible one and is already
                // loading after initInfoView; the other two buttons start enabled.
                this.framebtn_meeting_notice_receive_info.setEnabled(false);
                // Each listener is built around its own button, and onClick compares that captured
                // reference rather than the clicked view v.
                this.framebtn_meeting_notice_receive_info.setOnClickListener(this.frameQuestionBtnClick(framebtn_meeting_notice_receive_info));
                this.framebtn_meeting_notice_receive_content.setOnClickListener(this.frameQuestionBtnClick(framebtn_meeting_notice_receive_content));
                this.framebtn_meeting_notice_receive_reference.setOnClickListener(this.frameQuestionBtnClick(framebtn_meeting_notice_receive_reference));        
        }
        
        /**
         * 安装TAB标签按钮事件
         * @param btn 
         * @return 按钮点击监听器
         */     
        private View.OnClickListener frameQuestionBtnClick(final Button btn){
                // The three if-blocks run one after another on every click: exactly one matches
                // btn, is disabled and has its page shown, and the other two are re-enabled.
                // Example: clicking reference while info is shown re-enables info, leaves content
                // enabled, disables reference and calls viewSwitch(3).
                return new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                                if( btn==framebtn_meeting_notice_receive_info){
                                    framebtn_meeting_notice_receive_info.setEnabled(false);
                                    viewSwitch(VIEW_SWITCH_TYPE_INFO);
                                 }else{
                                    framebtn_meeting_notice_receive_info.setEnabled(true);
                                 }
                                 if(btn==framebtn_meeting_notice_receive_content){
                                        framebtn_meeting_notice_receive_content.setEnabled(false);
                                        viewSwitch(VIEW_SWITCH_TYPE_CONTENT);
                                 }else{
                                        framebtn_meeting_notice_receive_content.setEnabled(true);
                                 }
                                 if(btn==framebtn_meeting_notice_receive_reference){
                                        framebtn_meeting_notice_receive_reference.setEnabled(false);
                                        viewSwitch(VIEW_SWITCH_TYPE_REFERENCE);
                                 }else{
                                        framebtn_meeting_notice_receive_reference.setEnabled(true);
                                 }
                        }
                 };
        }
        
        /**初始化控件**/    
        private void initView(){
            // barInfo, found here, is shared by all three MainWebChromeClient instances created in
            // the init methods that follow.
            this.mHeader=(FrameLayout)this.findViewById(R.id.meeting_notice_detail_header);
            this.mFooter=(LinearLayout)this.findViewById(R.id.meeting_notice_detail_footer);
            this.mBack=(ImageView)this.findViewById(R.id.meeting_notice_detail_back);
            this.mHeadTitle=(TextView)this.findViewById(R.id.meeting_notice_detail_head_title);
            this.mProgressbar=(ProgressBar)this.findViewById(R.id.meeting_notice_detail_head_progress);
            this.mScrollView=(ScrollView)this.findViewById(R.id.meeting_notice_detail_scrollview);
            this.barInfo=(TextView)this.findViewById(R.id.android_webkit_barInfo);
            //注册返回上一页面监听事件
            this.mBack.setOnClickListener(UIHelper.back(this));
            
        }
        
        /* 初始化基本信息页面 */
        private void initInfoView(){
                //获取基本信息WebView
                this.infoView=(WebView)this.findViewById(R.id.info_webview);
                //设置Cookie
                this.setAppCookie(this.infoUrl);
                //配置WebView
        this.infoView.getSettings().setJavaScriptEnabled(false);
            // All three WebViews get the same settings: zoom with built-in controls, default font
            // size 15, file access allowed and the default cache mode. Only the info view calls
            // loadUrl during setup.
            this.infoView.getSettings().setSupportZoom(true);
            this.infoView.getSettings().setBuiltInZoomControls(true);
            this.infoView.getSettings().setDefaultFontSize(15);
            this.infoView.getSettings().setAllowFileAccess(true);
            this.infoView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.infoView.setWebChromeClient(new MainWebChromeClient(this,infoView,this.barInfo));
            this.infoView.loadUrl(this.infoUrl);
            // Marking the info page as loaded here keeps viewSwitch from requesting infoUrl a
            // second time when the user returns to the info tab.
            this.isInfoLoad=true;
        }
        
        /* 初始化内容页面 */
        private void initContentView(){
            //获取内容WebView
            this.contentWebView=(WebView)this.findViewById(R.id.content_webview);
            //设置Cookie
            this.setAppCookie(this.contentUrl);
                //配置WebView
            this.contentWebView.getSettings().setJavaScriptEnabled(false);
            // The cookie for contentUrl was written just above, ahead of the deferred load, so it
            // is already in the cookie store when viewSwitch later loads this page.
            this.contentWebView.getSettings().setSupportZoom(true);
            this.contentWebView.getSettings().setBuiltInZoomControls(true);
            this.contentWebView.getSettings().setDefaultFontSize(15);
            this.contentWebView.getSettings().setAllowFileAccess(true);
            // Hidden at start so that only the info page shows; viewSwitch makes it visible on
            // first selection.
            this.contentWebView.setVisibility(View.GONE);
            this.contentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            this.contentWebView.setWebChromeClient(new MainWebChromeClient(this,contentWebView,this.barInfo));
        }
        
        /* 初始化参考信息页面 */
        private void initReferenceView(){
                //获取参考信息WebView
                this.referenceWebView=(WebView)this.findViewById(R.id.reference_webview);
                //设置Cookie
                this.setAppCookie(this.referenceUrl);
                //配置WebView
                this.referenceWebView.getSettings().setJavaScriptEnabled(false);
                this.referenceWebView.getSettings().setSupportZoom(true);
                this.referenceWebView.getSettings().setBuiltInZoomControls(true);
                this.referenceWebView.getSettings().setDefaultFontSize(15);
                this.referenceWebView.getSettings().setAllowFileAccess(true);
                this.referenceWebView.setVisibility(View.GONE);
                this.referenceWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                this.referenceWebView.setWebChromeClient(new MainWebChromeClient(this,referenceWebView,this.barInfo));
        }

        /**
         * 页面切换控制
         * @param type
         */
        private void viewSwitch(int type)
        {
            // Each case leaves exactly one WebView VISIBLE and sets the matching header title. It
            // loads that page's URL only while its flag is still false, then sets the flag.
            switch(type)
                {
                    case VIEW_SWITCH_TYPE_INFO:
                            {
                                    this.contentWebView.setVisibility(View.GONE);
                                    this.referenceWebView.setVisibility(View.GONE);
                                    this.infoView.setVisibility(View.VISIBLE);
                                    this.mHeadTitle.setText(R.string.frame_title_meeting_notice_info_text);
                                    if(!this.isInfoLoad){
                                            this.infoView.loadUrl(this.infoUrl);
                                            this.isInfoLoad=true;
                                    }
                            }
                            break;
                    case VIEW_SWITCH_TYPE_CONTENT:
                            {
                                    this.infoView.setVisibility(View.GONE);
                                    this.referenceWebView.setVisibility(View.GONE);
                                    this.contentWebView.setVisibility(View.VISIBLE);
                                    this.mHeadTitle.setText(R.string.frame_title_meeting_notice_content_text);
                                    if(!this.isContentLoad){
                                            this.contentWebView.loadUrl(this.contentUrl);
                                            this.isContentLoad=true;
                                    }
                            }
                            break;
                    case VIEW_SWITCH_TYPE_REFERENCE:
                            {
                    		// This case shows its view before hiding the others, the reverse of
                    		// the other two cases; the end state is the same layout with one page
                    		// visible.
                    		this.referenceWebView.setVisibility(View.VISIBLE);
                            this.infoView.setVisibility(View.GONE);
                            this.contentWebView.setVisibility(View.GONE);
                            this.mHeadTitle.setText(R.string.frame_title_meeting_notice_reference_text);
                            if(!this.isReferenceLoad)
                            {
                                    this.referenceWebView.loadUrl(this.referenceUrl);
                                    this.isReferenceLoad=true;
                            }
                            }
                            break;
                    // An unknown type code leaves visibility, title and load flags untouched.
                    default:
                            break;
            }
        }

        
        /**
         * 将应用程序当前Cookie写入指定的URL地址对应的Cookie中
         * @param url 地址
         */
        private void setAppCookie(String url){
            // createInstance must precede the CookieSyncManager.getInstance().sync() call below,
            // which requires the singleton to exist.
            CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // A null property means no cookie is held, and then nothing is written or synced. A
        // non-null string is set only for the given url, and sync flushes it to persistent
        // storage.
        String cookieStr=this.appContext.getProperty("cookie");
        if(cookieStr!=null)
        {
            cookieManager.setCookie(url,cookieStr);
            CookieSyncManager.getInstance().sync();
        }
        }
           

}
