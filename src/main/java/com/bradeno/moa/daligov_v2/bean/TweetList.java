/*
 * Reads an XML stream of tweets, their total count, the page size and an optional notice block of
 * counters into one TweetList. The static parse walks the pull-parser events once. A tweet start
 * tag opens a Tweet, its child tags fill it, and the tweet end tag appends it. Notice counters are
 * read the same way after a notice tag, and the input stream is closed before parse returns or
 * throws.
 */
package com.bradeno.moa.daligov_v2.bean;

import android.util.Xml;

import com.bradeno.moa.daligov_v2.AppException;
import com.bradeno.moa.daligov_v2.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 动弹实体
 */
@SuppressWarnings("serial")
public class TweetList extends Entity {

	public final static int CATALOG_LASTEST = 1;
	public final static int CATALOG_HOT = 2;

	/**
	 * Has no setter, so only parse assigns it and tweetCount, and both stay 0 when their tags are
	 * absent.
	 */
	private int pageSize;
	private int tweetCount;
	private List<Tweet> tweetlist = new ArrayList<Tweet>();

	public int getPageSize() {
		return pageSize;
	}

	public int getTweetCount() {
		return tweetCount;
	}

	public List<Tweet> getTweetlist() {
		return tweetlist;
	}

	public static TweetList parse(InputStream inputStream) throws IOException, AppException { 
		TweetList tweetList = new TweetList();
		Tweet tweet = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// These list-level tags are tested before the item branch, so a pageSize or
					// tweetCount tag nested inside a tweet still sets the list value.
					if (tag.equalsIgnoreCase("tweetCount")) {
						tweetList.tweetCount = StringUtils.toInt(xmlParser
								.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						tweetList.pageSize = StringUtils.toInt(xmlParser
								.nextText(), 0);
					} else if (tag.equalsIgnoreCase("tweet")) { // 单条动弹
						tweet = new Tweet();
					} else if (tweet != null) {// 一条动弹的节点解析
						if (tag.equalsIgnoreCase("id")) {
							tweet.id = StringUtils.toInt(xmlParser
									.nextText(), 0);
						} else if (tag.equalsIgnoreCase("portrait")) {
							tweet.setFace(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("body")) {
							tweet.setBody(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("author")) {
							tweet.setAuthor(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("authorid")) {
							tweet.setAuthorId(StringUtils.toInt(xmlParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase("commentCount")) {
							tweet.setCommentCount(StringUtils.toInt(xmlParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase("pubDate")) {
							tweet.setPubDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("imgSmall")) {
							tweet.setImgSmall(xmlParser
									.nextText());
						} else if (tag.equalsIgnoreCase("imgBig")) {
							tweet.setImgBig(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("appclient")) {
							tweet.setAppClient(StringUtils.toInt(xmlParser
									.nextText(), 0));
						}
					} else if (tag.equalsIgnoreCase("notice")) {//消息解析
						tweetList.setNotice(new Notice());
					} else if (tweetList.getNotice()!=null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							tweetList.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							tweetList.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							tweetList.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							tweetList.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check keeps a closing tweet tag with no opening one from adding a
					// null entry.
					if (tag.equalsIgnoreCase("tweet") && tweet != null) {
						tweetList.getTweetlist().add(tweet);
						tweet = null;
					}
					break;
				}

				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return tweetList;
	}

}
