// Stand-in for the host server's password store, kept in memory.
package com.wm.passman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PasswordStore {

	private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

	public static void store(String handle, String password) {
		passwords.put(handle, password);
	}

	/** @return true if a password was stored under the handle */
	public static boolean remove(String handle) throws PasswordManagerException {
		return passwords.remove(handle) != null;
	}
}
