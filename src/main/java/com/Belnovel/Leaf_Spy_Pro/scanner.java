/*
 * Runs as an Android service that opens the adapter conversation and follows its replies. On start
 * it sends one "ATZ" reset, either into the asyncsteamstext channel in simulation mode or as a
 * UTF-8 write over starter's BLE manager. It then counts and inspects each reply line handed to
 * _astreamt_newtext. The static fields are the shared state other modules read: _cmdready drops
 * when a command goes out and rises on a lone ">". _astreamt stays null until _process_globals
 * creates it, so that must run before _service_start in simulation mode.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Scanner service. It sends the adapter its commands and receives the adapter's reply lines as
 * AstreamT_NewText, from the text channel in simulation mode or from starter over BLE.
 */
public class scanner extends  android.app.Service{
    static scanner mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
		return scanner.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // processBA is static and built once per process; a later create of the service reuses it
        // and only replaces the ServiceHelper and the service reference.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.scanner");
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (scanner) Create ***");
        processBA.raiseEvent(null, "service_create");
    }
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy onStart entry point is routed into onStartCommand, so either path raises
		// service_start once.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
    	BA.LogInfo("** Service (scanner) Start **");
        anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
        processBA.raiseEvent(null, "service_start", iw);
		// START_NOT_STICKY means the system does not recreate the service on its own after killing
		// it; a new start intent is needed.
		return android.app.Service.START_NOT_STICKY;
    }
	@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (scanner) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
	}
    @Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is refused; the service is only ever started.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;

public static boolean _cmdready = false;
public static boolean _autopoweroff = false;
public static String _elm_version = "";
public static String _vt_version = "";
public static int _bytecount = 0;
public static int _successcount = 0;
public static int _totalcount = 0;
public static int _promptcount = 0;
/**
 * Raised by one for every line passed to _astreamt_newtext and used as the "Line n" number in the
 * log.
 */
public static int _linecount = 0;
public static int _scancount = 0;
public static int _scanindex = 0;
public static com.Belnovel.Leaf_Spy_Pro.asyncsteamstext _astreamt = null;

/**
 * Resets all shared state and creates a new, uninitialised text channel.
 */
public static String  _process_globals() throws Exception{
_cmdready = anywheresoftware.b4a.keywords.Common.False;
_autopoweroff = anywheresoftware.b4a.keywords.Common.False;
_elm_version = "";
_vt_version = "";
_bytecount = 0;
_successcount = 0;
_totalcount = 0;
_promptcount = 0;
_linecount = 0;
_scancount = 0;
_scanindex = 0;
_astreamt = new com.Belnovel.Leaf_Spy_Pro.asyncsteamstext();
return "";
}
/**
 * If neither simulation mode nor BLE is ready, nothing is sent and _cmdready keeps whatever value
 * it had.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
if (main._simulationmode /*boolean*/ ) { 
// The simulator answers in the adapter's place, so the channel has no streams.
_astreamt._initialize(processBA,(Object)(getObject()),"AstreamT",new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper(),new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper());
// _initialize resets logEnabled: the In/Out lines follow the app's log setting.
_astreamt.logEnabled = main._savelog /*boolean*/ ;
_astreamt._processcommand("ATZ");
 }else if (main._bleready /*boolean*/ ) { 
// Commands wait until the adapter's prompt comes back.
_cmdready = anywheresoftware.b4a.keywords.Common.False;
// Chr(13) appends a carriage return to the command, and the bytes go to the current service's
// write characteristic; no reply comes back from this call.
starter._blemanager /*anywheresoftware.b4a.objects.BleManager2*/ .WriteData(main._currentservice /*String*/ ,main._writecharacteristic /*String*/ ,("ATZ"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (13)))).getBytes("UTF8"));
 };
return "";
}
/**
 * A prompt with anything around it, such as "> ", does not set _cmdready, because the comparison
 * is exact.
 */
public static String  _astreamt_newtext(String _text) throws Exception{
_linecount = (int) (_linecount+1);
if (main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("6AstreamT","Line "+BA.NumberToString(_linecount)+": "+_text,0);};
// Each later banner line replaces the earlier one.
if (_text.startsWith("ELM327")) { 
_elm_version = _text;};
if ((_text).equals(">")) { 
_cmdready = anywheresoftware.b4a.keywords.Common.True;};
return "";
}
}
