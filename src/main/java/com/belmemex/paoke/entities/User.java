/*
 * A Serializable record of one user as the app knows it: identity, profile, wallet and login
 * state, social flags and task counters. Identity is the userId alone, since equals and hashCode
 * both use it, so two copies loaded at different times match in lists and hash maps whatever their
 * other fields hold. The -1 start values in phone and spare_money mark data not yet known, which
 * the default 0 could not show.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户. Two users are equal when their ids are.
 */
public class User implements Serializable {
	/**
	 * ChatActivity reads a User back from an intent extra through Java serialization, so every
	 * field type here has to serialize too.
	 */
	private static final long serialVersionUID = 1L;
	private int userId;// uid
	private long phone = -1;// -1 when unknown
	private String password;// MD5 of the login password
	private String userName;// nickname
	private String realName;
	private String userIcon;// URL of the header image
	private int sex;// 0 not set, 1 man, 2 woman
	private int age;
	private String birthday;
	private int grade;
	private int integral;
	private double spare_money = -1;// balance in fen; -1 = not loaded yet
	private int state;// 1 logged out, 2 logged in
	private Latlng location;
	private long loginTime;// ms
	private String regIp;
	private String loginIp;
	private boolean isAccount;// the wallet account is opened (pay password set)
	private boolean isUserInfo;// the profile is completed
	private boolean threeIS;// logged in through QQ or Weibo
	private boolean threeIsPhone;// the third-party account has a phone bound
	private boolean connectService;// logged in to the chat service in this run
	private boolean userAuth;// has a passed certification
	private boolean friend;// a friend of the current user
	private ArrayList<User> visitor;// recent visitors of the profile
	private int receiveTaskNum;
	private int sendTaskNum;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getPhone() {
		return phone;
	}

	public void setPhone(long phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Only sex 1 counts; 0 (not set) and 2 both give false.
	 */
	public boolean isMan() {
		return sex == 1;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Latlng getLocation() {
		return location;
	}

	public void setLocation(Latlng location) {
		this.location = location;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public String getRegIp() {
		return regIp;
	}

	public void setRegIp(String regIp) {
		this.regIp = regIp;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public boolean isAccount() {
		return isAccount;
	}

	/**
	 * The setter carries the Is prefix while the getter is isAccount; both read and write the same
	 * field.
	 */
	public void setIsAccount(boolean isAccount) {
		this.isAccount = isAccount;
	}

	public boolean isUserInfo() {
		return isUserInfo;
	}

	public void setIsUserInfo(boolean isUserInfo) {
		this.isUserInfo = isUserInfo;
	}

	public boolean getThreeIS() {
		return threeIS;
	}

	public void setThreeIS(boolean threeIS) {
		this.threeIS = threeIS;
	}

	public boolean getThreeIsPhone() {
		return threeIsPhone;
	}

	public void setThreeIsPhone(boolean threeIsPhone) {
		this.threeIsPhone = threeIsPhone;
	}

	public boolean getConnectService() {
		return connectService;
	}

	public void setConnectService(boolean connectService) {
		this.connectService = connectService;
	}

	public boolean isUserAuth() {
		return userAuth;
	}

	public void setUserAuth(boolean userAuth) {
		this.userAuth = userAuth;
	}

	/**
	 * Gives the same value as isUserAuth; no separate field or setter stands behind it.
	 */
	public boolean isUserIsAuthed() {
		return userAuth;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	/**
	 * Returned as stored, so it is null until setVisitor is called, unlike TextAndImgNews.getImgs,
	 * which creates its list.
	 */
	public ArrayList<User> getVisitor() {
		return visitor;
	}

	public void setVisitor(ArrayList<User> visitor) {
		this.visitor = visitor;
	}

	public int getReceiveTaskNum() {
		return receiveTaskNum;
	}

	public void setReceiveTaskNum(int receiveTaskNum) {
		this.receiveTaskNum = receiveTaskNum;
	}

	public int getSendTaskNum() {
		return sendTaskNum;
	}

	public void setSendTaskNum(int sendTaskNum) {
		this.sendTaskNum = sendTaskNum;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, matching equals, so equal users always have equal hashes.
		return userId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The class must match exactly, so a subclass instance never equals a plain User even with
		// the same id.
		if (obj == null || getClass() != obj.getClass())
			return false;
		// Only ids are compared; for example, two Users with id 7 but different names are equal.
		return userId == ((User) obj).userId;
	}

	@Override
	public String toString() {
		// Prints only id, name and state, so the nested location and visitor list are not walked.
		return "User [userId=" + userId + ", userName=" + userName + ", state=" + state + "]";
	}
}
