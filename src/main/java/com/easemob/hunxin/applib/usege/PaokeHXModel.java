/*
 * Fills in HXSDKModel with fixed answers instead of stored preferences. Every notification, sound,
 * vibrate and speaker getter returns false, and every setter ignores its argument. Saving the id
 * or password stores nothing and reports false. The password and process name come from
 * PaokeApplication: the current user's password and the application's package name.
 */
package com.easemob.hunxin.applib.usege;

import com.easemob.hunxin.applib.model.HXSDKModel;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.entities.User;

public class PaokeHXModel extends HXSDKModel{

    @Override
    public boolean getSettingMsgNotification() {
        return false;
    }

    @Override
    public void setSettingMsgNotification(boolean enabled) {
    }

    @Override
    public boolean getSettingMsgSound() {
        return false;
    }

    @Override
    public void setSettingMsgSound(boolean enabled) {
    }

    @Override
    public boolean getSettingMsgVibrate() {
        return false;
    }

    @Override
    public void setSettingMsgVibrate(boolean enabled) {
    }

    @Override
    public boolean getSettingMsgSpeaker() {
        return false;
    }

    @Override
    public void setSettingMsgSpeaker(boolean enabled) {
    }

    @Override
    public boolean saveHXId(String username) {
        return false;
    }

    @Override
    public String getHXId() {
        // Returns the same constant string every time, since saveHXId stores nothing that could
        // change it.
        return "HX_ID_PLACEHOLDER";
    }

    @Override
    public boolean savePassword(String pwd) {
        return false;
    }

    @Override
    public String getPwd() {
        User user = PaokeApplication.getCurrentUser();
        // With no current user there is no password, so null is returned.
        if(user != null)
            return user.getPassword();
        return null;
    }

    @Override
    public String getAppProcessName() {
        PaokeApplication paoke = PaokeApplication.getmInstance();
        // Null when the application instance is not available yet.
        return paoke == null ? null : paoke.getPackageName();
    }
}
