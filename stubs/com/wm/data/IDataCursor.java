// Stand-in for the host server's cursor over a data record.
package com.wm.data;

public interface IDataCursor {

	/** Insert a key and value after the cursor's place and move onto it. */
	void insertAfter(String key, Object value);
}
