/*
 * Wraps one HTTP exchange for B4A code. _initialize binds the job to a name and a target module,
 * and one of the set methods builds the request and schedules its submission. httputils2service
 * then fills Success, _errormessage and _response. The target reads the reply through GetResult or
 * GetInputStream and frees it with _release. Calling _initialize again reruns class_globals and
 * clears those fields.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * One HTTP request: a posted string, a download or a file upload. The request is built when the
 * job is set up, and its headers can still be set through getRequest() until the main thread runs
 * again: only then is it submitted to httputils2service, which sends it off the main thread. The
 * target then receives JobDone(job), with Success and the reply.
 */
public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub table shared by every job: filled by the first job's BA and handed to each later one.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // The BA is made once per job; a repeated _initialize keeps it but still resets the fields
        // below.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.Belnovel.Leaf_Spy_Pro.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Either way _class_globals runs, giving each field its start value before _initialize
        // sets the name and target.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", httpjob.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _jobname = "";
public boolean Success = false;
public String _errormessage = "";
public Object _target = null;
public Object tag = null;
public anywheresoftware.b4a.http.HttpRequestWrapper _req = null;
public anywheresoftware.b4a.http.HttpClientWrapper.HttpResponse _response = null;

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Stores the sender and reports every sub as not found, so no sub is run through this delegator.
return BA.SubDelegator.SubNotFound;
}

public String  _class_globals() throws Exception{
_jobname = "";
Success = anywheresoftware.b4a.keywords.Common.False;
_errormessage = "";
_target = new Object();
tag = new Object();
_req = new anywheresoftware.b4a.http.HttpRequestWrapper();
_response = null;
return "";
}
// The name tells the target which request finished.
public String  _initialize(anywheresoftware.b4a.BA ba,String _name,Object _targetmodule) throws Exception{
innerInitialize(ba);
_jobname = _name;
_target = _targetmodule;
return "";
}
// Posts the text, UTF-8 encoded.
public void  setRequest(String _link,String _text) throws Exception{
_req.InitializePost2(_link,_text.getBytes("UTF8"));
_sendjob();
}
// Downloads the link.
public void  setUrl(String _link) throws Exception{
_req.InitializeGet(_link);
_sendjob();
}
// Posts the file's content. The file is opened here, so a missing file fails at once and no
// request is sent.
public void  setUploadRequest(String _link,String _dir,String _filename) throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(_dir,_filename);
// The file's size is passed with the stream as the length of the body.
_req.InitializePost(_link,_in.getObject(),anywheresoftware.b4a.keywords.Common.File.Size(_dir,_filename));
_sendjob();
}
public anywheresoftware.b4a.http.HttpRequestWrapper  getRequest() throws Exception{
return _req;
}
// Submitted once the main thread runs again, after the caller has set the headers.
public String  _sendjob() throws Exception{
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,(Object)(httputils2service.getObject()),"SubmitJob",this);
return "";
}
// Only a job that succeeded holds a reply; reading a failed job's throws with its error message.
public anywheresoftware.b4a.http.HttpClientWrapper.HttpResponse  _reply() throws Exception{
if (_response == null) { 
// Failed jobs always carry a null response, so they land here. For example, a 404 whose body is
// "not found" throws "No reply: not found".
throw new java.io.IOException("No reply: "+_errormessage);};
return _response;
}
public String  GetResult() throws Exception{
return _reply().GetString("UTF8");
}
public anywheresoftware.b4a.objects.streams.File.InputStreamWrapper  GetInputStream() throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
_in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_in.setObject(_reply().GetInputStream());
return _in;
}
public String  _release() throws Exception{
// A failed job holds no response, so releasing it does nothing.
if (_response != null) {
_response.Release();
 };
return "";
}
}
