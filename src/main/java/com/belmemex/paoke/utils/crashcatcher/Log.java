/*
 * Builds a crash report with time, device, screen and app details plus the message or stack trace,
 * appends it to DBUtils' log file, then mails that file. All of logToFile's work runs on
 * PaokeApplication's thread pool, so callers return at once. sendEmail attaches the whole file, so
 * reports left from failed sends go out together with the next one. The optional Runnable is
 * queued only after writing and sending finish without an exception; any exception is dropped.
 */
package com.belmemex.paoke.utils.crashcatcher;

import android.os.Build;

import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log implements Serializable{
    private static final long serialVersionUID = -8098871972308049187L;

    // console logging is disabled
    public static final void e(String tag,String content){
    }

    public static final void e(String tag , Object obj){
    }

    public static final void e(String tag , Object obj , Throwable tr ){
    }

    public static final void logToFile(final String tag , final Object obj, final Runnable run){
        PaokeApplication.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    File f = DBUtils.LogSerializableFile(PaokeApplication.getmInstance());
                    if (f == null) {
                        throw new RuntimeException("serializable file can be not null !");
                    }
                    // The time is formatted in Locale.CHINA with a 24-hour clock.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    String time = sdf.format(new Date(System.currentTimeMillis()));
                    String msg = null;
                    // Throwables become their full stack trace decoded as UTF-8, null becomes the
                    // text null, anything else uses toString.
                    if (obj instanceof Throwable) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Throwable t = (Throwable) obj;
                        t.printStackTrace(new PrintStream(baos));
                        msg = new String(baos.toByteArray(), "UTF-8");
                    } else if (obj == null) {
                        msg = "null";
                    } else {
                        msg = obj.toString();
                    }
                    RandomAccessFile raf = new RandomAccessFile(f, "rw");
                    // Seeking to the end appends, so earlier reports stay until clearLogs deletes
                    // the file.
                    raf.seek(raf.length());
                    int[] size = ViewUtils.screenSize();
                    StringBuffer sb = new StringBuffer();
                    // Each field ends in CRLF, but the DONE marker has none, so the next report's
                    // time starts on the marker's line.
                    sb.append(time).append("\r\n").append("Model: ").append(Build.MODEL)
                            .append("\r\n").append("OS_Version: ").append(Build.VERSION.SDK_INT).append("\r\n")
                            .append("OS_Brand: ").append(Build.BRAND).append("\r\n")
                            .append("OS_Display: ").append(Build.DISPLAY).append("\r\n")
                            .append("OS_SIZE: ").append(size[0]).append(",").append(size[1])
                            .append("\r\n")
                            .append("OS_Density: ").append(PaokeApplication.getmInstance().getResources().getDisplayMetrics().density)
                            .append("\r\n")
                            .append("APP_Name: ").append(OSUtils.getAppName(PaokeApplication.getmInstance())).append("\r\n")
                            .append("APP_Version: ").append(OSUtils.getAppVersion(PaokeApplication.getmInstance())).append("\r\n")
                            .append("APP_Pacakge_Name: ").append(PaokeApplication.getmInstance().getPackageName())
                            .append("\r\n").append("Exception Case: ").append("[").append(tag== null ? "null" : tag)
							.append("]").append("\r\n")
                            .append("--->").append(msg).append("\r\n").append("----------------- DONE -----------------");
                    raf.write(sb.toString().getBytes("UTF-8"));
                    raf.close();
					// Runs after the file is closed, so the attachment includes this report; if it
					// throws, run is skipped.
					Log.sendEmail();
                    if (run != null) {
                        PaokeApplication.getThreadPool().execute(run);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

	private static void sendEmail() throws RuntimeException{
		String username = "sender@163.com";
		String password = "YOUR_PASSWORD";
		String to = "receiver@163.com";
		// The host is "smtp." plus the part after "@". For a sender "a@b" this gives "smtp.b". A
		// username without "@" throws here. The settings paoke.smtp.host and paoke.smtp.port point
		// it at a mail server on this machine.
		String host = System.getProperty("paoke.smtp.host", "smtp." + username.split("@")[1]);
		Email email = new Email();
		email.setUserName(username);
		email.setPassword(password);
		email.setIfAuth(true);
		email.setTo(to);
		email.setSubject(OSUtils.getAppName(PaokeApplication.getmInstance()) + "异常反馈");
		email.setDisplayName(OSUtils.getAppName(PaokeApplication.getmInstance()));
		email.setFrom(username);
		email.setContent(OSUtils.getAppName(PaokeApplication.getmInstance()) + "出现异常情况");
		email.setSmtpServer(host);
		// With paoke.smtp.port unset, getProperty returns null and setSmtpPort gets that null.
		email.setSmtpPort(System.getProperty("paoke.smtp.port"));
		// Attaches the same file logToFile appends to, so every report not yet cleared is sent.
		email.addAttachfile(DBUtils.LogSerializableFile(PaokeApplication.getmInstance()).getAbsolutePath());
		if (email.send()) {
			// Deleting only after a true result keeps the reports for the next attempt when
			// sending fails.
			DBUtils.clearLogs(PaokeApplication.getmInstance());
		}
	}
}
