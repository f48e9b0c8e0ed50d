/*
 * Reports the class name of the top activity in the most recent running task, but only when that
 * activity belongs to this app's package. appIsForeground is just a non-null test on that name.
 */
package com.belmemex.paoke.utils;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AndroidUtils {

    public final static boolean appIsForeground(Context context) {
        return getForegroundActivityName(context) != null;
    }

    public final static String getForegroundActivityName(Context context) {
        // 使用 ActivityManager 获取当前正在运行的 Task 的状态
        String activityName = null;
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent one; an empty or null list leaves the result
        // null.
        List<android.app.ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && !taskInfos.isEmpty()) {
            ComponentName topActivity = taskInfos.get(0).topActivity;
            if (context.getPackageName().equals(topActivity.getPackageName())) {
                activityName = topActivity.getClassName();
            }
        }
        return activityName;
    }
}
