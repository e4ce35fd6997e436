package com.wm.app.tn.util;

import com.wm.passman.PasswordManagerException;
import com.wm.passman.PasswordStore;

public class PasswordHelper {

	private static final String PROFILE_DESTINATION_PREFIX = "tn.profile.destination.";

	/**
	 * @param destID
	 * @return the handle under which the password of the destination is stored
	 */
	public static String createProfileDestinationHandle(String destID) {
		// For destination D1 the handle is "tn.profile.destination.D1"; a null ID gives
		// "tn.profile.destination.null".
		return PROFILE_DESTINATION_PREFIX + destID;
	}

	/**
	 * Remove the password stored under a handle.
	 * @param handle
	 * @return true if a password was stored
	 */
	public static boolean removePassword(String handle) throws PasswordManagerException {
		return PasswordStore.remove(handle);
	}
}
