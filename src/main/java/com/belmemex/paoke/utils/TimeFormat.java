/*
 * Turns millisecond timestamps into display strings, building a new SimpleDateFormat on each call
 * so no formatter is shared. taskDisplayTimeFormat chooses between a task's publish time and its
 * done time.
 */
package com.belmemex.paoke.utils;

import com.belmemex.paoke.entities.Task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>格式化时间.
 */
public class TimeFormat {

	public static String formatToDayOnlyMonth(long goodDate) {
		// With no locale given, the default locale and time zone apply.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
		return dateFormat.format(new Date(goodDate));
	}

	/*
	 * yyyy-MM-dd
	 */
	public static String formatToDay(long goodDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date(goodDate));
	}

	/**
	 * <p>
	 * 将毫秒数格式化为 月-日 星期 时:分.
	 * 
	 * @param millis
	 * @return MM-dd E HH:mm
	 */
	public static final String formatToMonth(long millis) {
		// Locale.CHINA makes the E field a Chinese weekday name.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd E HH:mm", Locale.CHINA);
		return sdf.format(millis);
	}

	public static String formatToMinute(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(millis);
	}
	
	/**
	 * 格式化任务发布时间或者完成时间
	 * @param task
	 * @return
	 */
	public final static String taskDisplayTimeFormat(Task task) {
		int state = task.getTaskState();

		String stateStr = "起";
		long time = task.getPublishTaskTime();

		// 4: 任务已完成
		if (state == Task.STATE_DONE
				&& task.getFinallyReceivedTaskUser() != null) {
			stateStr = "完";
			time = task.getDoneTaskTime();
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm",
				Locale.CHINA);

		// The result is the formatted time followed by the marker in parentheses.
		return String.format("%s(%s)", format.format(time), stateStr);
	}
}
