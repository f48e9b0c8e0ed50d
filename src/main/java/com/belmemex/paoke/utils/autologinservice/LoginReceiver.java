/*
 * Starts a background auto-login for the last stored user with state 2, but only when that user's
 * state isn't 1, getConnectService is false and the network is up. Each login() attempt from
 * LoginService asks LoginController to log in through a main-looper Handler. It then sleeps until
 * that handler stores the Response outcome and sets a volatile flag. On success the user is saved
 * in PaokeApplication on the main thread; failure is only logged.
 */
package com.belmemex.paoke.utils.autologinservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.controller.LoginController;
import com.belmemex.paoke.controller.UserController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.utils.Log;
import com.belmemex.paoke.utils.NetUtils;

public class LoginReceiver extends BroadcastReceiver {
    public static final String TAG = "LoginReceiver";
    public static final String ACTION_AUTO_LOGIN = "action.auto.login";

    /**
     * Becomes maxTryTimes, so login() runs at most 10 times per broadcast.
     */
    public static final int TIMES = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive >>>>> " + intent);
        if (context.getApplicationContext() != null) {
            User user = new UserController(context, null).queryLastUserByStateSync(2);
            if (user != null && user.getState() != 1 && !user.getConnectService() && NetUtils.hasNetWork()) {
                AutoLoginLifeCallBack callBack = new AutoLoginLifeCallBack(context, user);
                LoginService.Config config = new LoginService.Config();
                config.lifeCallBack = callBack;
                config.maxTryTimes = TIMES;
                // init stores this config in a static field read by the service's worker thread,
                // then starts the service.
                LoginService.init(context, config);
            } else {
                Log.e(TAG, "auto login receiver received broadcast,but don't login");
            }
        }
    }


    private static class AutoLoginLifeCallBack implements LoginService.LoginLifeCallBack {

        public static final String TAG = "AutoLoginLifeCallBack";

        /**
         * Only responses sent with this what value end a wait; others are ignored.
         */
        public static final int HANDLER_WHAT_AUTO_LOGIN = 1044736;
        private final User mUser;
        private final Handler mHandler;
        private final LoginController mLoginController;
        /**
         * Volatile because the handler sets it on the main thread while login() polls it on the
         * worker thread.
         */
        private volatile boolean isProcessed;


        public AutoLoginLifeCallBack(Context context, User user) {
            this.mUser = user;
            this.mHandler = new Handler(Looper.getMainLooper(), new HandlerCallBack());
            this.mLoginController = new LoginController(context, mHandler);

        }

        @Override
        public Object onCreateObject() {
            // This user is the object that every login() attempt and the final callback receive.
            isProcessed = false;
            return mUser;
        }

        @Override
        public void onLoginSuccessful(final Object o) {
            Log.e(TAG, "自动登陆成功 >>>>> " + o);
            // Posted to the main thread because LoginService calls this from its worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PaokeApplication instance = PaokeApplication.getmInstance();
                    if (instance != null) {
                        PaokeApplication.setUser((User) o);//保存当前登陆的用户
                    }
                }
            });


        }

        @Override
        public void onLoginFailure(Object o) {
            Log.e(TAG, "自动登陆失败 >>>>> " + o);
        }

        @Override
        public boolean login(Object o) {
            // Cleared per attempt so a flag set by the previous attempt's response doesn't end
            // this wait at once.
            isProcessed = false;
            mLoginController.login(HANDLER_WHAT_AUTO_LOGIN, mUser);
            // wait until the handler has received the login response
            while (!isProcessed) {
                try {
                    // Checks every 500 ms; an interrupt is swallowed and polling goes on.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
            // The handler writes loginResult before the volatile flag, so once the flag reads true
            // this value is visible.
            return loginResult;
        }

        private boolean loginResult;

        private class HandlerCallBack implements Handler.Callback {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj instanceof Response) {
                    Response res = (Response) msg.obj;
                    switch (msg.what) {
                        case HANDLER_WHAT_AUTO_LOGIN:
                            loginResult = res.isSuccessful;
                            isProcessed = true;
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        }
    }
}
