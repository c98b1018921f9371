/*
 * Wraps Dropbox API v2 calls as a callback-driven class: the request methods build an httpjob with
 * a job name, bearer-token headers and a JSON body or Dropbox-API-Arg header, and name this
 * instance as the job's target. When a job finishes, callSub routes JOBDONE to _jobdone, which
 * picks a handler by job name. Each handler parses the reply and raises an event named _eventname
 * plus a suffix on the _callback object, but only if that object has such a sub. _initialize must
 * run first, since it sets the token, callback and event prefix every other method reads.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class dropboxv2a extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances: the first instance to initialize fills it from its own class, and
     * later instances reuse it.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // The BA context is created once per instance, so calling this again keeps the existing
        // context.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.Belnovel.Leaf_Spy_Pro.dropboxv2a");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Both branches run _class_globals, which resets the fields to their defaults: by
        // reflection in shell mode, or through the event mechanism otherwise.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", dropboxv2a.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _accesstoken = "";
public String _apiurl = "";
public String _contenturl = "";
public Object _callback = null;
public String _eventname = "";
public boolean _debugmode = false;
public anywheresoftware.b4a.objects.collections.List _queue = null;
public String _pendingpath = "";
public b4a.example.dateutils _dateutils = null;
public com.Belnovel.Leaf_Spy_Pro.main _main = null;
public com.Belnovel.Leaf_Spy_Pro.scanner _scanner = null;
public com.Belnovel.Leaf_Spy_Pro.charts _charts = null;
public com.Belnovel.Leaf_Spy_Pro.setup _setup = null;
public com.Belnovel.Leaf_Spy_Pro.showlog _showlog = null;
public com.Belnovel.Leaf_Spy_Pro.lang _lang = null;
public com.Belnovel.Leaf_Spy_Pro.starter _starter = null;
public com.Belnovel.Leaf_Spy_Pro.dbxauth _dbxauth = null;
public com.Belnovel.Leaf_Spy_Pro.httputils2service _httputils2service = null;
public com.Belnovel.Leaf_Spy_Pro.xuiviewsutils _xuiviewsutils = null;

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is stored before dispatch so the called sub can read it; any name other than JOBDONE
// returns SubNotFound.
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "JOBDONE")) {
return _jobdone((com.Belnovel.Leaf_Spy_Pro.httpjob) args[0]);
}
return BA.SubDelegator.SubNotFound;
}

public String  _class_globals() throws Exception{
// Runs during innerInitialize, so everything set here is a default that _initialize then
// overwrites.
_accesstoken = "";
_apiurl = "https://api.dropboxapi.com/2/";
_contenturl = "https://content.dropboxapi.com/2/";
_callback = new Object();
_eventname = "";
_debugmode = anywheresoftware.b4a.keywords.Common.False;
_queue = new anywheresoftware.b4a.objects.collections.List();
_pendingpath = "";
return "";
}
/**
 * innerInitialize runs first because it resets the fields through _class_globals; the settings
 * below would be wiped if they were assigned earlier.
 */
public String  _initialize(anywheresoftware.b4a.BA ba,Object _callbacksub,String _event,String _accesstoken_passed,boolean _debug) throws Exception{
innerInitialize(ba);
_debugmode = _debug;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641025538","===> Initialize Dropbox",0);};
_callback = _callbacksub;
_eventname = _event;
_accesstoken = _accesstoken_passed;
_queue.Initialize();
return "";
}
public String  _jobdone(com.Belnovel.Leaf_Spy_Pro.httpjob _job) throws Exception{
String _result = "";
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("642008577","===> JobDone("+BA.ObjectToString(_job.tag)+") "+BA.ObjectToString(_job.Success),0);};
// A failed job leaves _result empty, so handlers get the success flag as a separate argument and
// check it before parsing.
_result = "";
if (_job.Success) {
_result = _job.GetResult();
 };
// the job name given to _initialize names the request that finished
switch (BA.switchObjectToInt(_job._jobname,"create_folder","delete","listfolder","listfoldersContinue","filedownload","fileupload")) {
case 0: 
_handlecreatefolder(_job,_job.Success,_result);
 break;
case 1: 
_handledelete(_job,_result);
 break;
case 2: 
_handlelistfolder(_job,_job.Success,_result);
 break;
case 3: 
_handlelistfolderscontinue(_job,_job.Success,_result);
 break;
case 4: 
_handlefiledownload(_job,_result);
 break;
case 5: 
_handlefileupload(_job,_job.Success,_result);
 break;
}
;
// Release comes after the handler, so the job is still usable while its result is read; if a
// handler throws, this line is not reached.
_job._release();
return "";
}
public String  _padleft(String _str,int _len) throws Exception{
// Pads with spaces on the left until the length is reached, e.g. ("7", 2) gives " 7"; a string
// already that long or longer comes back unchanged.
while (_str.length()<_len) {
_str = " "+_str;
 }
;
return _str;
}
// appends a timestamped line to the error log file
public String  _writeerrlog(String _text) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _errordata = null;
long _now = 0L;
_errordata = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
// Writes only when the log is marked ready or a write is pending; the pending flag is cleared
// before the enabled check, so one pending request is used up even if logging is disabled.
if (anywheresoftware.b4a.keywords.Common.Not(main._errlogready) && anywheresoftware.b4a.keywords.Common.Not(main._errlogpending)) { 
return "";
 };
main._errlogpending = anywheresoftware.b4a.keywords.Common.False;
if (anywheresoftware.b4a.keywords.Common.Not(main._errlogenabled)) { 
return "";};
try {
// A missing file is opened without append, which creates it; an existing file is opened in append
// mode so earlier lines are kept.
if (anywheresoftware.b4a.keywords.Common.File.Exists(main._errlogdir,main._errlogfile)==anywheresoftware.b4a.keywords.Common.False) { 
_errordata.Initialize(anywheresoftware.b4a.keywords.Common.File.OpenOutput(main._errlogdir,main._errlogfile,anywheresoftware.b4a.keywords.Common.False).getObject());
 }else {
_errordata.Initialize(anywheresoftware.b4a.keywords.Common.File.OpenOutput(main._errlogdir,main._errlogfile,anywheresoftware.b4a.keywords.Common.True).getObject());
 };
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// Each line holds the date, time, main's error count, the scanner's scan count and its index
// padded to two characters, then the text.
_errordata.WriteLine(" "+anywheresoftware.b4a.keywords.Common.DateTime.Date(_now)+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_now)+" "+anywheresoftware.b4a.keywords.Common.NumberFormat(main._errorcount,2,0)+" "+anywheresoftware.b4a.keywords.Common.NumberFormat(scanner._scancount,3,0)+" "+_padleft(BA.NumberToString(scanner._scanindex),2)+" "+_text);
_errordata.Close();
 } 
       catch (Exception e17) {
			ba.setLastException(e17);
anywheresoftware.b4a.keywords.Common.LogImpl("642139665","Error Writing to ErrData.txt file",anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
return "";
}
public String  _deletefile(String _path) throws Exception{
com.Belnovel.Leaf_Spy_Pro.httpjob _job = null;
_job = new com.Belnovel.Leaf_Spy_Pro.httpjob();
anywheresoftware.b4a.keywords.Common.LogImpl("641877506","Delete File = "+_path,0);
// The job name "delete" is what _jobdone matches to send the reply to _handledelete.
_job._initialize(ba,"delete",dropboxv2a.this);
// The path is placed between quotes in a JSON body such as {"path":"/folder/file.txt"}.
_job.setRequest(_apiurl+"files/delete","{\"path\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_path)+"\"}");
_job.getRequest().SetHeader("Authorization","Bearer "+_accesstoken);
_job.getRequest().SetHeader("Content-Type","application/json");
_job.getRequest().SetContentType("application/json");
_job.getRequest().SetContentEncoding("text/plain");
return "";
}
public String  _createfolder(String _path) throws Exception{
com.Belnovel.Leaf_Spy_Pro.httpjob _job = null;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641091073","===> CreateFolder "+_path,0);};
_job = new com.Belnovel.Leaf_Spy_Pro.httpjob();
// remembered in case the response carries no path
_pendingpath = _path;
_job._initialize(ba,"create_folder",dropboxv2a.this);
_job.setRequest(_apiurl+"files/create_folder","{\"path\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_path)+"\"}");
_job.getRequest().SetHeader("Authorization","Bearer "+_accesstoken);
_job.getRequest().SetHeader("Content-Type","application/json");
_job.getRequest().SetContentType("application/json");
_job.getRequest().SetContentEncoding("text/plain");
return "";
}
public String  _handlecreatefolder(com.Belnovel.Leaf_Spy_Pro.httpjob _job,boolean _success,String _result) throws Exception{
String _folderpath = "";
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641156609","===> handleCreateFolder "+_result,0);
 };
// The requested path is used by default; on success the server's path_display replaces it in the
// _CreatedFolder event.
_folderpath = _pendingpath;
if (_success) {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_result);
_data = new anywheresoftware.b4a.objects.collections.Map();
_data = _parser.NextObject();
_folderpath = BA.ObjectToString(_data.Get("path_display"));
 };
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_callback,_eventname+"_CreatedFolder")) {
// The event gets the success flag and the folder path, e.g. with event name "dbx" the callback sub
// is dbx_CreatedFolder.
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_callback,_eventname+"_CreatedFolder",_success,_folderpath);
 };
return "";
}
public String  _handledelete(com.Belnovel.Leaf_Spy_Pro.httpjob _job,String _result) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_result);
_data = new anywheresoftware.b4a.objects.collections.Map();
// Only a succeeded job's reply is parsed; a failed delete passes its unfilled map.
if (_job.Success) {
_data = _parser.NextObject();
 };
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_callback,_eventname+"_delete")) {
// The callback gets only the map, with no success flag.
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,_callback,_eventname+"_delete",_data);
 };
return "";
}
public String  _handlefiledownload(com.Belnovel.Leaf_Spy_Pro.httpjob _job,String _result) throws Exception{
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _output = null;
String _path = "";
String _filename = "";
anywheresoftware.b4a.objects.collections.Map _map = null;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
String _download = "";
_output = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// the job tag holds the local destination of the download
_path = _getparentpath(BA.ObjectToString(_job.tag));
_filename = _getfilename(BA.ObjectToString(_job.tag));
try {
// A failed job's reply throws before the local file is opened, so that file is kept. Otherwise
// the local file is overwritten, not appended to.
_in = _job.GetInputStream();
_output = anywheresoftware.b4a.keywords.Common.File.OpenOutput(_path,_filename,anywheresoftware.b4a.keywords.Common.False);
// Copy2 copies the reply stream straight into the opened local file.
anywheresoftware.b4a.keywords.Common.File.Copy2(_in.getObject(),_output.getObject());
_output.Close();
// Set only after the copy finishes, so it stays "" whenever any step above throws.
_download = anywheresoftware.b4a.keywords.Common.File.Combine(_path,_filename);
 } 
       catch (Exception e9) {
			ba.setLastException(e9);
// A failed copy closes the file it opened and is logged; the finished event below is still raised,
// with an empty "download".
if (_output.IsInitialized()) {
_output.Close();};
anywheresoftware.b4a.keywords.Common.LogImpl("641549838",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(getActivityBA())),anywheresoftware.b4a.keywords.Common.Colors.Red);
 };
_map = new anywheresoftware.b4a.objects.collections.Map();
_map.Initialize();
// "download" holds the full local path ("" when nothing was downloaded), and "Path" and "Filename"
// hold its two parts.
_map.Put("download",_download);
_map.Put("Path",_path);
_map.Put("Filename",_filename);
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_callback,_eventname+"_FileDownloadFinished")) {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,_callback,_eventname+"_FileDownloadFinished",_map);
 };
return "";
}
public String  _handlefileupload(com.Belnovel.Leaf_Spy_Pro.httpjob _job,boolean _success,String _result) throws Exception{
anywheresoftware.b4a.objects.collections.Map _meta = null;
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641287681","===> handleFileUpload",anywheresoftware.b4a.keywords.Common.Colors.Blue);
 };
// An empty initialized map is passed on failure; on success the parsed reply replaces it, not the
// upload details carried in the job tag.
_meta = new anywheresoftware.b4a.objects.collections.Map();
_meta.Initialize();
if (_success) {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_result);
_data = new anywheresoftware.b4a.objects.collections.Map();
_data = _parser.NextObject();
_meta = _data;
 };
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_callback,_eventname+"_FileUpload")) {
// The event receives the success flag and the metadata map.
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_callback,_eventname+"_FileUpload",_success,_meta);
 };
return "";
}
public String  _handlelistfolder(com.Belnovel.Leaf_Spy_Pro.httpjob _job,boolean _success,String _result) throws Exception{
anywheresoftware.b4a.objects.collections.Map _resultdata = null;
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
String _cursor = "";
String _has_more = "";
anywheresoftware.b4a.objects.collections.List _folders = null;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641680897","===> handleListfolder",0);};
// The whole parsed reply is passed to the callback, so the receiver reads the entries, cursor and
// has_more from it.
_resultdata = new anywheresoftware.b4a.objects.collections.Map();
if (_success) {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_result);
_resultdata = _parser.NextObject();
_cursor = BA.ObjectToString(_resultdata.Get("cursor"));
_has_more = BA.ObjectToString(_resultdata.Get("has_more"));
_folders = new anywheresoftware.b4a.objects.collections.List();
_folders = (anywheresoftware.b4a.objects.collections.List) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), (java.util.List)(_resultdata.Get("entries")));
 };
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_callback,_eventname+"_ListFolder")) {
// On failure the map passed here has not been filled.
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_callback,_eventname+"_ListFolder",_success,_resultdata);
 };
return "";
}
public String  _handlelistfolderscontinue(com.Belnovel.Leaf_Spy_Pro.httpjob _job,boolean _success,String _result) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641811969","handleListfoldersContinue",0);};
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641811970",_result,0);};
// Parsed only on success (a failure passes the unfilled map), and reported under the event name
// _ListFolders.
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_result);
_data = new anywheresoftware.b4a.objects.collections.Map();
if (_success) {
_data = _parser.NextObject();
 };
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_callback,_eventname+"_ListFolders")) {
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_callback,_eventname+"_ListFolders",_success,_data);
 };
return "";
}
public String  _listfolder(String _path) throws Exception{
com.Belnovel.Leaf_Spy_Pro.httpjob _job = null;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641615361","===> Listfolder  \""+_path+"\"",0);};
_job = new com.Belnovel.Leaf_Spy_Pro.httpjob();
// The job name "listfolder" selects _handlelistfolder; the tag keeps the requested path.
_job._initialize(ba,"listfolder",dropboxv2a.this);
// Stored on the job so the requested path travels with the request.
_job.tag = _path;
_job.setRequest(_apiurl+"files/list_folder","{\"path\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_path)+"\"}");
_job.getRequest().SetHeader("Authorization","Bearer "+_accesstoken);
_job.getRequest().SetHeader("Content-Type","application/json");
_job.getRequest().SetContentType("application/json");
_job.getRequest().SetContentEncoding("text/plain");
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641615370","Sent...",0);};
return "";
}
public String  _listfolderscontinue(String _cursor) throws Exception{
com.Belnovel.Leaf_Spy_Pro.httpjob _job = null;
String _querydata = "";
_job = new com.Belnovel.Leaf_Spy_Pro.httpjob();
anywheresoftware.b4a.keywords.Common.LogImpl("641746434","ListFolderContinue= ",0);
// The job name "listfoldersContinue" selects _handlelistfolderscontinue; the fixed tag does not
// affect which handler runs.
_job._initialize(ba,"listfoldersContinue",dropboxv2a.this);
_job.tag = "listfolderscontinue";
// Builds a body such as {"cursor": "abc"} from the cursor passed in.
_querydata = "{"+anywheresoftware.b4a.keywords.Common.QUOTE+"cursor"+anywheresoftware.b4a.keywords.Common.QUOTE+": "+anywheresoftware.b4a.keywords.Common.QUOTE+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_cursor)+anywheresoftware.b4a.keywords.Common.QUOTE+"}";
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641746438",_querydata,0);};
_job.setRequest(_apiurl+"sharing/list_folders/continue",_querydata);
_job.getRequest().SetHeader("Authorization","Bearer "+_accesstoken);
_job.getRequest().SetHeader("Content-Type","application/json");
_job.getRequest().SetContentType("application/json");
_job.getRequest().SetContentEncoding("text/plain");
return "";
}
public String  _downloadfile(String _remotepath,String _destinationpath,String _filename) throws Exception{
com.Belnovel.Leaf_Spy_Pro.httpjob _job = null;
_job = new com.Belnovel.Leaf_Spy_Pro.httpjob();
_job._initialize(ba,"filedownload",dropboxv2a.this);
// The local target is stored as one combined path, which _handlefiledownload splits back into
// folder and file name.
_job.tag = anywheresoftware.b4a.keywords.Common.File.Combine(_destinationpath,_filename);
// Downloads go to the content host, not the API host, and carry the remote path in the
// Dropbox-API-Arg header rather than in a body.
_job.setUrl(_contenturl+"files/download");
_job.getRequest().SetHeader("Authorization","Bearer "+_accesstoken);
_job.getRequest().SetHeader("Dropbox-API-Arg","{"+anywheresoftware.b4a.keywords.Common.QUOTE+"path"+anywheresoftware.b4a.keywords.Common.QUOTE+":"+anywheresoftware.b4a.keywords.Common.QUOTE+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_remotepath)+anywheresoftware.b4a.keywords.Common.QUOTE+"}");
_job.getRequest().SetHeader("Accept","application/vnd.dropbox-cors-hack");
return "";
}
public String  _getfilename(String _fullpath) throws Exception{
// Returns the text after the last slash, e.g. "/a/b/c.txt" gives "c.txt"; with no slash,
// lastIndexOf gives -1, so the whole string is returned.
return _fullpath.substring(_fullpath.lastIndexOf("/")+1);
}
public String  _getparentpath(String _fullpath) throws Exception{
int _lastslashindex = 0;
// The root is returned as itself.
if ((_fullpath).equals("/")) { 
return "/";};
// drop a trailing slash before looking for the parent
if (_fullpath.lastIndexOf("/")==_fullpath.length()-1) { 
_fullpath = _fullpath.substring(0,_fullpath.lastIndexOf("/"));
 };
_lastslashindex = _fullpath.lastIndexOf("/");
// A slash at index 0 means the parent is the root, e.g. "/a/" becomes "/a", then "/".
if (_lastslashindex==0) { 
return "/";
 }else {
// Cuts at the last slash, e.g. "/a/b/c.txt" gives "/a/b".
return _fullpath.substring(0,_lastslashindex);
 }
}
public String  _upload(String _pathname,String _filename,String _targetpath,String _targetfilename) throws Exception{
anywheresoftware.b4a.objects.collections.Map _meta = null;
com.Belnovel.Leaf_Spy_Pro.httpjob _job = null;
if (_debugmode) {
anywheresoftware.b4a.keywords.Common.LogImpl("641222145","===> Upload: {\"path\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.File.Combine(_targetpath,_targetfilename))+"\", \"mode\": \"overwrite\"}",anywheresoftware.b4a.keywords.Common.Colors.Magenta);};
// Records the source, the destination and an "init" status for the job tag.
_meta = new anywheresoftware.b4a.objects.collections.Map();
_meta.Initialize();
_meta.Put("srcpath",_pathname);
_meta.Put("srcfile",_filename);
_meta.Put("dstpath",_targetpath);
_meta.Put("dstfile",_targetfilename);
_meta.Put("status","init");
_job = new com.Belnovel.Leaf_Spy_Pro.httpjob();
try {
// The job name "fileupload" selects _handlefileupload once the job completes.
_job._initialize(ba,"fileupload",dropboxv2a.this);
// the upload details travel with the job as its tag
_job.tag = _meta.getObject();
// The local file given by _pathname and _filename becomes the request body, sent to the content
// host.
_job.setUploadRequest(_contenturl+"files/upload",_pathname,_filename);
_job.getRequest().SetHeader("Authorization","Bearer "+_accesstoken);
// The Dropbox-API-Arg header names the remote target and sets mode "overwrite", so an existing
// remote file with that name is replaced.
_job.getRequest().SetHeader("Dropbox-API-Arg","{\"path\":\""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.File.Combine(_targetpath,_targetfilename))+"\", \"mode\": \"overwrite\"}");
_job.getRequest().SetContentType("application/octet-stream");
_job.getRequest().SetContentEncoding("text/plain");
 } 
       catch (Exception e45) {
			ba.setLastException(e45);
_writeerrlog("UpLoad to Dropbox failed "+anywheresoftware.b4a.keywords.Common.LastException(getActivityBA()).getMessage());
_writeerrlog(BA.NumberToString(main._errornumber)+" srcpath= "+_pathname.substring(_pathname.indexOf("/LEAF_BT_CAN"))+"  srcfile= "+_filename+"  dstpath= "+_targetpath+"  dstfile= "+_targetfilename);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(BA.NumberToString(main._errornumber)+" Error Uploading "+_filename+" "+anywheresoftware.b4a.keywords.Common.LastException(getActivityBA()).getMessage()),anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
}
