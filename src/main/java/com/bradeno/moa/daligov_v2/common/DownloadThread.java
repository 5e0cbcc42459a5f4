package com.bradeno.moa.daligov_v2.common;

import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.bean.Contact;
import com.bradeno.moa.daligov_v2.bean.ContactList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Thread used for pulling one page of contact data 
 * 
 */
public class DownloadThread extends Thread {

	private String url = null;
	
	private String cookie = null;
	
	@SuppressWarnings("unchecked")
	private Vector<Contact> users = null;
	
	/**每页下载的大小*/
	private int pageSize;
	
	/**当前页码*/
	private int curPageNum;
	
	CountDownLatch latch;
	
	/**
	 * constructor
	 * @param url url of the group
	 * @param cookie cookie sent with the request
	 * @param allUser all user
	 * @param pageSize 
	 * @param curPageNum the current page number  
	 * @param latch CountDownLatch 
	 */
	@SuppressWarnings("unchecked")
	public DownloadThread(String url, String cookie, Vector<Contact> allUser, int pageSize, int curPageNum, CountDownLatch latch) {
		
		this.url = url;
		
		this.users = allUser;
		
		this.pageSize = pageSize;
		
		this.curPageNum = curPageNum;
		
		this.cookie = cookie;
		
		this.latch = latch;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		
		HttpClient httpClient = new DefaultHttpClient();
		
		try {
			
			url = url + "&pageSize=" + pageSize + "&curPageNum=" + curPageNum;
			
			HttpGet httpGet = new HttpGet(url);
			
			httpGet.setHeader("Cookie", cookie);
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			HttpEntity httpEntity = httpResponse.getEntity();
			
			InputStream is = httpEntity.getContent();
			
			if (is != null) {
				
				users.addAll(ContactList.parse(is).getContacts());
				
			}
			
		} catch (IOException ioe) {
			
			ioe.printStackTrace();
			
		}catch (AppException e) {
			
			e.printStackTrace();
			
		}  finally {
			
			httpClient.getConnectionManager().shutdown();
			
			latch.countDown();
			
		}
	}
}
