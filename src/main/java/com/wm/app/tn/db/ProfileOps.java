package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProfileOps {

	/**
	 * Returns the IDs of the partners mapped to a destination.
	 * @param destID
	 * @return the partner IDs
	 */
	public static List<String> getPtnrsOfDest(String destID) throws SQLException {
		return selectIDs("pro.select.ptnrsOfDest", destID);
	}

	/**
	 * Runs the query kept under key for one ID on its own connection.
	 * @return the first column of each row
	 */
	static List<String> selectIDs(String key, String id) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// No rows give an empty list, never null.
		List<String> ids = new ArrayList<String>();
		try{
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, key);
			SQLWrappers.setString(stmt, 1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (SQLException sqlex){
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		// Returned only after release, so a failed commit or close throws instead.
		return ids;
	}
}
