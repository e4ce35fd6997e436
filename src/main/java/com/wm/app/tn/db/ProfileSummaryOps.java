/*
 * Reads one partner's status and deleted flag on a connection of its own, returning null when the
 * query finds no row. On failure the work is rolled back and the exception rethrown. The finally
 * block closes the result set and statement and then releases the connection, which commits.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.profile.ProfileSummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ProfileSummaryOps {

	/**
	 * Reads a partner's summary from the store.
	 * @param partnerID
	 * @return the summary, or null if there is no such partner
	 */
	public static ProfileSummary getProfileSummary(String partnerID) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProfileSummary summary = null;
		try{
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, "pro.select.summary");
			SQLWrappers.setString(stmt, 1, partnerID);
			rs = stmt.executeQuery();
			// Only the first row is read. Column 1 is taken as the status and column 2 as the
			// deleted flag.
			if (rs.next()) {
				summary = new ProfileSummary();
				summary.setStatus(rs.getString(1));
				summary.setDeleted(rs.getBoolean(2));
			}
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		return summary;
	}
}
