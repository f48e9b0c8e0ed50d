/*
 * A fixed OS-message entry in the conversation list that carries nothing but an unread count.
 * Every instance reports OS_CONVERSATION_TYPE, the os_msg string resource, a drawable resource for
 * its header and the shared conversation-details URL. Its id, preview, users and last message are
 * null, and its time is 0. Equality and hash depend only on the class, so any two instances are
 * equal. The unread count is the single value written to and read from a Parcel.
 */
package com.belmemex.paoke.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;

public class OSConversation implements Conversation, Parcelable {
    public static final int OS_CONVERSATION_TYPE = 0xC;// OS对话类型
    /**
     * Changed only through setUnreadNumber or when rebuilt from a Parcel.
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
        return OS_CONVERSATION_TYPE;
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
        // Returns an int string resource id boxed as an Object rather than resolved text.
        return R.string.os_msg;
    }

    @Override
    public Object getHeaderImage() {
        // Returns a drawable resource id boxed as an Object.
        return R.drawable.icon_conversation_os_msg;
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

        OSConversation that = (OSConversation) o;

        // getConversationType always returns this same constant, so any two OSConversation
        // instances are equal.
        return OS_CONVERSATION_TYPE == that.getConversationType();

    }

    @Override
    public int hashCode() {
        // A constant hash agrees with the class-only equality.
        return OS_CONVERSATION_TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single int written here is the single int read back in the Parcel constructor; both
        // must change together.
        dest.writeInt(this.unreadNumber);
    }

    public OSConversation() {
    }

    protected OSConversation(Parcel in) {
        this.unreadNumber = in.readInt();
    }

    /**
     * Android reads this static CREATOR to recreate OSConversation objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<OSConversation> CREATOR = new Parcelable.Creator<OSConversation>() {
        public OSConversation createFromParcel(Parcel source) {
            return new OSConversation(source);
        }

        public OSConversation[] newArray(int size) {
            return new OSConversation[size];
        }
    };
}
