/*
 * Gson matches JSON keys to these fields by field name, so renaming a field changes which key it
 * reads unless a SerializedName keeps the old key. The same class is nested for a task's publisher
 * and runner and for each visitor. Those objects carry only some of the keys, and the rest keep
 * the Java defaults: 0, false or null.
 */
package com.belmemex.paoke.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 个人资料: a user as the server sends it, the profile (GsonPersonaldata parses it) or a user
 * inside a task record. The field names are the JSON names; a task record's user says phone and
 * isauth.
 */
public class PersonaldataGsonModle {
	/**
	 * Stays 0 when the JSON has no uid key.
	 */
	private int uid;
	/**
	 * With alternate, Gson fills phonenum from either "phonenum" or "phone"; when writing JSON it
	 * uses only "phonenum". If both keys appear, the one read last wins.
	 */
	@SerializedName(value = "phonenum", alternate = "phone")
	private String phonenum;
	private String nickname;
	private String realname;
	private String headaddress;
	private int sex;// 0 not set, 1 man, 2 woman
	private int age;
	private String birthday;
	private int grade;
	private int integral;
	/**
	 * Dividing by 100 gives yuan, so 1250 becomes 12.50. Being a double, it also accepts a
	 * fractional JSON number without failing.
	 */
	private double spare_money;// balance in fen
	private String regip;
	private String lastloginip;
	/**
	 * A millisecond API such as java.util.Date needs this multiplied by 1000, so 1,000,000,000
	 * seconds become 1,000,000,000,000 ms. The same holds for lastlogindate.
	 */
	private long regdate;// seconds
	private long lastlogindate;// seconds
	private boolean isuserinfo;
	private boolean isaccount;
	/**
	 * Same mechanism as phonenum: the profile sends isuserauth, a task record sends isauth, and
	 * both land in this field.
	 */
	@SerializedName(value = "isuserauth", alternate = "isauth")
	private boolean isuserauth;// has a passed certification
	private boolean isphone;
	private String city;
	/**
	 * lat and lng stay 0 when absent, so a missing position cannot be told apart from the point
	 * 0,0.
	 */
	private double lat;
	private double lng;
	private int sendtasknum;
	private int receivetasknum;
	private boolean isfriend;// a friend of the asking user
	private double distance;// metres from the asking user
	/**
	 * Each visitor is parsed into this same class, so only the keys the server sends are filled. A
	 * missing visitor key leaves the list null, not empty.
	 */
	private ArrayList<PersonaldataGsonModle> visitor;// recent visitors: uid, nickname, headaddress, sex, age

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getHeadaddress() {
		return headaddress;
	}

	public void setHeadaddress(String headaddress) {
		this.headaddress = headaddress;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public double getSpare_money() {
		return spare_money;
	}

	public void setSpare_money(double spare_money) {
		this.spare_money = spare_money;
	}

	public String getRegip() {
		return regip;
	}

	public void setRegip(String regip) {
		this.regip = regip;
	}

	public String getLastloginip() {
		return lastloginip;
	}

	public void setLastloginip(String lastloginip) {
		this.lastloginip = lastloginip;
	}

	public long getRegdate() {
		return regdate;
	}

	public void setRegdate(long regdate) {
		this.regdate = regdate;
	}

	public long getLastlogindate() {
		return lastlogindate;
	}

	public void setLastlogindate(long lastlogindate) {
		this.lastlogindate = lastlogindate;
	}

	/**
	 * Gson reads and writes the fields directly, so these accessor names, with their doubled "is",
	 * have no effect on parsing.
	 */
	public boolean isIsuserinfo() {
		return isuserinfo;
	}

	public void setIsuserinfo(boolean isuserinfo) {
		this.isuserinfo = isuserinfo;
	}

	public boolean isIsaccount() {
		return isaccount;
	}

	public void setIsaccount(boolean isaccount) {
		this.isaccount = isaccount;
	}

	public boolean isIsuserauth() {
		return isuserauth;
	}

	public void setIsuserauth(boolean isuserauth) {
		this.isuserauth = isuserauth;
	}

	public boolean isIsphone() {
		return isphone;
	}

	public void setIsphone(boolean isphone) {
		this.isphone = isphone;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public int getSendtasknum() {
		return sendtasknum;
	}

	public void setSendtasknum(int sendtasknum) {
		this.sendtasknum = sendtasknum;
	}

	public int getReceivetasknum() {
		return receivetasknum;
	}

	public void setReceivetasknum(int receivetasknum) {
		this.receivetasknum = receivetasknum;
	}

	public boolean isIsfriend() {
		return isfriend;
	}

	public void setIsfriend(boolean isfriend) {
		this.isfriend = isfriend;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public ArrayList<PersonaldataGsonModle> getVisitor() {
		return visitor;
	}

	public void setVisitor(ArrayList<PersonaldataGsonModle> visitor) {
		this.visitor = visitor;
	}
}
