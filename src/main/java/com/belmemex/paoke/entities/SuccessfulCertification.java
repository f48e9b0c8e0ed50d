/*
 * Gson fills these fields from one certification record by their JSON names, so the underscore
 * names must stay unchanged. One class serves all four types; which text fields the server fills
 * depends on auth_type, and the rest stay null.
 */
package com.belmemex.paoke.entities;

/**
 * 认证记录: a submitted certification as the server sends it (GsonChaxunCertificaion parses
 * it). The field names are the JSON names.
 */
public class SuccessfulCertification {
	private int auth_id;
	private int auth_type;// 1 identity, 2 school, 3 work, 4 organization
	private int auth_state;// 1 rejected, 2 pending, 3 passed
	private String auth_realname;// name, school, company or organization
	private String auth_cer_num;// ID card number
	private String auth_cer_remark;// city (identity) or job (work)
	/**
	 * Up to three picture URLs. A school request sends only auth_cer_pic1, as
	 * SchoolCertificataion.toArray shows, so pic2 and pic3 may stay null for it.
	 */
	private String auth_cer_pic1;
	private String auth_cer_pic2;
	private String auth_cer_pic3;
	private String auth_reason;// why it was rejected
	/**
	 * Multiply by 1000 for a millisecond API such as java.util.Date.
	 */
	private long auth_date;// seconds

	public int getAuth_id() {
		return auth_id;
	}

	public void setAuth_id(int auth_id) {
		this.auth_id = auth_id;
	}

	public int getAuth_type() {
		return auth_type;
	}

	public void setAuth_type(int auth_type) {
		this.auth_type = auth_type;
	}

	public int getAuth_state() {
		return auth_state;
	}

	public void setAuth_state(int auth_state) {
		this.auth_state = auth_state;
	}

	public String getAuth_realname() {
		return auth_realname;
	}

	public void setAuth_realname(String auth_realname) {
		this.auth_realname = auth_realname;
	}

	public String getAuth_cer_num() {
		return auth_cer_num;
	}

	public void setAuth_cer_num(String auth_cer_num) {
		this.auth_cer_num = auth_cer_num;
	}

	public String getAuth_cer_remark() {
		return auth_cer_remark;
	}

	public void setAuth_cer_remark(String auth_cer_remark) {
		this.auth_cer_remark = auth_cer_remark;
	}

	public String getAuth_cer_pic1() {
		return auth_cer_pic1;
	}

	public void setAuth_cer_pic1(String auth_cer_pic1) {
		this.auth_cer_pic1 = auth_cer_pic1;
	}

	public String getAuth_cer_pic2() {
		return auth_cer_pic2;
	}

	public void setAuth_cer_pic2(String auth_cer_pic2) {
		this.auth_cer_pic2 = auth_cer_pic2;
	}

	public String getAuth_cer_pic3() {
		return auth_cer_pic3;
	}

	public void setAuth_cer_pic3(String auth_cer_pic3) {
		this.auth_cer_pic3 = auth_cer_pic3;
	}

	public String getAuth_reason() {
		return auth_reason;
	}

	public void setAuth_reason(String auth_reason) {
		this.auth_reason = auth_reason;
	}

	public long getAuth_date() {
		return auth_date;
	}

	public void setAuth_date(long auth_date) {
		this.auth_date = auth_date;
	}
}
