/*
 * Intercepts link navigation in a WebView. A URL containing "getFileById" whose host matches the
 * current page is rewritten with a cookie string inserted before its query and loaded directly.
 * Every other URL is left to the WebView. The cookie is held in one static field shared by all
 * instances; the constructor and setCookie only fill it while it is still null, so the first
 * non-null value stays.
 */
package com.bradeno.moa.daligov_v2.api;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradeno.moa.daligov_v2.common.StringUtils;

public class  MyWebViewClient extends WebViewClient {  

    private static  String cookieStr;

    public MyWebViewClient(String cookie){
    	setCookieStr(cookie);
    }
   
    @Override 
    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
    	boolean flag = false;
    	
    	 
       
    	// indexOf must be greater than 0, so a URL that begins with "getFileById" goes to the else
    	// branch.
    	if(url.indexOf("getFileById")>0 && isSameHost(view, url)){
    		String syncedUrl = syncCookie(url,cookieStr);//动态同步cookie
    		Log.d("cwy","url is "+url);
            view.loadUrl(syncedUrl);    
            flag = true;
        }else{
        	Log.d("cwy","not include "+url);
        	flag  = false;
        }
    	
	   // false lets the WebView load the URL itself; true means it was loaded here with the cookie
	   // added.
	   return flag;

    }  
    
    public static void setCookie(String cookieStr){
		 if(MyWebViewClient.cookieStr == null){
		 MyWebViewClient.cookieStr = cookieStr;
		 }
    }
    
    
    
    /**
     * Hosts are compared case-insensitively. The result is false when the WebView has no current
     * URL or the target URL has no host.
     */
    public static boolean isSameHost(WebView view, String url){
    	String current = view.getUrl();
    	if(current == null){
    		return false;
    	}
    	String host = Uri.parse(url).getHost();
    	return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }
    
    private String syncCookie(String url,String cookie){
    	
    	int len = url.indexOf('?');
    	// Without a query string the cookie goes at the end; without a cookie the URL is kept.
    	if(len < 0){
    		len = url.length();
    	}
    	if(StringUtils.isEmpty(cookie)){
    		return url;
    	}
    	String reCookie =cookie.toLowerCase();
    	return url.substring(0, len)+";"+reCookie.substring(0,reCookie.length()-1)+url.substring(len, url.length());
    }
    
    
    
    private String getCookieStr() {
		return cookieStr;
	}





	/**
	 * Same first-value-wins rule as setCookie.
	 */
	private void setCookieStr(String cookieStr) {
		   if(MyWebViewClient.cookieStr == null){
			   MyWebViewClient.cookieStr = cookieStr;
		   }
	}






	public static void main(String[] args){
    	
    }

   
}
