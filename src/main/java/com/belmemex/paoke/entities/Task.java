/*
 * Client model of a task on the task screens. It holds the publisher, runner and contact as User
 * objects and three Latlng places. It derives three views from its fields: the reward as money
 * text, the state as Chinese text, and the four image slots as a list. When parcelled, the Users
 * and Latlngs go inside as Serializable, and bms is dropped in both transports, so it is null
 * after either.
 */
package com.belmemex.paoke.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 任务. Travels both as Serializable and as Parcelable; two tasks are equal when their ids are.
 */
public class Task implements Serializable, Parcelable {
	/**
	 * A fixed serialVersionUID stops Java from computing one from the class shape, so adding a
	 * field does not by itself make earlier written streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Values without a constant here fall to the default branch of getDescriptState.
	 */
	public static final int STATE_NOT_PAID = 1;
	public static final int STATE_WAITING = 2;
	public static final int STATE_RUNNING = 3;
	public static final int STATE_DONE = 4;
	public static final int STATE_CANCELED_BY_RECEIVER = 5;
	public static final int STATE_OUT_OF_DATE = 8;
	public static final int STATE_CANCELED_BY_PUBLISHER = 9;
	/**
	 * A fresh Task keeps id 0, so any two tasks not yet given an id are equal and hash alike.
	 */
	private int taskId;// task_num on the server
	private String taskName;
	private String taskText;
	private long money;// reward in fen (1250 = 12.50)
	private int taskState;// see getDescriptState
	private User user;// publisher
	private User finallyReceivedTaskUser;// the runner who grabbed it, null before
	private User concatUser;// contact person (phone)
	private Latlng publishTaskAddress;// where it was published (city)
	private Latlng taskStartAddress;
	private Latlng taskDestinationAddress;
	private long publishTaskTime;// the time the task is set for
	private long startTaskTime;// the time it was published
	private long doneTaskTime;
	private String taskImageMan;// image URLs, main one first
	private String taskImageAssistantTall;
	private String taskImageAssistantBelow;
	private String taskImageAssistantCentre;
	private boolean isComment;// the publisher has rated it
	private boolean repeat;// published again
	private double distanceOfPublishTaskPointAndReceivedUser;// metres
	/** chosen images not yet uploaded; neither serialized nor parcelled */
	public transient ArrayList<Bitmap> bms;

	/**
	 * Leaves every field at its default: money 0, which getDisplayMoney shows as "0.00", and state
	 * 0, which has no constant and shows as unknown.
	 */
	public Task() {
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskText() {
		return taskText;
	}

	public void setTaskText(String taskText) {
		this.taskText = taskText;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getFinallyReceivedTaskUser() {
		return finallyReceivedTaskUser;
	}

	public void setFinallyReceivedTaskUser(User finallyReceivedTaskUser) {
		this.finallyReceivedTaskUser = finallyReceivedTaskUser;
	}

	public User getConcatUser() {
		return concatUser;
	}

	public void setConcatUser(User concatUser) {
		this.concatUser = concatUser;
	}

	public Latlng getPublishTaskAddress() {
		return publishTaskAddress;
	}

	public void setPublishTaskAddress(Latlng publishTaskAddress) {
		this.publishTaskAddress = publishTaskAddress;
	}

	public Latlng getTaskStartAddress() {
		return taskStartAddress;
	}

	public void setTaskStartAddress(Latlng taskStartAddress) {
		this.taskStartAddress = taskStartAddress;
	}

	public Latlng getTaskDestinationAddress() {
		return taskDestinationAddress;
	}

	public void setTaskDestinationAddress(Latlng taskDestinationAddress) {
		this.taskDestinationAddress = taskDestinationAddress;
	}

	public long getPublishTaskTime() {
		return publishTaskTime;
	}

	public void setPublishTaskTime(long publishTaskTime) {
		this.publishTaskTime = publishTaskTime;
	}

	public long getStartTaskTime() {
		return startTaskTime;
	}

	public void setStartTaskTime(long startTaskTime) {
		this.startTaskTime = startTaskTime;
	}

	public long getDoneTaskTime() {
		return doneTaskTime;
	}

	public void setDoneTaskTime(long doneTaskTime) {
		this.doneTaskTime = doneTaskTime;
	}

	public String getTaskImageMan() {
		return taskImageMan;
	}

	public void setTaskImageMan(String taskImageMan) {
		this.taskImageMan = taskImageMan;
	}

	public String getTaskImageAssistantTall() {
		return taskImageAssistantTall;
	}

	public void setTaskImageAssistantTall(String taskImageAssistantTall) {
		this.taskImageAssistantTall = taskImageAssistantTall;
	}

	public String getTaskImageAssistantBelow() {
		return taskImageAssistantBelow;
	}

	public void setTaskImageAssistantBelow(String taskImageAssistantBelow) {
		this.taskImageAssistantBelow = taskImageAssistantBelow;
	}

	public String getTaskImageAssistantCentre() {
		return taskImageAssistantCentre;
	}

	public void setTaskImageAssistantCentre(String taskImageAssistantCentre) {
		this.taskImageAssistantCentre = taskImageAssistantCentre;
	}

	public boolean isComment() {
		return isComment;
	}

	public void setIsComment(boolean isComment) {
		this.isComment = isComment;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public double getDistanceOfPublishTaskPointAndReceivedUser() {
		return distanceOfPublishTaskPointAndReceivedUser;
	}

	public void setDistanceOfPublishTaskPointAndReceivedUser(double distanceOfPublishTaskPointAndReceivedUser) {
		this.distanceOfPublishTaskPointAndReceivedUser = distanceOfPublishTaskPointAndReceivedUser;
	}

	/** the reward as text with two decimals, 1250 fen giving "12.50" */
	public String getDisplayMoney() {
		// Divides by 100.0 to get a double and prints two decimals. Locale.CHINA fixes the dot as
		// decimal separator whatever the device locale. For example, 5 fen gives "0.05", 123456
		// gives "1234.56" with no grouping, and -50 gives "-0.50".
		return String.format(Locale.CHINA, "%.2f", money / 100.0);
	}

	/** the text of the task's state */
	public String getDescriptState() {
		switch (taskState) {
		case STATE_NOT_PAID:
			return "待支付";
		case STATE_WAITING:
			return "等待跑客";
		case STATE_RUNNING:
			return "正在跑腿";
		case STATE_DONE:
			return "已完成";
		case STATE_CANCELED_BY_RECEIVER:
			return "跑客已取消";
		case STATE_OUT_OF_DATE:
			return "已过期";
		case STATE_CANCELED_BY_PUBLISHER:
			return "发布者已取消";
		default:
			return "未知";
		}
	}

	/** the image URLs that are set, main image first */
	public ArrayList<String> getImgs() {
		ArrayList<String> imgs = new ArrayList<String>();
		// The slots are walked in a fixed order: main, tall, below, centre. Null or empty slots
		// are skipped, so with only the third slot set the result has one element, and list
		// positions need not match slot positions.
		for (String img : new String[]{taskImageMan, taskImageAssistantTall, taskImageAssistantBelow, taskImageAssistantCentre})
			if (!TextUtils.isEmpty(img))
				imgs.add(img);
		return imgs;
	}

	/** puts up to four image URLs into the image slots, main image first; the rest are cleared */
	public void setImgs(ArrayList<String> imgs) {
		String[] slots = new String[4];
		// Stops at the list's size or at four, so URLs past the fourth are dropped. A null or
		// short list leaves the remaining slots null; two URLs fill main and tall and clear below
		// and centre. getImgs followed by setImgs therefore closes any gaps between slots.
		for (int i = 0; imgs != null && i < imgs.size() && i < 4; i++)
			slots[i] = imgs.get(i);
		taskImageMan = slots[0];
		taskImageAssistantTall = slots[1];
		taskImageAssistantBelow = slots[2];
		taskImageAssistantCentre = slots[3];
	}

	@Override
	public int hashCode() {
		// Using taskId as the hash agrees with equals, so a HashSet keeps one task per id even
		// when other fields differ.
		return taskId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		// Only taskId is compared. The getClass check means an instance of a subclass never equals
		// a plain Task.
		return taskId == ((Task) obj).taskId;
	}

	@Override
	public String toString() {
		return "Task [taskId=" + taskId + ", taskName=" + taskName + ", taskState=" + taskState + ", money=" + money + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The same order as Task(Parcel) reads.
		dest.writeInt(this.taskId);
		dest.writeString(this.taskName);
		dest.writeString(this.taskText);
		dest.writeLong(this.money);
		dest.writeInt(this.taskState);
		// Users and Latlngs are written by Java serialization inside the parcel, and null
		// references come back as null.
		dest.writeSerializable(this.user);
		dest.writeSerializable(this.finallyReceivedTaskUser);
		dest.writeSerializable(this.concatUser);
		dest.writeSerializable(this.publishTaskAddress);
		dest.writeSerializable(this.taskStartAddress);
		dest.writeSerializable(this.taskDestinationAddress);
		dest.writeLong(this.publishTaskTime);
		dest.writeLong(this.startTaskTime);
		dest.writeLong(this.doneTaskTime);
		dest.writeString(this.taskImageMan);
		dest.writeString(this.taskImageAssistantTall);
		dest.writeString(this.taskImageAssistantBelow);
		dest.writeString(this.taskImageAssistantCentre);
		// Each boolean travels as one byte, and the reader treats any nonzero byte as true.
		dest.writeByte(this.isComment ? (byte) 1 : (byte) 0);
		dest.writeByte(this.repeat ? (byte) 1 : (byte) 0);
		dest.writeDouble(this.distanceOfPublishTaskPointAndReceivedUser);
	}

	/**
	 * Reads must mirror writeToParcel step for step. A field added to one method but not the other
	 * shifts every later read, so values land in the wrong fields or reading fails. bms is never
	 * restored here and stays null.
	 */
	protected Task(Parcel in) {
		this.taskId = in.readInt();
		this.taskName = in.readString();
		this.taskText = in.readString();
		this.money = in.readLong();
		this.taskState = in.readInt();
		this.user = (User) in.readSerializable();
		this.finallyReceivedTaskUser = (User) in.readSerializable();
		this.concatUser = (User) in.readSerializable();
		this.publishTaskAddress = (Latlng) in.readSerializable();
		this.taskStartAddress = (Latlng) in.readSerializable();
		this.taskDestinationAddress = (Latlng) in.readSerializable();
		this.publishTaskTime = in.readLong();
		this.startTaskTime = in.readLong();
		this.doneTaskTime = in.readLong();
		this.taskImageMan = in.readString();
		this.taskImageAssistantTall = in.readString();
		this.taskImageAssistantBelow = in.readString();
		this.taskImageAssistantCentre = in.readString();
		this.isComment = in.readByte() != 0;
		this.repeat = in.readByte() != 0;
		this.distanceOfPublishTaskPointAndReceivedUser = in.readDouble();
	}

	/**
	 * Android finds this static CREATOR by name to rebuild a Task from a Parcel, as when one
	 * arrives in an Intent extra.
	 */
	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		public Task createFromParcel(Parcel source) {
			return new Task(source);
		}

		public Task[] newArray(int size) {
			return new Task[size];
		}
	};
}
