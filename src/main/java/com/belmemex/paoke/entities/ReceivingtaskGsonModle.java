/*
 * Adds code to the inherited task fields, so one Gson element type can parse both the task rows
 * and the status record that ends the list. Task rows leave code null, and the status record
 * leaves the task fields at their defaults.
 */
package com.belmemex.paoke.entities;

/**
 * A row of my received tasks (GsonReceivingtask): a task record; the list's last element is the
 * status record with only code set.
 */
public class ReceivingtaskGsonModle extends RecipientMessage {
	private String code;// the status record that ends a list carries only this, e.g. "10000"

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
