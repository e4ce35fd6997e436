/*
 * Removes a partner's DLS association rows in a transaction of its own, using the SQL kept under
 * dls.del.partner. On an SQLException the work is rolled back and the exception rethrown. The
 * finally block closes the statement and releases the connection, and that release is the step
 * that commits.
 */
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DLSOperations {

	/**
	 * Delete the DLS association rows of a partner.
	 * @param partnerID
	 */
	public static void deletePartnerAssociationWithDLS(String partnerID) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try{
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, "dls.del.partner");
			SQLWrappers.setString(stmt, 1, partnerID);
			stmt.executeUpdate();
		} catch (SQLException sqlex){
			// The rollback happens here, before the finally block, so the commit done at release
			// has nothing left to apply.
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
