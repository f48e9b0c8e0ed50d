/*
 * Gson fills these fields from one task JSON object by field name, so the underscore names must
 * stay as they are; the publisher and runner are nested PersonaldataGsonModle objects. It makes no
 * checks, and keys absent from the JSON leave 0, false or null. ReceivingtaskGsonModle and
 * SendtaskGsonModle extend it to add the status record's code.
 */
package com.belmemex.paoke.entities;

import java.util.ArrayList;

/**
 * 任务信息: one task record as the server sends it (GsonRecipientMessage parses it), with its
 * publisher and its runner. The field names are the JSON names.
 */
public class RecipientMessage {
	/**
	 * The same number that Task keeps in taskId, which Task uses for equality.
	 */
	private int task_num;// the task's id
	private String indent;// order number
	private String title;
	private String text;
	/**
	 * Same unit as Task's money field: 1250 stands for 12.50. A long holds whole fen only.
	 */
	private long money;// reward in fen
	private int state;// as Task.getTaskState
	/**
	 * The three times are seconds and need multiplying by 1000 for millisecond APIs, so
	 * 1,500,000,000 becomes 1,500,000,000,000.
	 */
	private long tasktime;// seconds: the time the task is set for
	private long createtime;// seconds
	/**
	 * Stays 0 when the JSON has no donetime key.
	 */
	private long donetime;// seconds
	/**
	 * lat and lng stay 0 when absent, indistinguishable from the point 0,0.
	 */
	private double lat;
	private double lng;
	private String city;
	private String start;// start address
	private String destination;
	private String phone;// contact phone
	/**
	 * Null rather than empty when the JSON lacks imgs. Task.setImgs accepts null and keeps at most
	 * the first four URLs.
	 */
	private ArrayList<String> imgs;// image URLs
	private boolean iscomment;// the publisher has rated it
	private boolean repeat;
	private double distance;// metres from the asking user
	private PersonaldataGsonModle user;// publisher
	private PersonaldataGsonModle receiver;// runner, null before one grabs it

	public int getTask_num() {
		return task_num;
	}

	public void setTask_num(int task_num) {
		this.task_num = task_num;
	}

	public String getIndent() {
		return indent;
	}

	public void setIndent(String indent) {
		this.indent = indent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTasktime() {
		return tasktime;
	}

	public void setTasktime(long tasktime) {
		this.tasktime = tasktime;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getDonetime() {
		return donetime;
	}

	public void setDonetime(long donetime) {
		this.donetime = donetime;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	public boolean isIscomment() {
		return iscomment;
	}

	public void setIscomment(boolean iscomment) {
		this.iscomment = iscomment;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public PersonaldataGsonModle getUser() {
		return user;
	}

	public void setUser(PersonaldataGsonModle user) {
		this.user = user;
	}

	public PersonaldataGsonModle getReceiver() {
		return receiver;
	}

	public void setReceiver(PersonaldataGsonModle receiver) {
		this.receiver = receiver;
	}
}
