/*
 * Holds one action by another user on a news item of the current user: the acting user, any text,
 * and the news it targets. Writing it as a Serializable also writes its User and News, so both
 * must be serializable for that to succeed. Identity rests on the id alone.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;

/**
 * 与我相关的动态: what another user did (comment, reply, praise or forward) on a news of the
 * current user, with that news as parent.
 */
public class AboutMeNews implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private int type;// 1 comment, 2 reply, 3 praise, 4 forward
	private User user;
	private String content;
	private long time;
	private News parentNews;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** the user who acted */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** the news acted on */
	public News getParentNews() {
		return parentNews;
	}

	public void setParentNews(News parentNews) {
		this.parentNews = parentNews;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		AboutMeNews other = (AboutMeNews) o;
		// Only id decides equality, so two entries with the same id but a different type or
		// content count as one, and two entries whose ids are both null are equal.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null id hashes to 0 and any other id uses the String hash, so
		// equal entries always hash alike.
		return id == null ? 0 : id.hashCode();
	}
}
