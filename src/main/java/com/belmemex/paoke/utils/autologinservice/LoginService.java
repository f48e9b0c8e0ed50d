/*
 * Runs one login job on a worker thread created in onCreate, reading a static Config that init
 * must set before it starts the service. The thread gets an object from the callback and calls
 * login() with it until one call returns true or maxTryTimes calls are used. It then reports
 * success or failure and stops the service, whose onDestroy clears the config and interrupts the
 * thread.
 */
package com.belmemex.paoke.utils.autologinservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.belmemex.paoke.utils.Log;

public class LoginService extends Service {
    public static final String TAG = "LoginService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand >>>" );
        // Starts no work: the job runs only from onCreate, so a start while the service is alive
        // adds none.
        if(config != null) {
            Log.e(TAG, "onStartCommand >>> 已经有任务在执行了");
        }
        // The config lives in memory only, so a killed service is not restarted without it.
        return START_NOT_STICKY;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate >>>> ");
        mWorkThread = new Thread() {
            @Override
            public void run() {
                // Without a config or callback the service is stopped and the thread ends by
                // throwing.
                if (config == null || config.lifeCallBack == null) {
                    LoginService.this.quit();
                    throw new RuntimeException("login config and lifeCallBack must not null.");
                }
                Log.e(TAG, "Run >>>>>>>>>>>>>>>>>>> ");
                int maxTimes = config.maxTryTimes;
                // A maxTryTimes of 0 or less calls no callback and just stops the service.
                if (maxTimes > 0) {
                    Object obj = config.lifeCallBack.onCreateObject();
                    boolean result = false;
                    // Example: with 10 tries and login() first true on the third call, it runs
                    // three times then calls onLoginSuccessful; ten false results give one
                    // onLoginFailure.
                    for (int i = 0; i < maxTimes; i++) {
                        result = config.lifeCallBack.login(obj);
                        if (result) {
                            config.lifeCallBack.onLoginSuccessful(obj);
                            break;
                        }
                    }
                    if (!result) {
                        config.lifeCallBack.onLoginFailure(obj);
                    }
                }
                LoginService.this.quit();
            }
        };
        mWorkThread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy >>>> ");
        config = null;
        if (mWorkThread != null) {
            mWorkThread.interrupt();
            mWorkThread = null;
        }
    }

    private void quit() {
        stopSelf();
    }

    private Thread mWorkThread = null;

    /**
     * dependency
     */
    private static Config config = null;

    /**
     * A null context throws before the config is stored; storing comes before startService so the
     * worker finds it.
     */
    public static void init(Context context, Config config) {
        Log.e(TAG, "init >>>>>>>>>>>>>>>>>>>>. ");
        if (context == null) {
            throw new RuntimeException("context can be not null.");
        }
        LoginService.config = config;
        Intent intent = new Intent(context, LoginService.class);
        context.startService(intent);
    }


    public static final class Config {
        public int maxTryTimes;//if <=0 never try,if >0 try number  of this.
        public LoginLifeCallBack lifeCallBack;

    }

    public interface LoginLifeCallBack<T> {
        T onCreateObject();

        void onLoginSuccessful(T t);

        void onLoginFailure(T t);

        boolean login(T t);
    }

}
