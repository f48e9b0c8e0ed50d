/*
 * Base of certification requests: each subclass fixes the type in its constructor and implements
 * toArray, which turns the request into POST fields for sending.
 */
package com.belmemex.paoke.entities;

/**
 * A certification request of one user: type 1 identity, 2 school, 3 work, 4 organization.
 */
public abstract class Certification {
	private int userID;
	private int type;

	/**
	 * Subclasses pass their own type, as SchoolCertificataion passes 2.
	 */
	public Certification(int userID, int type) {
		this.userID = userID;
		this.type = type;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** the POST fields, alternating key and value entries */
	public abstract String[] toArray();
}
