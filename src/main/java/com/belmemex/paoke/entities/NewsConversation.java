/*
 * A fixed "news messages" entry in the conversation list whose only state is an unread count.
 * Every instance reports NEWS_CONVERSATION_TYPE, the news_msg string resource as display name, a
 * drawable resource as header image and the shared conversation-details URL. Its id, preview,
 * users and last message are null, and its time is 0. Equality and hash depend only on the class,
 * so all instances are equal and a hash set holds at most one. Parcelling carries just the unread
 * count.
 */
package com.belmemex.paoke.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;

/**
 * 新闻消息
 *
 */

public class NewsConversation implements Conversation, Parcelable {
    public static final int NEWS_CONVERSATION_TYPE = 0x89;// 新闻对话类型
    /**
     * The only mutable field: set through setUnreadNumber and carried through a Parcel by
     * writeToParcel and the Parcel constructor.
     */
    private int unreadNumber;

    @Override
    public void onInit(Context context) {

    }

    @Override
    public String getConversationId() {
        return null;
    }

    @Override
    public int getUnReadNumber() {
        return unreadNumber;
    }

    @Override
    public String getLastMessageContent() {
        return null;
    }

    @Override
    public long getLastMessageTime() {
        return 0;
    }

    @Override
    public int getConversationType() {
        return NEWS_CONVERSATION_TYPE;
    }

    @Override
    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }

    @Override
    public void setConversationType(int conversationType) {

    }

    @Override
    public User getFromUser() {
        return null;
    }

    @Override
    public User getToUser() {
        return null;
    }

    @Override
    public Object getLastMessage() {
        return null;
    }


    @Override
    public boolean deletable() {
        return true;
    }

    @Override
    public Object getDisplayName() {
        // Returns an int string resource id boxed as an Object, not the text itself.
        return R.string.news_msg;
    }

    @Override
    public Object getHeaderImage() {
        // Returns a drawable resource id boxed as an Object.
        return R.drawable.icon_conversation_news_msg;
    }

    @Override
    public int getHeaderImageType() {
        return 1;
    }

    @Override
    public int getDisplayNameType() {
        return 11;
    }

    @Override
    public String getDetailsListURL() {
        // Shares the same details-list URL constant with OSConversation.
        return Constent.Urls.GET_USER_CONVERSATION_DETAILS_LIST;
    }

    @Override
    public int getUITheme() {
        return 13;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NewsConversation that = (NewsConversation) o;

        // getConversationType always returns this same constant, so equality comes down to the
        // class check above.
        return NEWS_CONVERSATION_TYPE == that.getConversationType();
    }

    @Override
    public int hashCode() {
        // A constant hash matches the class-only equality.
        return NEWS_CONVERSATION_TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one int, which the Parcel constructor must read back in the same order.
        dest.writeInt(this.unreadNumber);
    }

    public NewsConversation() {
    }

    /**
     * Restores the unread count written by writeToParcel.
     */
    protected NewsConversation(Parcel in) {
        this.unreadNumber = in.readInt();
    }

    /**
     * The static CREATOR field Android looks up to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<NewsConversation> CREATOR = new Parcelable.Creator<NewsConversation>() {
        public NewsConversation createFromParcel(Parcel source) {
            return new NewsConversation(source);
        }

        public NewsConversation[] newArray(int size) {
            return new NewsConversation[size];
        }
    };
}
