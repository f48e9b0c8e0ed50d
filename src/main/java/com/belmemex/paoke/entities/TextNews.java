/*
 * Represents a text-only news item tagged TYPE_TEXT_NEWS and turns it into key/value request
 * parameters from the owner's user id and the text.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;

public class TextNews extends News implements Serializable {
	private static final long serialVersionUID = -3763644710922159910L;
	private String text;
	
	
	
	public TextNews(String newsId, int browserRecord, User owner, long publishTime,
			boolean isPraise, boolean isForward, int forwardNumber,
			int commentNumber, int praiseNumber, String text) {
		super(TYPE_TEXT_NEWS,newsId, browserRecord, owner, publishTime, isPraise, isForward, forwardNumber,
				commentNumber, praiseNumber);
		this.text = text;
	}
	
	public TextNews() {
		setType(TYPE_TEXT_NEWS);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "TextNews [text=" + text + "]";
	}

	/**
	 * Produces {"uid", id, "dy_text", text}; a null text goes into the array as null, while a null
	 * user throws a NullPointerException.
	 */
	@Override
	public String[] toParamArray() {
		return new String[]{
				"uid",String.valueOf(getUser().getUserId()),
		        "dy_text",getText()
		};
	}
	
}
