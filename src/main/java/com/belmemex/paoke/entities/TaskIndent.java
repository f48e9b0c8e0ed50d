/*
 * Holds the order number the server gave a published task, together with the task's number and the
 * user who published it, as a Serializable holder that has only getters and setters and no checks
 * on the values.
 */
package com.belmemex.paoke.entities;

import java.io.Serializable;

/**
 * 任务订单: the order number (indent) the server gave a published task, with the task's id and
 * its publisher. Pushes about the runners notified of a task carry the indent number.
 */
public class TaskIndent implements Serializable {
	private static final long serialVersionUID = 1L;
	private int taskNum;
	private String indentNum;
	private User user;

	public int getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public String getIndentNum() {
		return indentNum;
	}

	public void setIndentNum(String indentNum) {
		this.indentNum = indentNum;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Leaves out user, so printing an indent never walks into the User's own toString.
		return "TaskIndent [taskNum=" + taskNum + ", indentNum=" + indentNum + "]";
	}
}
