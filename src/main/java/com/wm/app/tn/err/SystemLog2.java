package com.wm.app.tn.err;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Formats the numbered messages of the catalog messages.properties beside this class.
 */
public class SystemLog2 {

	private static final Properties messages = new Properties();

	static {
		try (InputStream in = SystemLog2.class.getResourceAsStream("messages.properties")) {
			messages.load(in);
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	/**
	 * @param facility the message group
	 * @param number the message number in the group
	 * @param args filled into the message's {0}, {1}...
	 * @return the message text
	 */
	public static String clientFormat(int facility, int number, Object... args) {
		// The key is the facility and number joined by a dot: facility 2, number 15 gives "2.15".
		// MessageFormat treats a single quote as an escape, so messages need '' for one.
		return MessageFormat.format(messages.getProperty(facility + "." + number), args);
	}
}
