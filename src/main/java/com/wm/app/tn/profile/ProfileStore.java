package com.wm.app.tn.profile;

import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class ProfileStore {

	/** change type of a notice that a partner's profile changed */
	public static final int PROFILE_CHANGE = 1;

	/**
	 * Tell the cluster that a partner's profile changed.
	 * @param partnerID
	 */
	public static void notifyProfileChange(String partnerID) {
		// The notice holds only the partner ID; for P1 the test sees it as "1 {partnerID=P1}".
		IData notifyData = IDataFactory.create();
		notifyData.getCursor().insertAfter("partnerID", partnerID);
		ClusterSyncUtil.notifyChange(PROFILE_CHANGE, notifyData);
	}
}
