/*
 * Runs the Android starter service that owns the process-wide BA context and drives a Bluetooth LE
 * link to an adapter that exchanges line-based text with the scanner module. Creating the service
 * builds processBA once and raises service_create, which initializes the BleManager2 under the
 * BLmanager event prefix; service_start follows, and from then on the _blmanager_* handlers react
 * to the manager's events. A connection normally runs DeviceFound (name filter, stop scan,
 * connect), then Connected (pick a service and read it), then a first DataAvailable (find the
 * notify and write characteristics, enable notifications, start the scanner service). Later
 * DataAvailable calls feed the received bytes through _btle_newdata to the scanner as text lines,
 * while Disconnected and a power-on state change rescan or reconnect to the saved address. The
 * handlers share state through static fields here and through public fields of the main and
 * scanner modules, reached via mostCurrent.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends  android.app.Service{
	/**
	 * Receiver that forwards any broadcast it gets to the starter service, so the work is done in
	 * the service rather than in the short-lived receiver.
	 */
	public static class starter_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (starter) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, starter.class);
            // The broadcast is attached as an extra so the service side can recover it when it
            // handles the start.
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, true, BA.class);
        }

    }
    /**
     * Set on every onCreate; the static handlers below reach the other modules through this
     * reference.
     */
    static starter mostCurrent;
	/**
	 * Created only once per process, on the first onCreate, and reused by later service instances;
	 * every raiseEvent and LastException call in this file goes through it.
	 */
	public static BA processBA;
    private ServiceHelper _service;

    /**
     * Gives the class object to callers that start this service by reference.
     */
    public static Class<?> getObject() {
		return starter.class;
	}
	 
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // The guarded block initializes process-wide state, so a service that is recreated in the
        // same process skips it.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.starter");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Runs the main module's process-global initializer by reflection; any failure is
                // rethrown unchecked, which aborts service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Builds the name-to-method table that handleStart later searches for service_start.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // Rebuilt for each service instance, unlike processBA, and handed to handleStart for
        // intent handling.
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.Belnovel.Leaf_Spy_Pro.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        // Runs any start requests that onStartCommand deferred with addWaitForLayout.
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy callback is routed to onStartCommand with zero flags and startId, so both
		// entry points share one path.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// StarterHelper either runs the Runnable now and returns true, in which case the empty
    	// statement does nothing more, or returns false and the start is queued below.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
    		;
    	else {
    		// The deferred path raises service_create itself before handleStart, then removes its
    		// own wait entry.
    		ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
    			public void run() {
                    processBA.setActivityPaused(false);
                        BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
    		});
    	}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// With START_NOT_STICKY Android does not recreate the service after killing it unless new
		// start intents are pending.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        processBA.raiseEvent(null, "service_taskremoved");
        
    }
    /**
     * Passes the intent on only when the service_start sub was found and declares a parameter; the
     * _service_start in this file takes an IntentWrapper, so it gets the wrapped intent.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (starter) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            }
            else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // service_destroy is not raised here; only the log line is written.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
	}

    @Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; clients can only start the service.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Holds the services list reported on the last Connected event; _readalldata reads each entry of
 * it.
 */
public static anywheresoftware.b4a.objects.collections.List _devicelist = null;
public com.Belnovel.Leaf_Spy_Pro.main _main = null;
public com.Belnovel.Leaf_Spy_Pro.scanner _scanner = null;
public com.Belnovel.Leaf_Spy_Pro.charts _charts = null;
public com.Belnovel.Leaf_Spy_Pro.setup _setup = null;
public com.Belnovel.Leaf_Spy_Pro.showlog _showlog = null;
public com.Belnovel.Leaf_Spy_Pro.lang _lang = null;
public com.Belnovel.Leaf_Spy_Pro.dbxauth _dbxauth = null;
public com.Belnovel.Leaf_Spy_Pro.httputils2service _httputils2service = null;
public b4a.example.dateutils _dateutils = null;
public com.Belnovel.Leaf_Spy_Pro.xuiviewsutils _xuiviewsutils = null;
  
  /**
   * True between a Connected event that passed the service-count check and the next Disconnected.
   */
  public static boolean _bleconnected = false;
/**
 * Counts advertised devices that DeviceFound skipped because their name matched none of the
 * accepted names.
 */
public static int _ble_cnt = 0;
/**
 * Whole seconds since the epoch, set in _service_start; DeviceFound logs the time elapsed since
 * then.
 */
public static int _bt_time = 0;
public static boolean _debuglog = false;
/**
 * Created in _process_globals and initialized in _service_create; any method here that calls it
 * before those two have run would hit a null reference.
 */
public static anywheresoftware.b4a.objects.BleManager2 _blemanager = null;

/**
 * Logs the error to the buffer and, if enabled, to the system log, and returns true.
 */
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
_logline("          <BLE Application Error>");
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("640042498","BLE Application Error",0);
 };
return anywheresoftware.b4a.keywords.Common.True;
}
/**
 * Handles a finished connection. Fewer than four services makes it rescan, tagged -4, and return;
 * otherwise it stores the list, marks the link as connected but not ready, picks one service and
 * requests a read from it.
 */
public static String  _blmanager_connected(anywheresoftware.b4a.objects.collections.List _services) throws Exception{
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639649281","Connected",0);};
_logline("          Connected to "+mostCurrent._main._devicename /*String*/ +"  "+BA.NumberToString(_services.getSize()));
if (_services.getSize()<4) { 
_scan(BA.NumberToString(-4));
return "";
 };
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639649287","Connected to "+mostCurrent._main._devicename /*String*/ ,0);
 };
_bleconnected = anywheresoftware.b4a.keywords.Common.True;
_devicelist = _services;
mostCurrent._main._use_btle /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._main._bleready /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639649293","Service Size = "+BA.NumberToString(_services.getSize()),0);
{
final int step = 1;
final int limit = (int) (_services.getSize()-1);
for (int i = (int) (0) ; (step > 0 && i <= limit) || (step < 0 && i >= limit); i = ((int)(0 + i + step)) ) {
anywheresoftware.b4a.keywords.Common.LogImpl("639649295",BA.ObjectToString(_services.Get(i)),0);
_logline(BA.ObjectToString(_services.Get(i)));
 }
};
 };
// Device names containing the fixed substring use the second-to-last service, and all others use
// the last; with six services that is index 4 or index 5.
if (mostCurrent._main._devicename /*String*/ .toLowerCase().contains("kiwi")) { 
mostCurrent._main._currentservice /*String*/  = BA.ObjectToString(_services.Get((int) (_services.getSize()-2)));
 }else {
mostCurrent._main._currentservice /*String*/  = BA.ObjectToString(_services.Get((int) (_services.getSize()-1)));
 };
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639649304","Current Service = "+mostCurrent._main._currentservice /*String*/ ,0);
 };
// If the read request throws, scanning restarts with no service filter and the function returns
// before cmdready is set.
try {
_logline("          <ReadData>");
_logline(mostCurrent._main._currentservice /*String*/ );
_blemanager.ReadData(mostCurrent._main._currentservice /*String*/ );
 } 
       catch (Exception e) {
			processBA.setLastException(e);
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639649310","Error "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);};
_logline("          <Scan(Null)>");
// The Null list gives Scan2 no service UUID filter, so every advertising device is reported.
_blemanager.Scan2((anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(anywheresoftware.b4a.keywords.Common.Null))),anywheresoftware.b4a.keywords.Common.True);
return "";
 };
// The scanner may send commands only after the read request was accepted.
mostCurrent._scanner._cmdready /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639649316","ReadData Service = "+mostCurrent._main._currentservice /*String*/ ,0);
anywheresoftware.b4a.keywords.Common.LogImpl("639649317",BA.ObjectToString(mostCurrent._service),0);
 };
return "";
}
/**
 * While _bleready is false, the first DataAvailable after a connect works out which
 * characteristics to use and enables notifications. Once _bleready is true, each event passes the
 * bytes of the notify characteristic to _btle_newdata, and all events are dropped while
 * _ignoredata is set.
 */
public static String  _blmanager_dataavailable(String _serviceid,anywheresoftware.b4a.objects.collections.Map _readings) throws Exception{
String _characteristic = "";
int _access = 0;
byte[] _buffer = null;
if (mostCurrent._main._ignoredata /*boolean*/ ) { 
return "";};
if (mostCurrent._main._bleready /*boolean*/ ) { 
_btle_newdata((byte[])(_readings.Get((Object)(mostCurrent._main._notifycharacteristic /*String*/ ))));
 }else {
// Each key of the readings map is a characteristic of the service; its property flags decide which
// one is used for notify and which for writes, and a later key overwrites an earlier match.
_logline("          <GetCharacteristicProperities>");
{
final anywheresoftware.b4a.BA.IterableList group = _readings.Keys();
final int groupLen = group.getSize()
;int index = 0;
;
for (; index < groupLen;index++){
_characteristic = BA.ObjectToString(group.Get(index));
try {
_logline(_serviceid+"  "+_characteristic);
_access = _blemanager.GetCharacteristicProperties(_serviceid,_characteristic);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639845899","Data Available= "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);};
// A failure reading properties abandons setup, so _bleready stays false and the next DataAvailable
// repeats the search.
return "";
 };
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639845902",_tohex(_access,(int) (2))+"   "+_characteristic,0);};
// Bit 16 is the GATT notify property.
if (anywheresoftware.b4a.keywords.Common.Bit.And(_access,16)!=0) { 
mostCurrent._main._notifycharacteristic /*String*/  = _characteristic;
 };
// Bits 4 and 8 are the GATT write-without-response and write properties; with both set, access is
// 12 and the test still passes.
if (anywheresoftware.b4a.keywords.Common.Bit.And(_access,4+8)!=0) { 
mostCurrent._main._currentproperties /*int*/  = _access;
mostCurrent._main._writecharacteristic /*String*/  = _characteristic;
 };
 }
};
// Applies only to the alias that DeviceFound gives one particular advertised name; it ends with
// write and notify set to the same characteristic.
if (mostCurrent._main._devicename /*String*/ .equals("LELink")) { 
// The single-byte write is sent only when separate write and notify characteristics were found.
if (mostCurrent._main._writecharacteristic /*String*/ .equals(mostCurrent._main._notifycharacteristic /*String*/ ) == false) { 
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639845911","Start",0);};
// The byte stays 0xff unless the model year is before 2018 and auto power off is on. For example,
// model year 2015 with the option on sends 12, which the log line shows as "0C", and the default
// 0xff shows as "FF".
_buffer = new byte[(int) (1)];
;
_buffer[(int) (0)] = (byte) (0xff);
if (mostCurrent._main._modelyear /*int*/ <2018) { 
if (mostCurrent._scanner._autopoweroff /*boolean*/ ) { 
_logline("Enable Auto Power Off");
_buffer[(int) (0)] = (byte) (12);
 }else {
_logline("Disable Auto Power Off");
 };
 }else {
_logline("Disable Auto Power Off");
 };
_logline("          <WriteData>");
_logline(mostCurrent._main._currentservice /*String*/ +"  "+mostCurrent._main._writecharacteristic /*String*/ );
_logline(BA.NumberToString(mostCurrent._main._modelyear /*int*/ )+"  "+_tohex((int) (_buffer[(int) (0)]),(int) (2)));
_blemanager.WriteData(mostCurrent._main._currentservice /*String*/ ,mostCurrent._main._writecharacteristic /*String*/ ,_buffer);
// After the rename, this alias branch no longer matches on later setups until DeviceFound sets the
// name again.
mostCurrent._main._devicename /*String*/  = "LELink2";
 };
mostCurrent._main._writecharacteristic /*String*/  = mostCurrent._main._notifycharacteristic /*String*/ ;
 }else {
// Devices whose name contains this substring get fixed characteristic UUIDs, replacing whatever
// the property scan chose.
if (mostCurrent._main._devicename /*String*/ .toLowerCase().contains("kiwi")) { 
mostCurrent._main._notifycharacteristic /*String*/  = "cacc07ff-ffff-4c48-8fae-a9ef71b75e26";
mostCurrent._main._writecharacteristic /*String*/  = "1cce1ea8-bd34-4813-a00a-c76e028fadcb";
 };
 };
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639845934","Setup Notify ++++++++++++++++++++++++++++",0);
anywheresoftware.b4a.keywords.Common.LogImpl("639845935","CurService        = "+mostCurrent._main._currentservice /*String*/ ,0);
anywheresoftware.b4a.keywords.Common.LogImpl("639845936","CurCharNotifyRead = "+mostCurrent._main._notifycharacteristic /*String*/ ,0);
anywheresoftware.b4a.keywords.Common.LogImpl("639845937","CurCharWrite          = "+mostCurrent._main._writecharacteristic /*String*/ ,0);
 };
// Notifications must be on before _bleready is set, because from then on the data arrives as
// notify readings.
_blmanager_setnotify(mostCurrent._main._currentservice /*String*/ ,mostCurrent._main._notifycharacteristic /*String*/ ,anywheresoftware.b4a.keywords.Common.True);
mostCurrent._main._bleready /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
// The scanner service is started only after the link is ready to carry data.
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._scanner.getObject()));
mostCurrent._main._servicestarted /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639845943","Service Start BTLE",0);};
mostCurrent._main._btle_running /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
 };
return "";
}
/**
 * Handles each scan result. Only names in a fixed accepted set go on to stop the scan, record the
 * name and address, and connect, while any other name just increments _ble_cnt.
 */
public static String  _blmanager_devicefound(String _devicename,String _address,anywheresoftware.b4a.objects.collections.Map _advertisingdata,double _rssi) throws Exception{
if (_devicename== null) { 
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639583748","Null name exit  >"+_devicename+"<  "+BA.ObjectToString(_advertisingdata),0);};
return "";
 };
// An empty name is still checked against the filter below; it matches none of the names and is
// counted as skipped.
if (anywheresoftware.b4a.keywords.Common.Not(_devicename.equals(""))) { 
_logline(">"+_devicename);
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639583753","BTLE Name = "+_devicename,0);};
 };
try {
if (!(_devicename.equals("OBDBLE") || _devicename.toLowerCase().contains("kiwi") || _devicename.equals("IOS-HHOBD") || _devicename.equals("Simple Chat_") || _devicename.equals("Biscuit_") || _devicename.contains("KONNWEI"))) { 
_ble_cnt = (int) (_ble_cnt+1);
return "";
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639583775","Null Pointer ??",0);};
return "";
 };
// Scanning stops before the connect call, so no further devices are reported during the attempt.
_blemanager.StopScan();
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639583780","Stop Scan "+mostCurrent._main._devicename /*String*/ ,0);};
_logline("          <StopScan>");
mostCurrent._scanner._elm_version /*String*/  = "";
mostCurrent._scanner._vt_version /*String*/  = "";
if (mostCurrent._main._logenabled /*boolean*/ ) { 
// The first value is whole seconds since service start: Now in milliseconds over 1000, minus
// _bt_time, formatted with no decimals.
anywheresoftware.b4a.keywords.Common.LogImpl("639583789",anywheresoftware.b4a.keywords.Common.NumberFormat((double)(anywheresoftware.b4a.keywords.Common.DateTime.getNow())/(double)1000-_bt_time,(int) (1),(int) (0))+"  Found: "+_devicename+", "+_address+", "+"RSSI = "+BA.NumberToString(_rssi)+", "+BA.ObjectToString(_advertisingdata),0);
anywheresoftware.b4a.keywords.Common.LogImpl("639583791","Connecting to "+_devicename+"  "+_address,0);
 };
// One advertised name is stored under an alias, and the DataAvailable setup branches on that
// alias.
if (_devicename.equals("OBDBLE")) { 
mostCurrent._main._devicename /*String*/  = "LELink";
 }else {
mostCurrent._main._devicename /*String*/  = _devicename;
 };
// The saved address lets StateChanged reconnect directly after the adapter is powered on again.
mostCurrent._main._btle_macadr /*String*/  = _address;
try {
_logline("          <Connect> "+_address);
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639583801","Connect "+_address,0);};
// The second argument turns off auto-connect, so the connection is tried once at once instead of
// waiting for the device.
_blemanager.Connect2(_address,anywheresoftware.b4a.keywords.Common.False);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639583804","Error 1 "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);};
return "";
 };
// The scan-state flags change only when Connect2 did not throw.
mostCurrent._main._scancode /*int*/  = (int) (42);
mostCurrent._main._scanning_btle /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._main._using_btle /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Clears the ready and running flags so later DataAvailable events go through the characteristic
 * search again. It rescans, tagged 0, only when the link was in use and data is not being ignored.
 */
public static String  _blmanager_disconnected() throws Exception{
mostCurrent._main._bleready /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
_logline("          <BLE Disconnected>");
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639976963","BLE Disconnected",0);
 };
_bleconnected = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._main._btle_running /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
if (mostCurrent._main._using_btle /*boolean*/ ) { 
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._main._ignoredata /*boolean*/ )) { 
_scan(BA.NumberToString(0));};
 };
return "";
}
/**
 * Turns notifications on or off; a failure is only logged, and the caller still goes on as if
 * notifications were enabled.
 */
public static String  _blmanager_setnotify(String _serviceid,String _characteristic,boolean _enable) throws Exception{
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639714817","SetNotify",0);};
_logline("          <Set Notify>");
_logline(_serviceid+"  "+_characteristic);
try {
_blemanager.SetNotify(_serviceid,_characteristic,_enable);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639714824"," ",0);
anywheresoftware.b4a.keywords.Common.LogImpl("639714825",anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);
anywheresoftware.b4a.keywords.Common.LogImpl("639714826","ServiceID= "+_serviceid+"  Char= "+_characteristic,0);
anywheresoftware.b4a.keywords.Common.LogImpl("639714827"," ",0);
 };
 };
return "";
}
public static String  _blmanager_statechanged(int _state) throws Exception{
// switchObjectToInt returns the index of the matching constant, 0 to 2, or -1 for any other state,
// in which case _btle_txtstate keeps its previous text.
switch (BA.switchObjectToInt(_state,anywheresoftware.b4a.objects.BleManager2.STATE_POWERED_OFF,anywheresoftware.b4a.objects.BleManager2.STATE_POWERED_ON,anywheresoftware.b4a.objects.BleManager2.STATE_UNSUPPORTED)) {
case 0:
mostCurrent._main._btle_txtstate /*String*/  = "POWERED OFF";
 break;
case 1:
mostCurrent._main._btle_txtstate /*String*/  = "POWERED ON";
 break;
case 2:
mostCurrent._main._btle_txtstate /*String*/  = "UNSUPPORTED";
 break;
}
;
_logline("          <State = "+mostCurrent._main._btle_txtstate /*String*/ +">");
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639518218","State = "+mostCurrent._main._btle_txtstate /*String*/ ,0);};
// The raw state is stored even when it matched no case above.
mostCurrent._main._btle_currentstate /*int*/  = _state;
// Only a power-on event tries to restore the link, and only when BLE use is enabled. A failed
// reconnect falls back to a scan tagged -1, and having no saved address gives a scan tagged -2.
if (_state==anywheresoftware.b4a.objects.BleManager2.STATE_POWERED_ON) { 
if (mostCurrent._main._use_btle /*boolean*/ ) { 
// Reconnect to the last known adapter, otherwise start a new scan
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._main._btle_macadr /*String*/ .equals(""))) { 
try {
_logline("          <Connect> "+mostCurrent._main._btle_macadr /*String*/ );
_blemanager.Connect2(mostCurrent._main._btle_macadr /*String*/ ,anywheresoftware.b4a.keywords.Common.False);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
_scan(BA.NumberToString(-1));
 };
 }else {
_scan(BA.NumberToString(-2));
 };
 };
 };
return "";
}
/**
 * Handles the result of a write: the scanner is allowed to send the next command whatever the
 * response code, and a non-zero code is also written to the log file.
 */
public static String  _blmanager_writecomplete(String _charid,int _respcode) throws Exception{
_logline(_padleft(BA.NumberToString(mostCurrent._scanner._bytecount /*int*/ ),(int) (3))+" |====> Complete "+BA.NumberToString(_respcode));
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639780354","|____"+"> Write Complete "+BA.NumberToString(_respcode)+"  "+_charid,0);};
if (_respcode!=0) { 
_writelogfile("WriteComplete error = "+BA.NumberToString(_respcode));};
mostCurrent._scanner._cmdready /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * Appends a received chunk to _btle_sb and passes every complete line, and every '>' prompt, to
 * the scanner's AstreamT_NewText. Text after the last terminator stays buffered and becomes the
 * start of the next line, since _prevpos begins at 0 on each call.
 */
public static String  _btle_newdata(byte[] _data) throws Exception{
int _prevpos = 0;
int _pos = 0;
String _s = "";
char _c = '\0';
// scanning resumes where the previous chunk ended
_pos = mostCurrent._main._btle_sb .getLength();
if (_data== null) { 
return "";};
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639911427","|++++> "+anywheresoftware.b4a.keywords.Common.BytesToString(_data,(int) (0),_data.length,"UTF8").replace(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(((int) 13))),"[CR]"),0);};
mostCurrent._main._btle_sb .Append(anywheresoftware.b4a.keywords.Common.BytesToString(_data,(int) (0),_data.length,"UTF8"));
_s = mostCurrent._main._btle_sb .ToString();
// split the buffered text at CR/LF and pass each line and every '>' prompt to the scanner
{
final int step = 1;
final int limit = (int) (_s.length()-1);
// Example with an empty buffer and data "OK\r\n>": the CR at index 2 sends "OK" and skips the LF,
// index 4 sends ">", and _prevpos ends at 5, which clears the buffer.
for (;(step > 0 && _pos <= limit) || (step < 0 && _pos >= limit) ;_pos = ((int)(0 + _pos + step))  ) {
_c = _s.charAt(_pos);
// An LF at the very start is left from a CR whose LF arrived in the next chunk; it is skipped
// without sending an empty line.
if (_pos==0 && _c==anywheresoftware.b4a.keywords.Common.Chr(((int) 10))) { 
_prevpos = (int) (1);
 }else 
{ 
if (_c==anywheresoftware.b4a.keywords.Common.Chr(((int) 10))) { 
if (_pos>_prevpos) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._scanner.getObject()),"AstreamT_NewText",(Object)(_s.substring(_prevpos,_pos)));
 };
 }else if (_c==BA.ObjectToChar(">")) { 
// text right before the prompt is sent as a line of its own
if (_pos>_prevpos) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._scanner.getObject()),"AstreamT_NewText",(Object)(_s.substring(_prevpos,_pos)));
 };
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._scanner.getObject()),"AstreamT_NewText",(Object)(">"));
 }else {
// Ordinary characters skip the _prevpos update below, so the current line keeps growing.
if (_c!=anywheresoftware.b4a.keywords.Common.Chr(((int) 13))) { 
continue;
 };
if (_pos>_prevpos) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,(Object)(mostCurrent._scanner.getObject()),"AstreamT_NewText",(Object)(_s.substring(_prevpos,_pos)));
 };
// A CR followed by an LF in the same buffer counts as one terminator; the bounds check keeps
// charAt inside the string.
if (_pos<_s.length()-1) { 
if (_s.charAt((int) (_pos+1))==anywheresoftware.b4a.keywords.Common.Chr(((int) 10))) { 
_pos = (int) (_pos+1);
 };
 };
 };
// The next line starts after the terminator or prompt just handled.
_prevpos = (int) (_pos+1);
 };
}
};
// Removes only what was consumed; text after the last terminator stays for the next chunk.
if (_prevpos>0) { 
mostCurrent._main._btle_sb .Remove((int) (0),_prevpos);};
return "";
}
public static String  _disconnect() throws Exception{
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639452673","Disconnect",0);};
_logline("          <Disconnect>");
_blemanager.Disconnect();
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639452676","Disconnect BLE manager",0);};
return "";
}
/**
 * Creates the manager and resets the static fields; the manager still needs Initialize, which
 * _service_create calls.
 */
public static String  _process_globals() throws Exception{
_blemanager = new anywheresoftware.b4a.objects.BleManager2();
_bleconnected = false;
_ble_cnt = 0;
_devicelist = new anywheresoftware.b4a.objects.collections.List();
_bt_time = 0;
_debuglog = false;
return "";
}
/**
 * Starts an unfiltered scan; the argument is only a tag written to the logs.
 */
public static String  _scan(String _i) throws Exception{
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639321601","Scan "+_i,0);};
_logline("          <Scan "+_i+">");
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639321603","Starting Scan BLE ................. "+_i,0);};
// A failed scan is logged to the buffer and to the file, and the state fields below are still
// updated.
try {
_blemanager.Scan2((anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(anywheresoftware.b4a.keywords.Common.Null))),anywheresoftware.b4a.keywords.Common.True);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
_logline("          BTLE Scan error "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
_writelogfile("BTLE Scan error "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
 };
// Marks the app as scanning rather than using a link, allows scanner commands, and sets a
// placeholder device name until DeviceFound records a real one.
mostCurrent._main._scancode /*int*/  = (int) (41);
mostCurrent._main._scanning_btle /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._main._using_btle /*boolean*/  = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._scanner._cmdready /*boolean*/  = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._main._devicename /*String*/  = "???";
return "";
}
/**
 * Prepares the manager and the receive buffer that _btle_newdata appends to.
 */
public static String  _service_create() throws Exception{
_logline("          <Service Create>");
// The BLmanager prefix routes the manager's events to the _blmanager_* subs in this file.
_blemanager.Initialize(processBA,"BLmanager");
mostCurrent._main._btle_sb .Initialize();
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639190533","Initialize(BLmanager)",0);};
return "";
}
public static String  _service_destroy() throws Exception{
_logline("          <BLE Service Destroyed>");
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("640108034","BLE Service Destroyed",0);};
return "";
}
/**
 * Records the start time that DeviceFound later subtracts when logging.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
_logline("          <Service Start>");
// start time in seconds
_bt_time = (int) ((double)(anywheresoftware.b4a.keywords.Common.DateTime.getNow())/(double)1000);
return "";
}
/**
 * Records a message in the main module's in-memory log. In append mode each entry gets a line
 * number right-aligned to 5 characters and goes at the end; otherwise the bare message goes at the
 * front, so the newest entry comes first.
 */
public static String  _logline(String _logmsg) throws Exception{
// messages are only kept in the in-memory log buffer while both conditions hold
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._main._logtobuffer /*boolean*/ )) { 
return "";};
// The second condition is a fixed substring test on the current Wi-Fi SSID.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._main._wifi_ssid /*String*/ .contains("Vorlan"))) { 
return "";};
try {
// The buffer is initialized lazily on first use.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._main._logbuffer .IsInitialized())) { 
mostCurrent._main._logbuffer .Initialize();};
if (mostCurrent._main._logappend /*boolean*/ ) { 
mostCurrent._main._loglinecount /*int*/  = (int) (mostCurrent._main._loglinecount /*int*/ +1);
// The counter is incremented first, so the first entry is numbered "    1".
mostCurrent._main._logbuffer .Append(_padleft(anywheresoftware.b4a.keywords.Common.NumberFormat(mostCurrent._main._loglinecount /*int*/ ,(int) (1),(int) (0)),(int) (5)));
mostCurrent._main._logbuffer .Append(" ");
mostCurrent._main._logbuffer .Append(_logmsg);
mostCurrent._main._logbuffer .Append(anywheresoftware.b4a.keywords.Common.CRLF);
 }else {
// Inserting CRLF and then the message, both at index 0, leaves the message in front of its own
// line break.
mostCurrent._main._logbuffer .Insert((int) (0),anywheresoftware.b4a.keywords.Common.CRLF);
mostCurrent._main._logbuffer .Insert((int) (0),_logmsg);
 };
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("640435728","Error Logging Message",anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
return "";
}
/**
 * Converts the low four bits to an upper-case hex character: 0 to 9 map to 48 to 57, and 10 to 15
 * are shifted by 7 to land on 65 to 70. For example, 11 becomes 18, then 66, which is 'B'.
 */
public static char  _hexdigit(int _dig) throws Exception{
int _c = 0;
_c = anywheresoftware.b4a.keywords.Common.Bit.And(_dig,(int) (0xf));
if (_c>9) { 
_c = (int) (_c+7);};
_c = (int) (_c+48);
return anywheresoftware.b4a.keywords.Common.Chr(_c);
}
/**
 * Builds _digits hex characters from the low end, prepending each one. For example, 171 with 2
 * digits gives 'B' from 11 and then 'A' from 10, so the result is "AB". Higher nibbles are
 * dropped, and a count of 0 or less gives "".
 */
public static String  _tohex(int _num,int _digits) throws Exception{
String _str = "";
int _i = 0;
{
final int step = 1;
final int limit = _digits;
_i = (int) (1) ;
for (;(step > 0 && _i <= limit) || (step < 0 && _i >= limit) ;_i = ((int)(0 + _i + step))  ) {
_str = BA.ObjectToString(_hexdigit(_num))+_str;
_num = anywheresoftware.b4a.keywords.Common.Bit.ShiftRight(_num,(int) (4));
 }
};
return _str;
}
/**
 * Prepends spaces until the text reaches _len characters, so "7" with 3 becomes "  7"; longer text
 * is returned unchanged.
 */
public static String  _padleft(String _tmp,int _len) throws Exception{
while (_tmp.length()<_len) {
_tmp = " "+_tmp;
 }
;
return (_tmp);
}
/**
 * Requests a read of every service in _devicelist, which Connected filled.
 */
public static String  _readalldata() throws Exception{
String _s = "";
if (_debuglog) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639387137","ReadData",0);};
_logline("          <ReadData> ");
{
final anywheresoftware.b4a.BA.IterableList group = _devicelist;
final int groupLen = group.getSize()
;int index = 0;
;
for (; index < groupLen;index++){
_s = BA.ObjectToString(group.Get(index));
_logline(_s);
_blemanager.ReadData(_s);
if (mostCurrent._main._logenabled /*boolean*/ ) { 
anywheresoftware.b4a.keywords.Common.LogImpl("639387142",_s,0);};
 }
};
return "";
}
/**
 * Appends one line to the log file when file logging is on, creating the file if it does not
 * exist. The line holds the date, time, scan code, byte count and success percentage, then the
 * message.
 */
public static String  _writelogfile(String _msg) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _tw = null;
long _dt = 0L;
String _ds = "";
String _ts = "";
String _sc = "";
String _st = "";
String _er = "";
_tw = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
// The writer is built before this check, but no file is opened when file logging is off.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._main._logtofile /*boolean*/ )) { 
return "";};
// The append flag is false when the file is missing, so a new file is created, and true otherwise.
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(mostCurrent._main._logdirectory /*String*/ ,mostCurrent._main._logfilename /*String*/ ))) { 
_tw.Initialize((java.io.OutputStream)(anywheresoftware.b4a.keywords.Common.File.OpenOutput(mostCurrent._main._logdirectory /*String*/ ,mostCurrent._main._logfilename /*String*/ ,anywheresoftware.b4a.keywords.Common.False).getObject()));
 }else {
_tw.Initialize((java.io.OutputStream)(anywheresoftware.b4a.keywords.Common.File.OpenOutput(mostCurrent._main._logdirectory /*String*/ ,mostCurrent._main._logfilename /*String*/ ,anywheresoftware.b4a.keywords.Common.True).getObject()));
 };
_dt = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_ds = anywheresoftware.b4a.keywords.Common.DateTime.Date(_dt);
_ts = anywheresoftware.b4a.keywords.Common.DateTime.Time(_dt);
_sc = anywheresoftware.b4a.keywords.Common.NumberFormat(mostCurrent._main._scancode /*int*/ ,(int) (2),(int) (0));
_st = anywheresoftware.b4a.keywords.Common.NumberFormat(mostCurrent._scanner._bytecount /*int*/ ,(int) (3),(int) (0));
// The percentage is successcount times 100 divided as a double; 45 of 60 gives "75". A zero
// totalcount gives infinity or NaN rather than an exception, because the division is
// floating-point.
_er = BA.NumberToString(((mostCurrent._scanner._successcount /*int*/ *100)/(double)mostCurrent._scanner._totalcount /*int*/ ));
_tw.WriteLine(" "+_ds+" "+_ts+" "+_sc+" "+_st+" "+_er+" "+_msg);
_tw.Close();
return "";
}
}
