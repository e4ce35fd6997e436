package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the connections of the profile store to the JDBC URL in the
 * system property tn.db.url; work on a connection is committed at its release.
 */
public class Datastore {

	public static Connection getConnection() throws SQLException {
		Connection conn = DriverManager.getConnection(System.getProperty("tn.db.url"),
				System.getProperty("tn.db.user"), System.getProperty("tn.db.password"));
		// With auto-commit off, a method's statements commit together at release or roll back
		// together on error.
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Roll back the work on the connection after an error.
	 * @return the connection, to be released
	 */
	public static Connection handleSQLException(Connection conn, SQLException sqlex)
	throws SQLException {
		// Null when getConnection itself failed.
		if (conn != null) {
			conn.rollback();
		}
		return conn;
	}

	/**
	 * Commit the work on the connection and close it.
	 * @param conn can be null
	 */
	public static void releaseConnection(Connection conn) throws SQLException {
		if (conn != null) {
			// Close runs even if commit throws; the commit's exception still propagates.
			try {
				conn.commit();
			} finally {
				conn.close();
			}
		}
	}
}
