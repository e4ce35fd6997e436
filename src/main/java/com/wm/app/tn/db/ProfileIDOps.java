package com.wm.app.tn.db;

import java.sql.SQLException;
import java.util.List;

public class ProfileIDOps {

	/**
	 * Returns the internal ID of the partner that owns a partner ID row.
	 * @param partnerIDID
	 * @return the partner ID, or null if there is no such row
	 */
	public static String getInternalIDByPartnerIDID(String partnerIDID) throws SQLException {
		List<String> ids = ProfileOps.selectIDs("pro.select.internalID", partnerIDID);
		// With several rows only the first is returned; no rows give null.
		return ids.isEmpty() ? null : ids.get(0);
	}
}
