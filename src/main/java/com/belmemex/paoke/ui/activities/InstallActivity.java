/*
 * Performs one action chosen by the int type extra in its Intent, then finishes at once:
 * TYPE_RETRY restarts the Downloader service with the same download extras, and TYPE_INSTALL
 * installs the file named by the "path" extra. A missing type, or any other value, only finishes.
 */
package com.belmemex.paoke.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.belmemex.paoke.utils.version.Downloader;
import com.belmemex.paoke.utils.version.InstallAPP;

import java.io.File;

public class InstallActivity extends BaseActivity {

    /**
     * 重试下载操作
     */
    public static final int TYPE_RETRY = 100;
    /**
     * 安装某个已下载好的应用程序
     */
    public static final int TYPE_INSTALL = 200;
    /**
     * {@code Intent}中表示{@code Activity}要进行哪项操作的Extra名称
     */
    public static final String TYPE_KEY = "type";

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Intent intent = getIntent();
        int type = intent.getIntExtra(TYPE_KEY, -1);

        // -1 is the fallback when the type extra is absent.
        if (type == -1) {
            finish();
        } else {
            switch (type) {
                case TYPE_RETRY:
                    retry(intent);
                    break;
                case TYPE_INSTALL:
                    install(intent);
                    break;
            }
            // Finishes after either action, and also for an unknown type.
            finish();
        }
    }

    /**
     * 安装某个路径中的已下载好应用
     *
     * @param intent 需要从intent里面取出下载安装包的地址
     */
    private void install(Intent intent) {
        String address = intent.getStringExtra("path");
        // The "path" extra must be present, since new File(null) throws NullPointerException.
        File f = new File(address);

        // The file's mode is changed before the install call uses it.
        InstallAPP.changeMode(f);

        InstallAPP.install(this, f);
    }

    /**
     * @desc 重新启动下载服务
     */
    private void retry(Intent intent) {
        // Absent extras fall back to -1 for the request id and 1024 for "rote".
        int requestId = intent.getIntExtra("request.id", -1);
        int route = intent.getIntExtra("rote", 1024);

        String address = intent.getStringExtra("address");
        String path = intent.getStringExtra("path");

        // The values are written back onto the received intent, which is then aimed at Downloader,
        // so any other extras it carried reach the service as well.
        intent.putExtra("address", address);
        intent.putExtra("path", path);
        intent.putExtra("rote", route);
        intent.putExtra("request.id", requestId);
        intent.setClass(this, Downloader.class);
        startService(intent);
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

    }
}
