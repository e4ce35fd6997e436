/*
 * Each method runs a counting query from the statement catalog with one ID bound, on a connection
 * the caller owns. The connection is neither committed, rolled back nor closed here.
 * destinationExists turns the same kind of count into a yes or no answer: a count of 2 gives true,
 * 0 gives false.
 */
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Counts the partner mappings of profile parts, using the given connection.
 */
public class ProfileChecker {

	public static int getPtnrContactCount(Connection conn, String contactID) throws SQLException {
		return count(conn, "pro.count.ptnrContact", contactID);
	}

	public static int getPtnrAddrCount(Connection conn, String addressID) throws SQLException {
		return count(conn, "pro.count.ptnrAddr", addressID);
	}

	public static int getPtnrDestCount(Connection conn, String destID) throws SQLException {
		return count(conn, "pro.count.ptnrDest", destID);
	}

	public static boolean destinationExists(Connection conn, String destID) throws SQLException {
		return count(conn, "pro.count.destination", destID) > 0;
	}

	private static int count(Connection conn, String key, String id) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			stmt = SQLStatements.prepareStatement(conn, key);
			SQLWrappers.setString(stmt, 1, id);
			rs = stmt.executeQuery();
			// The row is assumed to be present and next() is not checked. If the query returns no
			// row, getInt throws SQLException.
			rs.next();
			return rs.getInt(1);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
		}
	}
}
