/*
 * Represents a news item whose payload is a Task. It is tagged with TYPE_TASK_NEWS either through
 * the full constructor passed to News or by setType in the no-argument constructor. toParamArray
 * turns it into flat alternating key/value strings built from the owning user's id and the task's
 * id.
 */
package com.belmemex.paoke.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class TaskNews extends News implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Task shown by this news item; toParamArray reads its id.
	 */
	private Task task;
	

	/**
	 * Passes TYPE_TASK_NEWS ahead of the shared fields so the superclass records the kind; the
	 * task is stored as given, null included.
	 */
	public TaskNews(String newsId, int browserRecord, User user, long publishTime,
			boolean isPraise, boolean isForward, int forwardNumber,
			int commentNumber, int praiseNumber, Task task) {
		super(TYPE_TASK_NEWS,newsId, browserRecord, user, publishTime, isPraise, isForward,
				forwardNumber, commentNumber, praiseNumber);
		this.task=task;
	}

	public TaskNews() {
		setType(TYPE_TASK_NEWS);
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	@Override
	public String toString() {
		return "TaskNews [task=" + task + "]";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public static final Parcelable.Creator<TaskNews> CREATOR = new Parcelable.Creator<TaskNews>() {

		@Override
		public TaskNews createFromParcel(Parcel source) {
			return new TaskNews(source);
		}

		@Override
		public TaskNews[] newArray(int size) {
			return new TaskNews[size];
		}
	};
	
	private TaskNews(Parcel parcel) {
	}
	
	/**
	 * Returns alternating keys and values, e.g. user id 7 and task id 42 give
	 * {"uid","7","task_num","42"}; both getUser() and getTask() must be non-null or this throws a
	 * NullPointerException.
	 */
	@Override
	public String[] toParamArray() {
		return new String[]{
				"uid",String.valueOf(getUser().getUserId()),
		        "task_num",String.valueOf(getTask().getTaskId())
		};
	}

	private String buildImgAddress(){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append('"');
		sb.append("imgs");
		sb.append('"');
		sb.append(":");
		sb.append("[");
		int count = 0;
		if(!TextUtils.isEmpty(task.getTaskImageMan())){
			sb.append('"');
			sb.append(task.getTaskImageMan());
			sb.append('"');
			count ++;
		}
		if(!TextUtils.isEmpty(task.getTaskImageAssistantTall())){
			sb.append(",");
			sb.append('"');
			sb.append(task.getTaskImageAssistantTall());
			sb.append('"');
			count ++;
		}
		if(!TextUtils.isEmpty(task.getTaskImageAssistantBelow())){
			sb.append(",");
			sb.append('"');
			sb.append(task.getTaskImageAssistantBelow());
			sb.append('"');
			count ++;
		}
		if(!TextUtils.isEmpty(task.getTaskImageAssistantCentre())){
			sb.append(",");
			sb.append('"');
			sb.append(task.getTaskImageAssistantCentre());
			sb.append('"');
			count ++;
		}
		sb.append("]");
		sb.append("}");
		if(count <= 0) return null;
		return sb.toString();
	}

	
}
