/*
 * Sends httpjob requests through one shared HttpClientWrapper and routes each reply back.
 * _submitjob numbers the job, stores it under that task id and executes the request. The client's
 * ResponseSuccess or ResponseError event carries the id back, and _completejob looks the job up,
 * fills in its result and posts JobDone to the job's target. The static client, id map and counter
 * are created once, by whichever comes first: Android's onCreate or the first submission.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * HTTP jobs' service. SubmitJob sends a job's request off the main thread; when the reply is in,
 * the job's target receives JobDone(job) on the main thread. Its subs are static, so jobs run
 * whether or not Android has started the service.
 */
public class httputils2service extends  android.app.Service{
    static httputils2service mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
		return httputils2service.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // Only the first creation in a process builds the BA; if _submitjob has already made one,
        // this is skipped.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.httputils2service");
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (httputils2service) Create ***");
        processBA.raiseEvent(null, "service_create");
    }
	@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The old start callback delegates with flags and startId 0.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
    	BA.LogInfo("** Service (httputils2service) Start **");
        anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
        processBA.raiseEvent(null, "service_start", iw);
		// Android will not restart the service on its own after killing it.
		return android.app.Service.START_NOT_STICKY;
    }
	@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (httputils2service) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
	}
    @Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;

/**
 * Task ids start at 1 and rise with each submission, so a reply's id matches exactly one pending
 * job. An entry leaves the map when its job completes.
 */
public static anywheresoftware.b4a.http.HttpClientWrapper _hc = null;
public static anywheresoftware.b4a.objects.collections.Map _taskidtojob = null;
public static int _taskcounter = 0;

public static String  _process_globals() throws Exception{
_hc = new anywheresoftware.b4a.http.HttpClientWrapper();
_taskidtojob = new anywheresoftware.b4a.objects.collections.Map();
_taskcounter = 0;
return "";
}
public static String  _service_create() throws Exception{
// Runs once, whether the first job or Android creates the service first.
if (_hc == null) {
_process_globals();
// The name "hc" ties the client's events to the _hc_responsesuccess and _hc_responseerror subs
// here.
_hc.Initialize("hc");
_taskidtojob.Initialize();
 };
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _submitjob(com.Belnovel.Leaf_Spy_Pro.httpjob _job) throws Exception{
if (processBA == null) {
// Not started by Android: the job's context stands in for the service's, for the client's events.
processBA = new BA(_job.getBA(), null, null, "com.Belnovel.Leaf_Spy_Pro.httputils2service");
// Loading the subs lets the client's events find the _hc_ subs on this class.
processBA.loadHtSubs(httputils2service.class);
 };
_service_create();
// The counter is bumped before use, so the first job gets id 1.
_taskcounter = (int) (_taskcounter+1);
_taskidtojob.Put((Object)(_taskcounter),(Object)(_job));
// Execute returns at once; the reply comes later as an hc event carrying this id.
_hc.Execute(processBA,_job._req,_taskcounter);
return "";
}
public static String  _hc_responsesuccess(anywheresoftware.b4a.http.HttpClientWrapper.HttpResponse _response,int _taskid) throws Exception{
_completejob(_taskid,anywheresoftware.b4a.keywords.Common.True,"",_response);
return "";
}
// The error message is the reply's body when there is one (the server's account of the error),
// else the reason.
public static String  _hc_responseerror(anywheresoftware.b4a.http.HttpClientWrapper.HttpResponse _response,String _reason,int _statuscode,int _taskid) throws Exception{
String _body = "";
_body = _response.GetString("UTF8");
// For a reply with an empty body, say status 500, the client's reason text becomes the message
// instead.
if (_body.length()==0) { 
_body = _reason;};
// A failed job gets no response object, so its _reply throws with this message.
_completejob(_taskid,anywheresoftware.b4a.keywords.Common.False,_body,null);
return "";
}
public static String  _completejob(int _taskid,boolean _success,String _errormessage,anywheresoftware.b4a.http.HttpClientWrapper.HttpResponse _response) throws Exception{
com.Belnovel.Leaf_Spy_Pro.httpjob _job = null;
_job = (com.Belnovel.Leaf_Spy_Pro.httpjob)(_taskidtojob.Get((Object)(_taskid)));
// Removed before JobDone is posted, so the map holds only jobs still waiting.
_taskidtojob.Remove((Object)(_taskid));
_job.Success = _success;
_job._errormessage = _errormessage;
_job._response = _response;
// The fields are filled first, so the target sees the finished job when JobDone runs later on the
// main thread.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,_job._target,"JobDone",(Object)(_job));
return "";
}
}
