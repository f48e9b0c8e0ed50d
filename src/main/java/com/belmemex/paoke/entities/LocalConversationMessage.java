/*
 * Contract for a locally stored conversation message. Icon, title and content are each an Object
 * paired with an int source type, alongside a type, a rough type, a time and a state, and onInit
 * takes a Context.
 */
package com.belmemex.paoke.entities;

import android.content.Context;

/**
 * 本地消息会话接口
 * 
 */

public interface LocalConversationMessage {

    public void onInit(Context context);

    public int getContentSourceType();

    public void setContentSourceType(int type);

    public void setTitleSourceType(int type);

    public void setIconSourceType(int type);

    public void setContent(Object content);

    public void setTitle(Object title);

    public void setIcon(Object icon);

    public Object getIcon();

    public int getIconSourceType();

    public Object getTitle();

    public int getTitleSourceType();

    public Object getContent();

    public void setType(int type);

    public int getType();

    public int getRoughlyType();

    public long getTime();

    public void setTime(long time);

    public int getState();

    public void setState(int state);
}
