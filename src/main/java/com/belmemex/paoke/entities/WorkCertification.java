/*
 * Holds a work certification (company name, job and one picture) on top of the user id and type
 * kept by Certification. toArray flattens these into alternating key/value strings for a request.
 */
package com.belmemex.paoke.entities;

/**
 * 
 * 工作认证
 *
 */
public class WorkCertification extends Certification {
	private String companName;
	private String job;
	private String auth_cer_pic1;
	
	/**
	 * Sets type 3 and leaves the other fields null until set.
	 */
	public WorkCertification(int userID) {
		super(userID, 3);
	}

	public String getCompanName() {
		return companName;
	}

	public void setCompanName(String companName) {
		this.companName = companName;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	
	public WorkCertification(int userID,String companName, String job, String pic) {
		super(userID,3); 
		this.companName = companName;
		this.job = job;
		this.auth_cer_pic1=pic;
	}

	
	/**
	 * The company name goes under "name" and the job under "note"; null fields stay null in the
	 * array.
	 */
	@Override
	public String[] toArray() {
		return new String[]{ "uid", String.valueOf(getUserID()), "name", companName, "type", String.valueOf(getType()),
	            "note", job,"auth_cer_pic1",auth_cer_pic1};
	}

	 /**
	  * Unlike the other constructors, takes the type from the caller instead of fixing it at 3.
	  */
	 public WorkCertification(int userID,int type, String companName, String job, String auth_cer_pic1) { 
	        super(userID, type); 
	        this.companName = companName; 
	        this.job = job; 
	        this.auth_cer_pic1 = auth_cer_pic1;
	}

	public String getAuth_cer_pic1() {
		return auth_cer_pic1;
	}

	public void setAuth_cer_pic1(String auth_cer_pic1) {
		this.auth_cer_pic1 = auth_cer_pic1;
	}
	
}
