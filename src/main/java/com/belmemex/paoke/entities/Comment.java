/*
 * Abstract base of comments, holding the news commented on, the text and the time. Neither
 * constructor takes the server's id, so it is set afterwards through setCommentId. Serializing a
 * comment also writes the News it references.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;

/**
 * 评论: a comment on a news, or a reply to another comment (P2PComment).
 */
public abstract class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String commentId;
	private News news;
	private String content;
	private long commentTime;

	/**
	 * Leaves every field unset, for filling through the setters.
	 */
	public Comment() {
	}

	/**
	 * commentId stays null here until setCommentId is called.
	 */
	public Comment(News news, String content, long commentTime) {
		this.news = news;
		this.content = content;
		this.commentTime = commentTime;
	}

	/** the server's id of this comment; a reply sends it as its parent */
	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}
}
