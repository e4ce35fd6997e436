// Stand-in for the host server's data record: keys and values in order, written through a cursor.
package com.wm.data;

public interface IData {

	IDataCursor getCursor();
}
