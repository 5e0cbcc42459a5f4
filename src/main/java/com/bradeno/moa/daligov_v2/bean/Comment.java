/*
 * Read-only comment record extending Entity, with publish date, face, author name, author id and
 * content exposed through getters. This class declares no constructor or setter that assigns these
 * fields.
 */
package com.bradeno.moa.daligov_v2.bean;

/**
 * 评论（仅 ListViewCommentAdapter 使用）
 */
@SuppressWarnings("serial")
public class Comment extends Entity {

	private String pubDate;
	private String face;
	private String author;
	private String authorId;
	private String content;

	public String getPubDate() {
		return pubDate;
	}

	public String getFace() {
		return face;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getContent() {
		return content;
	}
}
