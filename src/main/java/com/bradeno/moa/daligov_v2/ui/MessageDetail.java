/*
 * Shows one message's detail page in a WebView and saves files the page offers for download. The
 * stored "cookie" property is set for the detail URL before the page loads, and it is also sent
 * with downloads from the same host. A download first passes checks on external storage.
 * DownloaderTask then fetches it off the UI thread, takes the file name from the
 * Content-Disposition header, writes the file unless one of that name exists, and opens the
 * result. A single progress dialog is shown while the task runs and cleared when it ends.
 */
package com.bradeno.moa.daligov_v2.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradeno.moa.daligov_v2.AppContext;
import com.bradeno.moa.daligov_v2.R;
import com.bradeno.moa.daligov_v2.api.MainWebChromeClient;
import com.bradeno.moa.daligov_v2.api.MyWebViewClient;
import com.bradeno.moa.daligov_v2.common.FileUtils;
import com.bradeno.moa.daligov_v2.common.UIHelper;

import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 通知 公告详情界面
 */
public class MessageDetail extends BaseActivity{
	
	private FrameLayout mHeader;
	private ImageView mBack;
	private TextView mHeadTitle;
	private String title;
	private WebView mWebView;

	private String detailURL;
	private AppContext appContext;
	private TextView barInfo;
	
	private ProgressDialog mFileDownloadDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext)getApplication();
		setContentView(R.layout.msg_detail);
		
		detailURL = getIntent().getStringExtra("detailURL");
		title = getIntent().getStringExtra("title");
		initView();		
	}
	
	private void initView(){
		mHeader = (FrameLayout) findViewById(R.id.question_detail_receive_header);
		mBack = (ImageView) findViewById(R.id.question_detail_receive_back);
		mBack.setOnClickListener(UIHelper.back(this));
		mHeadTitle = (TextView) findViewById(R.id.question_detail_receive_head_title);
		mHeadTitle.setText(title);
		
		mWebView = (WebView) findViewById(R.id.msg_detail_webview);
		// The cookie must be in the cookie store before loadUrl so that the first request for the
		// page carries it.
		setAppCookie(detailURL);
		
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDefaultFontSize(15);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setVisibility(WebView.VISIBLE);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		barInfo = (TextView)findViewById(R.id.android_webkit_barInfo);
		mWebView.setWebChromeClient(new MainWebChromeClient(this, mWebView, barInfo));
		// The client gets the same stored cookie that was set for the page.
		mWebView.setWebViewClient(new MyWebViewClient(appContext.getProperty("cookie")));
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.loadUrl(detailURL);
	}
	
	private void setAppCookie(String url){
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieStr = appContext.getProperty("cookie");
		// With no stored cookie nothing is set; after setting one, sync pushes it to the cookie
		// store.
		if(cookieStr!=null){
			cookieManager.setCookie(url, cookieStr);
			CookieSyncManager.getInstance().sync();
		}	
	}
	
	private void showProgressDialog(){
		// A new dialog is made only when none is showing; the dismiss listener clears the field
		// when the user cancels, so a later download can show a new one.
		if(mFileDownloadDialog==null){
			mFileDownloadDialog = new ProgressDialog(MessageDetail.this);
			mFileDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mFileDownloadDialog.setMessage("正在下载 ，请等待...");
			mFileDownloadDialog.setIndeterminate(false);
			mFileDownloadDialog.setCancelable(true);
			mFileDownloadDialog.setCanceledOnTouchOutside(false);
			mFileDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mFileDownloadDialog = null;			
				}
			});
			mFileDownloadDialog.show();
		}	
	}
	
	/**
	 * 取文件名中最后一段，去掉目录部分
	 */
	private static String fileNameOf(String name){
		// Cuts at the last '/' or '\', so "a/b\\c.doc" gives "c.doc", while "dir/", "." or ".."
		// give null and no file is written.
		int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String n = name.substring(i + 1);
		if(n.length()==0 || ".".equals(n) || "..".equals(n)){
			return null;
		}
		return n;
	}
	
	private void closeProgressDialog(){
		if(mFileDownloadDialog!=null){
			mFileDownloadDialog.dismiss();
			mFileDownloadDialog = null;
		}
	}
	/**
	 * 实现DownloadListener接口，在webView中响应下载
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		public MyWebViewDownLoadListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Files go to external storage, so without it mounted the download stops here.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast t = Toast.makeText(MessageDetail.this, "需要SD卡。", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return;
			}
			Log.d("cwy", "可用内存"+FileUtils.getSDAvailableSize());
			Log.d("cwy", "文件大小"+contentLength);
			// The free space reported by FileUtils must reach 1024*1024*10 = 10485760, whatever
			// the file's own contentLength.
			if(FileUtils.getSDAvailableSize()<1024*1024*10){//sd卡剩余内存小于10M
				Toast t = Toast.makeText(MessageDetail.this, "存储空间不够!无法打开文件", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				return;
			}
				
			DownloaderTask task = new DownloaderTask();
			// The stored cookie is passed along so the download request carries the same cookie as
			// the page; a download from another host gets none.
			task.execute(url, MyWebViewClient.isSameHost(mWebView, url) ? appContext.getProperty("cookie") : null);
		}

	}
	/**
	 * 下载文件并保存到SD卡
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String>{
		
		public DownloaderTask() {
			super();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String cookie = params[1];
			String filePath = null;
			// One client per download; the finally block shuts its connections down on success and
			// on error.
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(url);
				if(cookie!=null){
					httpGet.setHeader("Cookie", cookie);
				}
				HttpResponse response = client.execute(httpGet);
				// Any status but 200 leaves filePath null, which onPostExecute reports as a
				// connection error.
				if(HttpStatus.SC_OK==response.getStatusLine().getStatusCode()){//判断取数据是否正确
					HttpEntity entity = response.getEntity();
					InputStream stream = entity.getContent();
					String str  = "";
					Header[] header = response.getHeaders("Content-Disposition");
					// header[0].toString() includes the header name, so "filename" is found past
					// index 0; with no such header the exception lands in the catch and null is
					// returned.
					String headerStr = header[0].toString();
					// Percent escapes are decoded as single ISO-8859-1 characters, and their bytes
					// are then reread as GBK, so a name sent as escaped GBK bytes comes out as
					// readable text.
					String headerISO88591BYTE = URLDecoder.decode(headerStr,"ISO-8859-1");	
					String headerGBKStr = new String(headerISO88591BYTE.getBytes("ISO-8859-1"),"GBK");
					Log.d("cwy", "file name is"+headerGBKStr);
					if(headerGBKStr.indexOf("filename")>0){
						// The +1 skips the '=', so for `attachment; filename="a.doc"` str becomes
						// `"a.doc"`; its closing quote is at index 6 and the name is "a.doc".
						str = headerGBKStr.substring(headerGBKStr.indexOf("filename")+"filename".length()+1, headerGBKStr.length()).trim();
						// A quoted name ends at its closing quote, any other at a ';' or the end.
						int end = str.startsWith("\"") ? str.indexOf('"', 1) : str.indexOf(';');
						str = str.substring(str.startsWith("\"") ? 1 : 0, end < 0 ? str.length() : end);
						str = fileNameOf(str);
						if(str!=null){
							// A file already at the default path is reused as the result and is
							// not written again.
							filePath =FileUtils.isFileExistInDefaltPath(str);						
							if(filePath==null){
								filePath = FileUtils.writeToSDCard(str, stream);
								// "-1" from writeToSDCard means the write failed and ends in
								// null; only a written file is passed to desEncrptFile.
								if(!"-1".equals(filePath)){
									FileUtils.desEncrptFile(filePath);
								}else{
									filePath = null;
								}
							}
						}
						stream.close();
					}						
				}				
			} catch (Exception e) {
				// Any failure, including a missing header or a write error, returns null and shows
				// the connection error toast.
				e.printStackTrace();
				return null;
			} finally {
				client.getConnectionManager().shutdown();
			}
			return filePath;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the background work, so the dialog is closed whatever
			// the result.
			closeProgressDialog();
			if(result == null){
				Toast t = Toast.makeText(MessageDetail.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}else{
				Toast t = Toast.makeText(MessageDetail.this, "文件已保存 ", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				// The saved path goes through FileUtils.desDescrptFile, and only a non-null path
				// it returns is opened.
				String desPath = FileUtils.desDescrptFile(result);
				if(desPath!=null){
					FileUtils.openFile(MessageDetail.this, desPath);	
				}			
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up for the whole
			// download.
			showProgressDialog();	
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
	}	
}
