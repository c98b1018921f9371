/*
 * Turns a byte stream into text lines for one event target. It does this by wrapping a B4A
 * AsyncStreams whose "astreams" events arrive at the _astreams_* subs. Incoming chunks are decoded
 * with charset and added to receiveBuffer. That text is then split on carriage return, line feed
 * and the '>' prompt, and each non-empty piece is posted to eventName + "_NewText" on eventSender.
 * Commands go out through _processcommand. That method first records a three-character header in
 * currentCommand. It then either writes the command to the stream or, in simulation mode, passes a
 * canned reply through the same _astreams_newdata path, so callers see the same events either way.
 * _initialize must run before any other sub, because it resets the globals and then opens the
 * stream. The instance shares the counters scanner._promptcount and scanner._linecount with the
 * rest of the app and writes them into each log line.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;

import b4a.example.dateutils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class asyncsteamstext extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	/**
	 * Sub lookup table loaded once from the first instance's class and then reused by every later
	 * instance.
	 */
	private static HashMap<String, Method> htSubs;
	public Common __c = null;
	/**
	 * Target of the posted _NewText, _Error and _Terminated events; eventName is the prefix put
	 * before each suffix.
	 */
	public Object eventSender = null;
	public String eventName = "";
	public AsyncStreams asyncStreams = null;
	/**
	 * Encoding used both to decode received bytes and to encode outgoing commands and simulated
	 * replies.
	 */
	public String charset = "";
	/**
	 * Holds decoded text that has not yet ended in a terminator, so that a line split across
	 * chunks can be joined.
	 */
	public StringBuilderWrapper receiveBuffer = null;
	/**
	 * Three-character value taken from the last header-setting command; simulated replies branch
	 * on it.
	 */
	public String currentCommand = "";
	public boolean logEnabled = false;
	/**
	 * Time in milliseconds at which _initialize ran; log lines show the time elapsed since then.
	 */
	public long _start_time = 0L;
	/**
	 * Guards Close so that the error path and _closeastream close the stream at most once.
	 */
	public boolean _astream_open = false;
	public dateutils _dateutils = null;
	public main _main = null;
	public scanner _scanner = null;
	public charts _charts = null;
	public setup _setup = null;
	public showlog _showlog = null;
	public lang _lang = null;
	public starter _starter = null;
	public dbxauth _dbxauth = null;
	public httputils2service _httputils2service = null;
	public xuiviewsutils _xuiviewsutils = null;

	private void innerInitialize(BA _ba) throws Exception {
		// The BA is built only once per instance, so a second initialize keeps the existing one.
		if (this.ba == null) {
			this.ba = new BA(_ba, this, htSubs, "com.Belnovel.Leaf_Spy_Pro.asyncsteamstext");
			if (htSubs == null) {
				this.ba.loadHtSubs(getClass());
				htSubs = this.ba.htSubs;
			}
		}
		// Both branches run _class_globals, which resets every field to its default; callers must
		// assign their own values after this.
		if (BA.isShellModeRuntimeCheck(this.ba)) {
			getClass().getMethod("_class_globals", asyncsteamstext.class).invoke(this, new Object[]{null});
		} else {
			this.ba.raiseEvent2(null, true, "class_globals", false);
		}
	}

	public String _astreams_error() throws Exception {
		// Logs the exception held by the runtime, then marks the stream closed before telling the
		// owner.
		Common.LogImpl("636306945", "error: " + BA.ObjectToString(Common.LastException(getActivityBA())), 0);
		if (_astream_open) {
			asyncStreams.Close();
		}
		_astream_open = false;
		// CallSubDelayed queues the call, so the owner's _Error handler runs after this sub has
		// returned.
		Common.CallSubDelayed(ba, eventSender, eventName + "_Error");
		return "";
	}

	public String _astreams_newdata(byte[] _buffer) throws Exception {
		// Scanning starts at the old length, so characters already checked in earlier calls are
		// not scanned again; a pending partial line still starts at index 0.
		int _p = receiveBuffer.getLength();
		receiveBuffer.Append(Common.BytesToString(_buffer, 0, _buffer.length, charset));
		String _data = receiveBuffer.ToString();
		StringBuilderWrapper _logtext = new StringBuilderWrapper();
		// The log copy is always decoded as UTF8, whatever charset holds.
		String _s = Common.BytesToString(_buffer, 0, _buffer.length, "UTF8");
		if (logEnabled) {
			// spaces become "_", non-printable characters are written as [hex]
			_logtext.Initialize();
			int _len = _s.length();
			for (int _k = 0; _k < _len; _k++) {
				if (_s.charAt(_k) == Common.Chr(32)) {
					_logtext.Append("_");
				} else if (Common.Asc(_s.charAt(_k)) > 31 && Common.Asc(_s.charAt(_k)) < 128) {
					_logtext.Append(BA.ObjectToString(_s.charAt(_k)));
				} else {
					// Characters at 128 and above also take this branch, and their hex can be
					// longer than two digits.
					_logtext.Append(" [" + _padhex(Bit.ToHexString(Common.Asc(_s.charAt(_k)))) + "] ");
				}
			}
			_writelog("In =>  " + _logtext.ToString());
		}
		// Example: buffer "AB", new chunk "C\r\n>". Data is "ABC\r\n>" and scanning starts at 2.
		// The CR emits "ABC" and the LF is skipped, so _prevpos = 5. The '>' emits ">" and
		// _prevpos = 6. All 6 characters are then removed.
		int _last = _data.length() - 1;
		int _prevpos = 0;
		// Ordinary characters hit the continue below and skip the _prevpos update, so _prevpos
		// keeps pointing at the start of the pending line.
		for (; _p <= _last; _p++) {
			char _ch = _data.charAt(_p);
			// This applies only when the buffer was empty before this chunk. Example: chunk "AB\r"
			// clears the buffer, and if the next chunk is "\nC" its LF lands at index 0 and is
			// skipped rather than giving an empty line.
			if (_p == 0 && _ch == Common.Chr(10)) {
				// ignore a leading line feed
				_prevpos = 1;
			} else {
				// A bare LF emits the pending line but does not touch scanner._promptcount.
				if (_ch == Common.Chr(10)) {
					// Consecutive terminators produce empty lines. These are not raised, but
					// _prevpos still moves past them.
					if (_p > _prevpos) {
						Common.CallSubDelayed2(ba, eventSender, eventName + "_NewText", _data.substring(_prevpos, _p));
					}
				} else if (_ch == BA.ObjectToChar(">")) {
					// text right before the prompt is raised as a line of its own
					if (_p > _prevpos) {
						Common.CallSubDelayed2(ba, eventSender, eventName + "_NewText", _data.substring(_prevpos, _p));
					}
					// Every prompt bumps the shared counter, even when no text came before it.
					scanner._promptcount++;
					Common.CallSubDelayed2(ba, eventSender, eventName + "_NewText", ">");
				} else {
					if (_ch != Common.Chr(13)) {
						continue;
					}
					// Only a non-empty line counts here; for example "\r\r" posts nothing and
					// leaves the counter unchanged.
					if (_p > _prevpos) {
						Common.CallSubDelayed2(ba, eventSender, eventName + "_NewText", _data.substring(_prevpos, _p));
						scanner._promptcount++;
					}
					// a carriage return followed by a line feed counts as one line break
					if (_p < _data.length() - 1) {
						if (_data.charAt(_p + 1) == Common.Chr(10)) {
							_p++;
						}
					}
				}
				// Marks the start of the next line just past the terminator, or past the LF after
				// a CR.
				_prevpos = _p + 1;
			}
		}
		// _prevpos of 0 means no terminator was consumed, so the whole buffer is kept for the
		// next chunk.
		if (_prevpos > 0) {
			// Removing only up to _prevpos keeps any unterminated tail, such as "AB" after "AB\r"
			// + "CD", at the front of the buffer.
			receiveBuffer.Remove(0, _prevpos);
		}
		return "";
	}

	public String _astreams_terminated() throws Exception {
		// Passes end of stream on to the owner as a queued _Terminated event; the open flag is
		// left unchanged.
		Common.CallSubDelayed(ba, eventSender, eventName + "_Terminated");
		return "";
	}

	public String _class_globals() throws Exception {
		// These defaults apply until _initialize overwrites eventSender and eventName.
		eventSender = new Object();
		eventName = "";
		asyncStreams = new AsyncStreams();
		charset = "UTF8";
		receiveBuffer = new StringBuilderWrapper();
		// "000" is also the value that unknown ATSH headers map to.
		currentCommand = "000";
		logEnabled = false;
		_start_time = 0L;
		_astream_open = false;
		return "";
	}

	public String _initialize(BA _ba, Object _eventsender, String _eventname, File.InputStreamWrapper _ins,
			File.OutputStreamWrapper _out) throws Exception {
		// This must come first: it reruns _class_globals, which replaces asyncStreams and clears
		// the event target.
		innerInitialize(_ba);
		eventSender = _eventsender;
		eventName = _eventname;
		// The "astreams" prefix routes the stream's events to the _astreams_newdata,
		// _astreams_error and _astreams_terminated subs.
		asyncStreams.Initialize(this.ba, _ins.getObject(), _out.getObject(), "astreams");
		_astream_open = true;
		// Starts each session with an empty buffer, so no text from an earlier session is carried
		// over.
		receiveBuffer.Initialize();
		_start_time = DateTime.getNow();
		return "";
	}

	public String _writelog(String _line) throws Exception {
		File.TextWriterWrapper _logwriter = new File.TextWriterWrapper();
		// In simulation mode the leading "e" marks the line; otherwise a space keeps the columns
		// aligned.
		String _simt = main._simulationmode ? "e" : " ";
		if (Common.Not(main._savelog)) {
			return "";
		}
		// A new log file is created when none exists; after that each line is appended.
		if (!File.Exists(main._logdirectory, main._logfilename)) {
			_logwriter.Initialize(File.OpenOutput(main._logdirectory, main._logfilename, false).getObject());
		} else {
			_logwriter.Initialize(File.OpenOutput(main._logdirectory, main._logfilename, true).getObject());
		}
		long _now = DateTime.getNow();
		String _date = DateTime.Date(_now);
		String _time = DateTime.Time(_now);
		// Elapsed milliseconds since _initialize, line count and prompt count come first, at
		// minimum widths of 6, 3 and 2 integer digits.
		_logwriter.WriteLine(_simt + _date + " " + _time + " " + Common.NumberFormat(DateTime.getNow() - _start_time, 6, 0) + "  "
				+ Common.NumberFormat(scanner._linecount, 3, 0) + "  "
				+ Common.NumberFormat(scanner._promptcount, 2, 0) + "  " + _line);
		// The file is opened and closed for every line, so each written line is on disk before the
		// next call.
		_logwriter.Close();
		return "";
	}

	public String _closeastream() throws Exception {
		if (_astream_open) {
			// After closing, further writes are not guarded here; callers should stop sending once
			// this has run.
			asyncStreams.Close();
		}
		_astream_open = false;
		return "";
	}

	public String _padhex(String _hex) throws Exception {
		// Pads a single hex digit to two, for example char 9 gives "9" and then "09"; longer
		// values are returned as they are.
		if (_hex.length() < 2) {
			_hex = "0" + _hex;
		}
		return _hex;
	}

	// In simulation mode canned replies are fed back as received data instead of writing to the stream.
	public String _processcommand(String _cmd) throws Exception {
		// A lone carriage return is logged as "[13]" so that it shows up in the log file.
		if (logEnabled) {
			if (_cmd.equals(BA.ObjectToString(Common.Chr(13)))) {
				_writelog("Out => [13]");
			} else {
				_writelog("Out => " + _cmd);
			}
		}
		// Examples: "ATSH79B" (length 7) sets currentCommand to "7BB" through the table below,
		// "ATCM7B4" sets it to "7B4", and "ATCRA709" (length 8) sets it to "709". Other commands
		// leave it unchanged.
		if (_cmd.length() == 7) {
			if (_cmd.substring(0, 4).equals("ATSH")) {
				// Headers not in the list fall back to "000".
				switch (BA.switchObjectToInt(_cmd.substring(4), "797", "79B", "792", "743", "745")) {
					case 0:
						currentCommand = "79A";
						break;
					case 1:
						currentCommand = "7BB";
						break;
					case 2:
						currentCommand = "793";
						break;
					case 3:
						currentCommand = "763";
						break;
					case 4:
						currentCommand = "765";
						break;
					default:
						currentCommand = "000";
						break;
				}
			} else if (_cmd.substring(0, 4).equals("ATCM")) {
				currentCommand = _cmd.substring(4);
			}
		} else if (_cmd.length() == 8 && _cmd.substring(0, 5).equals("ATCRA")) {
			currentCommand = _cmd.substring(5);
		}
		// Only simulation mode avoids the stream; there each reply is run through
		// _astreams_newdata at once, so lines and prompts are raised as if they had been received.
		if (main._simulationmode) {
			String _reply;
			String _nextreply;
			// A bare carriage return is matched as if it were "ATMA"; any command not listed gets
			// the default "OK" reply.
			switch (BA.switchObjectToInt(_cmd.equals(BA.ObjectToString(Common.Chr(13))) ? "ATMA" : _cmd,
					"X", "ATMA", "0210C0", "022101", "022102", "022104", "022106", "022110", "02211F", "022181",
					"0322124E", "0322115D", "0322132A", "03221255", "03221304", "03221234", "03221203", "03221205",
					"03221210", "03221230", "ATZ", "ATI", "ATRV")) {
				case 0:
					_reply = "STOPPED" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				case 1:
					// The simulated reply depends on the header set earlier by ATCRA or ATCM; the
					// other branch below ends with two carriage returns and no '>'.
					if (currentCommand.equals("7B4") || currentCommand.equals("709")) {
						_reply = "1CB0000000000030A" + BA.ObjectToString(Common.Chr(13))
								+ "1CA0000000005005033" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002B00" + BA.ObjectToString(Common.Chr(13))
								+ "1CB00000000000000" + BA.ObjectToString(Common.Chr(13))
								+ "1CA0000000005005044" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002C00" + BA.ObjectToString(Common.Chr(13))
								+ "1CB00000000000185" + BA.ObjectToString(Common.Chr(13))
								+ "1CA0000000005005055" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002D00" + BA.ObjectToString(Common.Chr(13))
								+ "1CA0000000005005066" + BA.ObjectToString(Common.Chr(13))
								+ "1CB0000000000028F" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002E00" + BA.ObjectToString(Common.Chr(13))
								+ "1CB0000000000030A" + BA.ObjectToString(Common.Chr(13))
								+ "1CA0000000005005077" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002F00" + BA.ObjectToString(Common.Chr(13))
								+ "1CB00000000000000" + BA.ObjectToString(Common.Chr(13))
								+ "1CA0000000005005088" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002000" + BA.ObjectToString(Common.Chr(13))
								+ "1CB00000000000185" + BA.ObjectToString(Common.Chr(13))
								+ "1CA0000000005005099" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002100" + BA.ObjectToString(Common.Chr(13))
								+ "1CB0000000000028F" + BA.ObjectToString(Common.Chr(13))
								+ "1CA00000000050050AA" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002200" + BA.ObjectToString(Common.Chr(13))
								+ "1CB0000000000030A" + BA.ObjectToString(Common.Chr(13))
								+ "1CA00000000050050BB" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002300" + BA.ObjectToString(Common.Chr(13))
								+ "1CB00000000000000" + BA.ObjectToString(Common.Chr(13))
								+ "1CA00000000050050CC" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002400" + BA.ObjectToString(Common.Chr(13))
								+ "1CB00000000000185" + BA.ObjectToString(Common.Chr(13))
								+ "1CA00000000050050DD" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002500" + BA.ObjectToString(Common.Chr(13))
								+ "1CB0000000000028F" + BA.ObjectToString(Common.Chr(13))
								+ "1CB0" + BA.ObjectToString(Common.Chr(13))
								+ "1CA00000000050050EE" + BA.ObjectToString(Common.Chr(13))
								+ "1800000000000002600" + BA.ObjectToString(Common.Chr(13))
								+ "1CB0000000000030A" + BA.ObjectToString(Common.Chr(13))
								+ "1CA000" + BA.ObjectToString(Common.Chr(13))
								+ "BUFFER FULL" + BA.ObjectToString(Common.Chr(13))
								+ BA.ObjectToString(Common.Chr(13)) + ">";
					} else {
						_reply = "5B36AB030D1D003030A" + BA.ObjectToString(Common.Chr(13))
								+ BA.ObjectToString(Common.Chr(13));
					}
					_nextreply = "";
					break;
				case 2:
					_reply = "79A0250C00000000000" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 3:
					// The header chosen by an earlier ATSH decides which block is returned.
					if (currentCommand.equals("7BB")) {
						_reply = "7BB1029610100000916" + BA.ObjectToString(Common.Chr(13)) + "7BB21028600000533FF"
								+ BA.ObjectToString(Common.Chr(13)) + "7BB22FFFFFF156610A2"
								+ BA.ObjectToString(Common.Chr(13)) + "7BB2379B02ECE039800"
								+ BA.ObjectToString(Common.Chr(13)) + "7BB245C1E1C0000A4D5"
								+ BA.ObjectToString(Common.Chr(13)) + "7BB250008E486800005"
								+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
						_nextreply = "";
						break;
					}
					if (currentCommand.equals("763")) {
						_reply = "7631082610100000000" + BA.ObjectToString(Common.Chr(13)) + "76321000000003DF900"
								+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
						_nextreply = "";
						break;
					}
					// With any other header the reply is empty; _astreams_newdata then appends
					// nothing and raises no event.
					_reply = "";
					_nextreply = "";
					break;
				case 4:
					_reply = "7BB10C661020C730CD3" + BA.ObjectToString(Common.Chr(13)) + "7BB210D130CB90CC50C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB22CA0C7C0CB40CE4"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB230CBD0CF10C750D"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB240B0D1B0CE20CE5"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB250CCB0CAB0BEC0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB26750CA30C980C16"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB270C650C770C9A0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB289D0C770D070CF9"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB290C6C0D030CFC0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2AA30CDA0CC70C85"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2B0CDD0C970C530C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2C270C720B840BBF"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2D0C330C710C730C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2E0C0C160C6C0C81"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2F0C490CFB0CED0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB20920CC50C890CD9"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB210CA00C9A0CAD0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB22E50D1C0D3E0D2F"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB230D180CFF0CEB0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB24EE0CDC0D180D11"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB250C680CBC0D0A0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB266B0CD90CB40C97"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB270C880CD30CD70C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB28EE0CE30C980D0A"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB290CE80CF90CDC0C"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2A9C0C830C900CAB"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2B0C9D0CC20C3779"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2CB479B4FFFFFFFF"
							+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				case 5:
					_reply = "7BB1010610402320F02" + BA.ObjectToString(Common.Chr(13)) + "7BB212710024F0C0257"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB220C0C00FFFFFFFF"
							+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				case 6:
					_reply = "7BB101A6106000D0F00" + BA.ObjectToString(Common.Chr(13)) + "7BB21020B0000000000"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB2200000000000000"
							+ BA.ObjectToString(Common.Chr(13)) + "7BB23000000000000FF"
							+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				case 7:
					_reply = "765100B611000000000" + BA.ObjectToString(Common.Chr(13)) + "765210000F00000FFFF"
							+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				case 8:
					_reply = "7651020611F50569204" + BA.ObjectToString(Common.Chr(13)) + "76521B02BA3AB2BD2A5"
							+ BA.ObjectToString(Common.Chr(13)) + "765222B000000000000"
							+ BA.ObjectToString(Common.Chr(13)) + "7652300000000000000"
							+ BA.ObjectToString(Common.Chr(13)) + "765240000000000FFFF"
							+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				case 9:
					// The reply is chosen by main._variant rather than by the command alone.
					if (main._variant == 800) {
						_reply = "79A101561814A4E3141" + BA.ObjectToString(Common.Chr(13))
								+ "79A215A304350344254" + BA.ObjectToString(Common.Chr(13))
								+ "79A223030303439334C" + BA.ObjectToString(Common.Chr(13))
								+ "79A2326000000000000" + BA.ObjectToString(Common.Chr(13))
								+ BA.ObjectToString(Common.Chr(13)) + ">";
					} else {
						_reply = "79A1015618120202020" + BA.ObjectToString(Common.Chr(13))
								+ "79A212020415A45302D" + BA.ObjectToString(Common.Chr(13))
								+ "79A2230353230333400" + BA.ObjectToString(Common.Chr(13))
								+ "79A2300000000000000" + BA.ObjectToString(Common.Chr(13))
								+ BA.ObjectToString(Common.Chr(13)) + ">";
					}
					_nextreply = "";
					break;
				case 10:
					_reply = "79A0762124E0003000B" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 11:
					_reply = "79A0762115D4E464E00" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 12:
					_reply = "79A0562132A10600000" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 13:
					_reply = "79A0762125500000000" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 14:
					_reply = "79A0562130480BA0000" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 15:
					_reply = "79A0762123400000A0A" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 16:
					_reply = "79A07621203FFFFFFFF" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 17:
					_reply = "79A0762120502D5FFFF" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 18:
					_reply = "7930562121002000000" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 19:
					_reply = "79305621230002D0000" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13))
							+ ">";
					_nextreply = "";
					break;
				case 20:
					// echo of the reset command, followed by the adapter banner
					_reply = "ATZ" + BA.ObjectToString(Common.Chr(13));
					_nextreply = BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + "ELM327 v1.6"
							+ BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					break;
				case 21:
					_reply = "ELM327 v1.6" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				case 22:
					_reply = "10.7V" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
				default:
					_reply = "OK" + BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(13)) + ">";
					_nextreply = "";
					break;
			}
			// getBytes throws if charset names an encoding Java does not know.
			_astreams_newdata(_reply.getBytes(charset));
			if (!_nextreply.equals("")) {
				_astreams_newdata(_nextreply.getBytes(charset));
			}
		} else {
			// In real mode the command is written as given; any terminator must already be part of
			// _cmd.
			asyncStreams.Write(_cmd.getBytes(charset));
		}
		return "";
	}

	@Override
	public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
		// Records the sender for the runtime, then reports that no sub is handled here, so
		// dispatch is left to the BA runtime.
		BA.senderHolder.set(_sender);
		return BA.SubDelegator.SubNotFound;
	}
}
