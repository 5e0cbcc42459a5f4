/*
 * Drives a loading indicator for a WebView. On each progress callback the page view is hidden and
 * a caption TextView shows the percentage. The same value is also pushed to the activity window's
 * progress feature. At 100 the caption is hidden and the WebView given to the constructor is shown
 * again. The activity, the WebView and the caption are fixed at construction and shared by all
 * callbacks.
 */
package com.bradeno.moa.daligov_v2.api;

import android.app.Activity;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

public class MainWebChromeClient extends WebChromeClient {
	private Activity activity;
	private WebView webView;
	private TextView barInfo;

	public MainWebChromeClient(Activity activity, WebView view, TextView barInfo) {    
        this.activity = activity;    
        this.webView = view;   
        this.barInfo = barInfo;
        
        // The caption's text size is set once here, not on each progress update.
        this.barInfo.setTextSize(18);
    }       
	
		
		
	
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
	        handler.cancel();    
	    }  
	  
	   public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	 
	    @Override
	    public void onReceivedTouchIconUrl(WebView view, String url,
	            boolean precomposed) {
	        Log.d("cwy urls is",url);
	    }
	 
	    @Override    
	    public void onProgressChanged(WebView view, int progress) {  
	    	// The view is hidden on every callback, including the one at 100, where the branch
	    	// below shows the stored webView again.
	    	if(view.getVisibility()==View.VISIBLE){
	    		view.setVisibility(View.GONE);
	    	}
	    	
	    	if(barInfo.getVisibility()== View.GONE){
	    		barInfo.setVisibility(View.VISIBLE);
	    	}
	       
	        // The window progress feature uses a 0–10000 range, so the 0–100 value is scaled by
	        // 100; for example 45 becomes 4500.
	        this.activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress*100);

	        super.onProgressChanged(view, progress);  
	        
	        // Values above 100 match neither branch, so the caption and view keep the visibility
	        // set above.
	        if(progress==100){
	        	barInfo.setText("100%");
	        	barInfo.setVisibility(View.GONE);
	        	webView.setVisibility(View.VISIBLE);
	        }else if(progress <100){
	        	barInfo.setVisibility(View.VISIBLE);
	        	String text = "正在打开网页，请稍后...(" + progress+"%)";
	        	barInfo.setText(text);
	        }
	    }

	}
