/*
 * Checked failure of a profile store operation that carries only a message.
 */
package com.wm.app.tn.profile;

public class ProfileStoreException extends Exception {

	public ProfileStoreException(String message) {
		super(message);
	}
}
