/*
 * Splash screen that runs process() on a worker thread, stays up for at least DELAY milliseconds,
 * then posts back to open MainActivity and close itself. Back presses are ignored while it shows.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.belmemex.paoke.R;
import com.belmemex.paoke.utils.Handler;

public class GuideActivity extends BaseActivity {

    public static final long DELAY = 500;
    private Handler mHandler;
    private Thread workThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The worker posts processed() through this Handler instead of calling it on its own
        // thread.
        mHandler = new Handler(this, null);
        initViews();
        initData();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        workThread = new Thread() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                try {
                    process();
                } catch (Exception e) {
                } finally {
                    // Runs in finally, so MainActivity still opens when process() throws.
                    long endTime = System.currentTimeMillis();

                    // 保证引导页至少显示 DELAY 毫秒
                    if (endTime - startTime < DELAY) {
                        try {
                            // Pads to the minimum: if process() took 120 ms, the thread sleeps
                            // another 380 ms.
                            sleep(DELAY - (endTime - startTime));
                        } catch (Exception e) {
                        }
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            processed();
                        }
                    });
                }
            }
        };
        workThread.start();
    }

    private void processed() {
        // Drops the reference to the finished worker thread.
        workThread = null;
        System.gc();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void process() {

    }

}
