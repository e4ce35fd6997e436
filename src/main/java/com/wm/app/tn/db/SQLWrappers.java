/*
 * Each setter binds one parameter at a 1-based index. The two string setters differ only in the
 * SQL type they give a null, and close does nothing for a null result set.
 */
package com.wm.app.tn.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Binds statement parameters, a null string as SQL NULL.
 */
public class SQLWrappers {

	public static void setString(PreparedStatement stmt, int index, String value)
	throws SQLException {
		if (value == null) {
			stmt.setNull(index, Types.VARCHAR);
		} else {
			stmt.setString(index, value);
		}
	}

	/**
	 * Same as setString except that a null is bound as Types.CHAR, for CHAR columns.
	 */
	public static void setCharString(PreparedStatement stmt, int index, String value)
	throws SQLException {
		if (value == null) {
			stmt.setNull(index, Types.CHAR);
		} else {
			stmt.setString(index, value);
		}
	}

	public static void setBoolean(PreparedStatement stmt, int index, boolean value)
	throws SQLException {
		stmt.setBoolean(index, value);
	}

	/**
	 * @param rs can be null
	 */
	public static void close(ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
		}
	}
}
