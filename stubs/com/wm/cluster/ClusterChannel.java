// Stand-in for the host server's channel to the other servers of its cluster:
// keeps each notice it is sent and prints it on one line.
package com.wm.cluster;

import com.wm.data.IData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClusterChannel {

	/** each notice sent, as "type data" */
	public static final List<String> SENT = new CopyOnWriteArrayList<String>();

	public static void send(int type, IData data) {
		String notice = type + " " + data;
		SENT.add(notice);
		System.out.println("cluster notice: " + notice);
	}
}
