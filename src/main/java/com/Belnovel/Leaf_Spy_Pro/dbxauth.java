/*
 * Single-screen activity. onCreate builds the process-wide BA once and a BA for each instance, and
 * wraps a fresh FrameLayout as the B4A activity. It then raises Activity_Create, whose sub loads
 * the "oauth" layout into that layout.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.BA;

/** Activity that shows the "oauth" layout. */
public class dbxauth extends android.app.Activity {
	public static dbxauth mostCurrent;
	public static BA processBA;
	public BA activityBA;

	public static Class<?> getObject() {
		return dbxauth.class;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// Created only for the first instance in the process; later instances share it.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.dbxauth");
			processBA.loadHtSubs(this.getClass());
		}
		activityBA = new BA(this, null, processBA, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.dbxauth");
		_activity = new anywheresoftware.b4a.objects.ActivityWrapper();
		android.widget.FrameLayout content = new android.widget.FrameLayout(this);
		setContentView(content);
		_activity.setObject(content);
		BA.LogInfo("** Activity (dbxauth) Create **");
		// The last argument is always true, so every instance loads the layout as a first create.
		processBA.raiseEvent2(null, true, "activity_create", false, true);
	}

public anywheresoftware.b4a.objects.ActivityWrapper _activity = null;

public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("oauth",mostCurrent.activityBA);
return "";
}
}
