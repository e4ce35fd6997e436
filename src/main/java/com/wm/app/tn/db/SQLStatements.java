/*
 * Loads the SQL catalog once, when the class initializes. It prepares statements by key on the
 * caller's connection, and releaseStatement closes them, skipping null.
 */
package com.wm.app.tn.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Prepares the SQL kept by key in SQLStatements.properties beside this class.
 */
public class SQLStatements {

	private static final Properties statements = new Properties();

	static {
		// If the resource is absent, getResourceAsStream gives null and load throws
		// NullPointerException, so class initialization fails. A read error is rethrown unchecked,
		// with the same result.
		try (InputStream in = SQLStatements.class.getResourceAsStream("SQLStatements.properties")) {
			statements.load(in);
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	public static PreparedStatement prepareStatement(Connection conn, String key)
	throws SQLException {
		String sql = statements.getProperty(key);
		// An unknown key fails as an SQLException, so callers handle it with their usual rollback
		// and release steps, like any other database error.
		if (sql == null) {
			throw new SQLException("No SQL statement under key " + key);
		}
		return conn.prepareStatement(sql);
	}

	/**
	 * @param stmt can be null
	 */
	public static void releaseStatement(PreparedStatement stmt) throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
	}
}
