/*
 * A News of type TYPE_TEXT_AND_IMG_NEWS that adds a text and a list of image URLs, and turns
 * itself into the flat name/value array built by toParamArray. The image list is created on first
 * read, so toParamArray always works on a list even when none was set.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * News of type 3: text and the URLs of its images; both constructors set type 3.
 */
public class TextAndImgNews extends News implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> imgs;
	private String text;

	public TextAndImgNews(String newsId, int browserRecord, User user, long publishTime,
			boolean isPraise, boolean isForward, int forwardNumber,
			int commentNumber, int praiseNumber, ArrayList<String> imgs, String text) {
		super(TYPE_TEXT_AND_IMG_NEWS, newsId, browserRecord, user, publishTime, isPraise, isForward,
				forwardNumber, commentNumber, praiseNumber);
		this.imgs = imgs;
		this.text = text;
	}

	public TextAndImgNews() {
		// The other fields stay at News's defaults; only the type is set.
		setType(TYPE_TEXT_AND_IMG_NEWS);
	}

	/** never null */
	public ArrayList<String> getImgs() {
		if (imgs == null)
			imgs = new ArrayList<String>();
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "TextAndImgNews [text=" + text + ", imgs=" + imgs + "]";
	}

	@Override
	public String[] toParamArray() {
		// The image URLs go as one JSON object {"imgs":["url1","url2"]}.
		StringBuilder sb = new StringBuilder("{\"imgs\":[");
		ArrayList<String> list = getImgs();
		for (int i = 0; i < list.size(); i++) {
			// A comma goes only before the second and later entries, and an empty list gives
			// {"imgs":[]}.
			if (i > 0)
				sb.append(',');
			sb.append('"').append(list.get(i)).append('"');
		}
		sb.append("]}");
		// Even indexes hold parameter names and the next index holds the value; getUser() must be
		// set, because a null user throws here.
		return new String[]{
				"uid", String.valueOf(getUser().getUserId()),
				"dy_text", getText(),
				"dy_img", sb.toString()
		};
	}
}
