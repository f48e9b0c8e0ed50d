/*
 * A school certification request. Both constructors fix type 2, and toArray sends uid, type,
 * school name and picture as POST fields.
 */
package com.belmemex.paoke.entities;

/**
 * 学校认证
 */
public class SchoolCertificataion extends Certification {
	private String schoolName;
	private String auth_cer_pic1;

	/**
	 * Leaves schoolName and auth_cer_pic1 null, so toArray carries null values until the setters
	 * fill them.
	 */
	public SchoolCertificataion(int userID) {
		super(userID, 2);
	}

	public SchoolCertificataion(int userID, String schoolName, String pic) {
		super(userID, 2);
		this.schoolName = schoolName;
		this.auth_cer_pic1 = pic;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getAuth_cer_pic1() {
		return auth_cer_pic1;
	}

	public void setAuth_cer_pic1(String auth_cer_pic1) {
		this.auth_cer_pic1 = auth_cer_pic1;
	}

	@Override
	public String[] toArray() {
		// Keys and values alternate. For user 5 the array starts "uid", "5", "type", "2", then the
		// name and picture pairs.
		return new String[]{"uid", String.valueOf(getUserID()), "type", String.valueOf(getType()), "name", schoolName, "auth_cer_pic1", auth_cer_pic1};
	}
}
