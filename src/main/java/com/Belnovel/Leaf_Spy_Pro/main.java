/*
 * Entry activity, and holder of the state the whole process shares. onCreate sets up the B4A
 * contexts and defers Activity_Create until the starter service is created.
 * initializeProcessGlobals sets every module's statics once per process. _activity_create then
 * loads layout "1" and starts the scanner service. The host tests also read and set these static
 * fields directly, so the defaults below are what a fresh process sees.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Main activity. It starts the starter service first and loads its layout once the starter is
 * created, so the process globals are set up by then. It holds the static state that the other
 * modules share.
 */
public class main extends android.app.Activity {
	public static main mostCurrent;
	public static BA processBA;
	public BA activityBA;
	/**
	 * Set by initializeProcessGlobals on its first run; AndroidHost waits for it before applying a
	 * test's settings and clears it in reset.
	 */
	public static boolean processGlobalsRun = false;
	/**
	 * True only until the process's first Activity_Create; AndroidHost.reset sets it back.
	 */
	public static boolean isFirst = true;

	public static Class<?> getObject() {
		return main.class;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// One process BA per process, reused by later main instances; each instance gets its own
		// activityBA below.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.main");
			processBA.loadHtSubs(this.getClass());
		}
		activityBA = new BA(this, null, processBA, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.main");
		_activity = new anywheresoftware.b4a.objects.ActivityWrapper();
		android.widget.FrameLayout content = new android.widget.FrameLayout(this);
		setContentView(content);
		_activity.setObject(content);
		// The starter service is created before the layout is loaded.
		if (starter.processBA == null) {
			// Until starter exists, Activity_Create is held back for StarterHelper to run once the
			// starter is created. Under Robolectric that happens when AndroidHost.idle runs the
			// queued start.
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
					afterFirstLayout();
				}
			});
			startService(new android.content.Intent(this, starter.class));
		} else {
			afterFirstLayout();
		}
	}

	private void afterFirstLayout() {
		// If a newer main was created while this one waited, only the newer one raises
		// Activity_Create.
		if (this != mostCurrent)
			return;
		processBA.setActivityPaused(false);
		BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
		processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared after the first raise, so a later main instance gets false.
		isFirst = false;
	}

	public static void initializeProcessGlobals() {
		if (main.processGlobalsRun == false) {
			// The flag is set before the calls, so a re-entrant call does nothing and a failed run
			// is not retried.
			main.processGlobalsRun = true;
			try {
				main._process_globals();
				starter._process_globals();
				charts._process_globals();
				scanner._process_globals();
			} catch (Exception e) {
				// A failure in one module's globals is rethrown unchecked and leaves the modules
				// after it without their globals.
				throw new RuntimeException(e);
			}
		}
	}

	/** The bytes as UTF-8 text; the second argument is not used. */
	public static String decodeString(byte[] data, int key) {
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.ActivityWrapper _activity = null;
public com.Belnovel.Leaf_Spy_Pro.scanner _scanner = null;
public static boolean _use_btle = false;
public static boolean _simulationmode = false;
public static boolean _bleready = false;
public static boolean _ignoredata = false;
public static boolean _servicestarted = false;
public static boolean _btle_running = false;
public static boolean _scanning_btle = false;
public static boolean _using_btle = false;
public static boolean _logenabled = false;
public static boolean _savelog = false;
public static boolean _logtofile = false;
public static boolean _logtobuffer = false;
public static boolean _logappend = false;
public static boolean _errlogenabled = false;
public static boolean _errlogready = false;
public static boolean _errlogpending = false;
public static String _devicename = "";
public static String _btle_macadr = "";
public static String _btle_txtstate = "";
public static String _currentservice = "";
public static String _notifycharacteristic = "";
public static String _writecharacteristic = "";
public static String _wifi_ssid = "";
public static String _logdirectory = "";
public static String _logfilename = "";
public static String _errlogdir = "";
public static String _errlogfile = "";
public static String _allcellsok_ = "";
public static String _badcells_ = "";
public static int _btle_currentstate = 0;
public static int _currentproperties = 0;
public static int _scancode = 0;
public static int _modelyear = 0;
public static int _variant = 0;
public static int _loglinecount = 0;
public static int _errorcount = 0;
public static int _errornumber = 0;
public static anywheresoftware.b4a.keywords.StringBuilderWrapper _btle_sb = null;
public static anywheresoftware.b4a.keywords.StringBuilderWrapper _logbuffer = null;

public static String  _process_globals() throws Exception{
// Defaults for a fresh process. Anything set before this runs is overwritten, which is why
// AndroidHost applies test settings only afterwards.
_use_btle = anywheresoftware.b4a.keywords.Common.True;
_simulationmode = anywheresoftware.b4a.keywords.Common.False;
_logenabled = anywheresoftware.b4a.keywords.Common.False;
_savelog = anywheresoftware.b4a.keywords.Common.False;
_logtofile = anywheresoftware.b4a.keywords.Common.False;
_logtobuffer = anywheresoftware.b4a.keywords.Common.False;
_logappend = anywheresoftware.b4a.keywords.Common.False;
_errlogenabled = anywheresoftware.b4a.keywords.Common.False;
_errlogready = anywheresoftware.b4a.keywords.Common.False;
_errlogpending = anywheresoftware.b4a.keywords.Common.False;
// Both logs go to the app's internal files directory, where StartApp and CloudExample read them
// back.
_logdirectory = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
_logfilename = "LogData.txt";
_errlogdir = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
_errlogfile = "ErrData.txt";
_allcellsok_ = "All cells OK";
_badcells_ = "Bad cells";
_btle_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_logbuffer = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("1",mostCurrent.activityBA);
// getObject is static, so this call goes by the field's type and works even while _scanner is
// null. StartService only records the intent, which AndroidHost later creates and starts.
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._scanner.getObject()));
return "";
}
}
