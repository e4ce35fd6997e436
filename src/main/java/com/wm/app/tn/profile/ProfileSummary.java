/*
 * Plain mutable holder. A new instance has a null status and deleted set to false until its
 * setters are called.
 */
package com.wm.app.tn.profile;

/**
 * A partner's status and deleted flag.
 */
public class ProfileSummary {

	private String status;
	private boolean deleted;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
