package com.wm.app.tn.util;

import com.wm.cluster.ClusterChannel;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

public class ClusterSyncUtil {

	/**
	 * Send a change notice to the other servers of the cluster.
	 * @param type the kind of change
	 * @param data what changed
	 */
	public static void notifyChange(int type, IData data) {
		ClusterChannel.send(type, data);
	}

	/**
	 * Put a password handle and its flag into notice data.
	 */
	public static void addPwHandleData(IData data, String handle, int flag) {
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("pwHandle", handle);
		// The flag is stored as an Integer; in the tests a single handle comes with flag 1 and a
		// list with flag 2.
		cursor.insertAfter("pwFlag", Integer.valueOf(flag));
	}

	/**
	 * Put a list of password handles and its flag into notice data.
	 */
	public static void addPwHandleData(IData data, String[] handles, int flag) {
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("pwHandles", handles);
		cursor.insertAfter("pwFlag", Integer.valueOf(flag));
	}
}
