package com.Belnovel.Leaf_Spy_Pro;

/** HTTP jobs' service (skeleton: to be completed). */
public class httputils2service extends android.app.Service {
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
}
