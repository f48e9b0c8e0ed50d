/*
 * Wraps an easemob chat EMConversation as a Conversation of EMMessage and answers the
 * conversation-list queries (id, unread count, preview text, time) from the wrapped conversation
 * and its last message. Call onInit before getDisplayName and getHeaderImage: it resolves the peer
 * from the last message's user name through UserTable's cache and keeps it in mUser. Until a peer
 * is found, both methods return "unknown". Preview text is localized with the Context given to the
 * constructor, not the one passed to onInit.
 */
package com.belmemex.paoke.entities;

import android.content.Context;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.hunxin.applib.utils.UserTable;
import com.easemob.hunxin.applib.utils.UserUtils;
import com.belmemex.paoke.R;
import com.belmemex.paoke.utils.Log;

public class HXConversation implements Conversation<EMMessage> {
    public static final int CONVERSATION_TYPE_HX_CONVERSATION = 0x3e8;// 环信的对话
    private final EMConversation mConversation;
    private final Context mContext;
    /**
     * Stays null unless onInit finds a valid user id; display name and header image fall back to
     * "unknown" while it is null.
     */
    private User mUser;// 对等端

    public HXConversation(Context context, EMConversation conversation) {
        mConversation = conversation;
        mContext = context;
    }

    @Override
    public void onInit(Context context) {
        // A missing conversation or an empty one gives an empty name, which still goes through the
        // validity check instead of being skipped.
        String userName = (getLastMessage() == null) ? "" : getLastMessage().getUserName();
        if (UserUtils.isValidUserId(userName)) {
            // The HX user name is reduced to its id part by UserUtils and parsed as an int; when
            // the name is not valid, mUser keeps its previous value.
            mUser = UserTable.getInstance().getUserFromCacheSync(Integer.parseInt(UserUtils.getUserIdFromHXUserName(userName)));
        }
    }

    @Override
    public String getConversationId() {
        // The wrapped conversation's user name serves as the conversation id.
        return mConversation.getUserName();
    }

    @Override
    public int getUnReadNumber() {
        return this.mConversation.getUnreadMsgCount();
    }

    @Override
    public String getLastMessageContent() {
        String content = "";
        EMMessage lastMessage = this.getLastMessage();
        // An empty conversation shows no content.
        if (lastMessage == null) {
            return content;
        }
        // Text messages show their own body; location, image and voice messages map to localized
        // placeholder strings, and every other type maps to the unsupported-message string.
        switch (lastMessage.getType()) {
            case TXT:
                TextMessageBody txtBody = (TextMessageBody) lastMessage.getBody();
                content = txtBody.getMessage();
                break;
            case LOCATION:
                content = mContext.getString(R.string.location_message);
                break;
            case IMAGE:
                content = mContext.getString(R.string.image_message);
                break;
            case VOICE:
                content = mContext.getString(R.string.voice_message);
                break;
            default:
                content = mContext.getString(R.string.unsupport_message);
                break;
        }
        return content;
    }

    @Override
    public long getLastMessageTime() {
        EMMessage lastMessage = this.getLastMessage();
        // Reports 0 when there is no last message.
        return (lastMessage == null) ? 0 : lastMessage.getMsgTime();
    }

    @Override
    public int getConversationType() {
        return CONVERSATION_TYPE_HX_CONVERSATION;
    }

    @Override
    public void setUnreadNumber(int unreadNumber) {

    }

    @Override
    public User getFromUser() {
        User user = new User();
        // Requires the conversation to have a last message. If the sender name contains "easemob",
        // the digits after it become the id and the full name is kept; otherwise the id is -1.
        String userName = this.mConversation.getLastMessage().getFrom();
        int index = userName.indexOf("easemob");
        if (index != -1) {
            user.setUserName(userName);
            // The id runs from just past the first "easemob" to the end. For example, "easemob42"
            // gives index 0 and substring(7) = "42", so the id is 42.
            user.setUserId(Integer.parseInt(userName.substring(index + "easemob".length(), userName.length())));
        } else {
            user.setUserId(-1);
            user.setUserName(userName);
        }
        return user;
    }

    @Override
    public User getToUser() {
        User user = new User();
        // Applies the same parsing as getFromUser to the recipient name, with the same need for a
        // last message.
        String userName = this.mConversation.getLastMessage().getTo();
        int index = userName.indexOf("easemob");
        if (index != -1) {
            user.setUserName(userName);
            user.setUserId(Integer.parseInt(userName.substring(index + "easemob".length(), userName.length())));
        } else {
            user.setUserId(-1);
            user.setUserName(userName);
        }
        return user;
    }

    @Override
    public EMMessage getLastMessage() {
        // Guards against a null wrapped conversation so that getLastMessageContent,
        // getLastMessageTime and onInit can test for a null result.
        return this.mConversation == null ? null : this.mConversation.getLastMessage();
    }

    @Override
    public void setConversationType(int conversationType) {

    }

    @Override
    public boolean deletable() {
        return true;
    }

    @Override
    public Object getDisplayName() {
        return (mUser == null) ? "unknown" : mUser.getUserName();
    }

    @Override
    public Object getHeaderImage() {
        return (mUser == null) ? "unknown" : mUser.getUserIcon();
    }

    @Override
    public int getHeaderImageType() {
        return 3;
    }

    @Override
    public int getDisplayNameType() {
        return 10;
    }

    @Override
    public String getDetailsListURL() {
        return null;
    }

    @Override
    public int getUITheme() {
        return 15;
    }

    @Override
    public boolean equals(Object o) {
        Log.e("HXConversation", "call equals");
        // Equality stays identity-based through Object.equals; each call is only logged.
        return super.equals(o);
    }

    /**
     * Gives callers the underlying easemob conversation for direct SDK calls.
     */
    public EMConversation getConversation() {
        return mConversation;
    }
}
