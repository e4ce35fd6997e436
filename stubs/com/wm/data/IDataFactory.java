// Stand-in for the host server's factory of data records.
package com.wm.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IDataFactory {

	public static IData create() {
		return new Record();
	}

	private static class Record implements IData {

		private final List<Object[]> entries = new ArrayList<Object[]>();

		public IDataCursor getCursor() {
			return new IDataCursor() {
				private int place = -1;

				public void insertAfter(String key, Object value) {
					entries.add(++place, new Object[] {key, value});
				}
			};
		}

		/** the record as {key=value, ...}, arrays with their elements */
		public String toString() {
			StringBuilder text = new StringBuilder("{");
			for (Object[] entry : entries) {
				Object value = entry[1] instanceof Object[] ? Arrays.toString((Object[]) entry[1]) : entry[1];
				text.append(text.length() > 1 ? ", " : "").append(entry[0]).append('=').append(value);
			}
			return text.append('}').toString();
		}
	}
}
