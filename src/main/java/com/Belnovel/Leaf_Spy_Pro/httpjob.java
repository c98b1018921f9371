package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/** HTTP job (skeleton: to be completed). */
public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	public String _jobname = "";
	public Object tag = "";
	public boolean Success = false;

	public String _initialize(BA _ba, String _name, Object _target) throws Exception {
		_jobname = _name;
		return "";
	}

	public void setRequest(String _link, String _text) throws Exception {
	}

	public void setUrl(String _link) throws Exception {
	}

	public void setUploadRequest(String _link, String _dir, String _filename) throws Exception {
	}

	public anywheresoftware.b4a.http.HttpRequestWrapper getRequest() {
		return new anywheresoftware.b4a.http.HttpRequestWrapper();
	}

	public String GetResult() throws Exception {
		return "";
	}

	public anywheresoftware.b4a.objects.streams.File.InputStreamWrapper GetInputStream() throws Exception {
		return new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
	}

	public String _release() throws Exception {
		return "";
	}

	@Override
	public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
		return BA.SubDelegator.SubNotFound;
	}
}
