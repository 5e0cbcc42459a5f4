/*
 * Serializable holder for one short post: author, body, images, comment count and publish date.
 * Only setters exist here, so the values are not read back through this class. authorId,
 * commentCount and appClient are ints that default to 0; the strings default to null.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 动弹（仅 TweetList 使用）
 */
@SuppressWarnings("serial")
public class Tweet extends Entity {

	private String face;
	private String body;
	private String author;
	private int authorId;
	private int commentCount;
	private String pubDate;
	private String imgSmall;
	private String imgBig;
	private int appClient;

	public void setFace(String face) {
		this.face = face;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setImgSmall(String imgSmall) {
		this.imgSmall = imgSmall;
	}

	public void setImgBig(String imgBig) {
		this.imgBig = imgBig;
	}

	public void setAppClient(int appClient) {
		this.appClient = appClient;
	}
}
