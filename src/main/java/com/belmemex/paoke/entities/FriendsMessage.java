/*
 * Models a friend request as a row of the friends conversation through the
 * LocalConversationMessage methods. Icon and title may be left null at creation; onInit fills them
 * from fromUser. It can also be parcelled, with the whole User written inside the parcel as a
 * Serializable.
 */
package com.belmemex.paoke.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友请求消息: a friend request from another user, shown in the friends conversation. Icon,
 * title and content are the requester's header image URL (source type 3), name and note (10).
 * Two messages are equal when their ids are.
 */
public class FriendsMessage implements LocalConversationMessage, Parcelable {
	/** getRoughlyType of every friend request; the list draws it with the agree button */
	public static final int ROUGHLY_TYPE_FRIENDS = 2;
	private int id;
	private User fromUser;
	private int toUserId;
	private int type;
	private long time;
	private int state;
	private int friendOperatorState;
	private String icon;
	private String title;
	private String content;
	/**
	 * These defaults apply after the no-argument constructor. The Parcel constructor overwrites
	 * them with the parcelled values.
	 */
	private int iconSourceType = 3;
	private int titleSourceType = 10;
	private int contentSourceType = 10;

	public FriendsMessage() {
	}

	/** fills a missing icon and title from the requesting user */
	@Override
	public void onInit(Context context) {
		// Without a fromUser nothing changes, so icon and title stay null unless set. Values set
		// earlier through setIcon or setTitle are kept, because only null fields are filled.
		if (fromUser != null) {
			if (icon == null)
				icon = fromUser.getUserIcon();
			if (title == null)
				title = fromUser.getUserName();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public User getFromUser() {
		return fromUser;
	}

	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	/** 0 pending, 1 agreed, 2 rejected, 3 out of date */
	public int getFriendOperatorState() {
		return friendOperatorState;
	}

	public void setFriendOperatorState(int friendOperatorState) {
		this.friendOperatorState = friendOperatorState;
	}

	@Override
	public int getContentSourceType() {
		return contentSourceType;
	}

	@Override
	public void setContentSourceType(int type) {
		this.contentSourceType = type;
	}

	@Override
	public void setTitleSourceType(int type) {
		this.titleSourceType = type;
	}

	@Override
	public void setIconSourceType(int type) {
		this.iconSourceType = type;
	}

	@Override
	public void setContent(Object content) {
		// Any object is stored as its toString text, so an Integer 42 becomes "42". The matching
		// source-type field is not touched here and has to be set separately through its own
		// setter.
		this.content = content == null ? null : content.toString();
	}

	@Override
	public void setTitle(Object title) {
		this.title = title == null ? null : title.toString();
	}

	@Override
	public void setIcon(Object icon) {
		this.icon = icon == null ? null : icon.toString();
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public int getIconSourceType() {
		return iconSourceType;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getTitleSourceType() {
		return titleSourceType;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getRoughlyType() {
		// Ignores the stored type: this value is constant whatever setType received.
		return ROUGHLY_TYPE_FRIENDS;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// Only id is compared. A request whose operator state changed from 0 to 1 still equals its
		// earlier copy, so List.indexOf or remove finds the older entry.
		return id == ((FriendsMessage) o).id;
	}

	@Override
	public int hashCode() {
		// The int id serves as its own hash, consistent with equals.
		return id;
	}

	@Override
	public String toString() {
		return "FriendsMessage [id=" + id + ", title=" + title + ", friendOperatorState=" + friendOperatorState + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The same order as FriendsMessage(Parcel) reads.
		dest.writeInt(id);
		// fromUser goes through Java serialization inside the parcel. A null fromUser is written
		// and read back as null.
		dest.writeSerializable(fromUser);
		dest.writeInt(toUserId);
		dest.writeInt(type);
		dest.writeLong(time);
		dest.writeInt(state);
		dest.writeInt(friendOperatorState);
		dest.writeString(icon);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(iconSourceType);
		dest.writeInt(titleSourceType);
		dest.writeInt(contentSourceType);
	}

	protected FriendsMessage(Parcel in) {
		id = in.readInt();
		// The cast matches what writeToParcel wrote at this position. A read out of order would
		// shift every later field.
		fromUser = (User) in.readSerializable();
		toUserId = in.readInt();
		type = in.readInt();
		time = in.readLong();
		state = in.readInt();
		friendOperatorState = in.readInt();
		icon = in.readString();
		title = in.readString();
		content = in.readString();
		iconSourceType = in.readInt();
		titleSourceType = in.readInt();
		contentSourceType = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild FriendsMessage objects from a
	 * Parcel, for example from an Intent extra.
	 */
	public static final Parcelable.Creator<FriendsMessage> CREATOR = new Parcelable.Creator<FriendsMessage>() {
		public FriendsMessage createFromParcel(Parcel source) {
			return new FriendsMessage(source);
		}

		// Only allocates an array of nulls of the given size for the Parcel code to fill.
		public FriendsMessage[] newArray(int size) {
			return new FriendsMessage[size];
		}
	};
}
