/*
 * Runs the dropboxv2a client against a CloudServerStandIn, with its API and content URLs pointed
 * at that server. A Callback records every event, its method names built from the "dbx" prefix
 * given to _initialize. The calls are asynchronous: next() idles until an unread event exists and
 * takes events strictly in order, so tests must consume them in the order they are raised. Files
 * are written and read in the app's files directory, while the path helpers and the error log
 * writer are called directly.
 */
package com.Belnovel.Leaf_Spy_Pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.objects.collections.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.CloudServerStandIn;

/** The cloud file client (dropboxv2a) against the stand-in server, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	/**
	 * The token the server is built with; the wrong-token test shows any other one being refused.
	 */
	private static final String TOKEN = "test-token";
	private final Callback callback = new Callback();
	private CloudServerStandIn server;
	private File files;
	/**
	 * Index of the next unread event in callback.events, advanced only by next().
	 */
	private int taken;

	/** Records each event as {name, args...}. */
	public static class Callback {
		/**
		 * Each entry holds the event name followed by its arguments; the delete event is recorded
		 * as lower-case "delete".
		 */
		final List<Object[]> events = new ArrayList<>();

		public void _dbx_createdfolder(boolean success, String path) {
			events.add(new Object[] {"CreatedFolder", success, path});
		}

		public void _dbx_fileupload(boolean success, Map meta) {
			events.add(new Object[] {"FileUpload", success, meta});
		}

		public void _dbx_listfolder(boolean success, Map data) {
			events.add(new Object[] {"ListFolder", success, data});
		}

		public void _dbx_listfolders(boolean success, Map data) {
			events.add(new Object[] {"ListFolders", success, data});
		}

		public void _dbx_filedownloadfinished(Map data) {
			events.add(new Object[] {"FileDownloadFinished", data});
		}

		public void _dbx_delete(Map data) {
			events.add(new Object[] {"delete", data});
		}
	}

	@Before
	public void setUp() throws Exception {
		AndroidHost.reset();
		AndroidHost.launchMain(null);
		server = new CloudServerStandIn(TOKEN, 1);
		files = AndroidHost.app().getFilesDir();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private dropboxv2a client(String token) throws Exception {
		dropboxv2a dbx = new dropboxv2a();
		dbx._initialize(main.processBA, callback, "dbx", token, false);
		// The endpoints are overridden after _initialize, so every request goes to the local
		// server.
		dbx._apiurl = server.apiUrl();
		dbx._contenturl = server.contentUrl();
		return dbx;
	}

	/** The next event, once it has arrived. */
	private Object[] next(String name) throws Exception {
		// Waits up to 10000 for the list to grow past taken, and fails with the missing event's
		// name.
		assertTrue("no " + name, AndroidHost.idleUntil(() -> callback.events.size() > taken, 10000));
		Object[] e = callback.events.get(taken++);
		assertEquals(name, e[0]);
		return e;
	}

	/** A value of a Map, or of a plain map inside one (a listing's entry). */
	private static Object get(Object map, String key) {
		// Top-level results arrive as Map wrappers, while entries inside a listing are plain
		// java.util.Map, so both kinds are accepted.
		return map instanceof Map ? ((Map) map).Get(key) : ((java.util.Map<?, ?>) map).get(key);
	}

	private File local(String name, String text) throws Exception {
		File f = new File(files, name);
		// Files.writeString writes UTF-8 and replaces any existing file of that name.
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void roundTrip() throws Exception {
		dropboxv2a dbx = client(TOKEN);
		dbx._createfolder("/Trip");
		Object[] created = next("CreatedFolder");
		assertEquals(true, created[1]);
		assertEquals("/Trip", created[2]);

		File a = local("a.txt", "ELM327 v1.5\r\n>");
		local("b.txt", "second");
		// Arguments are local folder, local name, remote folder and remote name; the reply's meta
		// carries path_display.
		dbx._upload(files.getPath(), "a.txt", "/Trip", "a.txt");
		Object[] up = next("FileUpload");
		assertEquals(true, up[1]);
		assertEquals("/Trip/a.txt", get(up[2], "path_display"));
		dbx._upload(files.getPath(), "b.txt", "/Trip", "b.txt");
		next("FileUpload");

		// The stand-in answers one entry per page: the continuation brings the second.
		dbx._listfolder("/Trip");
		Object[] list = next("ListFolder");
		assertEquals(true, list[1]);
		assertEquals("/Trip/a.txt", get(((List<?>) get(list[2], "entries")).get(0), "path_display"));
		assertEquals(true, get(list[2], "has_more"));
		// has_more true with a cursor means another page, and its continuation answers through
		// ListFolders, not ListFolder.
		dbx._listfolderscontinue((String) get(list[2], "cursor"));
		Object[] more = next("ListFolders");
		assertEquals(true, more[1]);
		assertEquals("/Trip/b.txt", get(((List<?>) get(more[2], "entries")).get(0), "path_display"));
		assertEquals(false, get(more[2], "has_more"));

		File down = new File(files, "down");
		down.mkdirs();
		dbx._downloadfile("/Trip/a.txt", down.getPath(), "copy.txt");
		next("FileDownloadFinished");
		// The downloaded copy must match byte for byte, CR LF included.
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(down, "copy.txt").toPath()));

		dbx._deletefile("/Trip/b.txt");
		assertEquals("/Trip/b.txt", get(next("delete")[1], "path_display"));
		// Deletion is checked on the server's own disk, under its root.
		assertFalse(Files.exists(server.root().resolve("Trip/b.txt")));
	}

	@Test
	public void failedCreateFallsBackToRequestedPath() throws Exception {
		client("wrong-token")._createfolder("/Refused");
		Object[] e = next("CreatedFolder");
		assertEquals(false, e[1]);
		// Even on failure, the event carries the path that was asked for.
		assertEquals("/Refused", e[2]);
	}

	@Test
	public void failedListContinueAndDeletePassTheirUnfilledMaps() throws Exception {
		dropboxv2a dbx = client(TOKEN);
		dbx._listfolder("/missing");
		Object[] e = next("ListFolder");
		assertEquals(false, e[1]);
		// A failure hands over a Map that was never initialised, so handlers must check
		// IsInitialized before reading it.
		assertFalse(((Map) e[2]).IsInitialized());
		dbx._listfolderscontinue("no-such-cursor");
		e = next("ListFolders");
		assertEquals(false, e[1]);
		assertFalse(((Map) e[2]).IsInitialized());
		dbx._deletefile("/missing.txt");
		assertFalse(((Map) next("delete")[1]).IsInitialized());
	}

	/** The handler writes to the tag's folder and name; a failed one is logged, keeps the local file and reports no download. */
	@Test
	public void downloadHandlerWritesUnderTheTagsFolder() throws Exception {
		dropboxv2a dbx = client(TOKEN);
		File a = local("a.txt", "cells");
		dbx._upload(files.getPath(), "a.txt", "", "a.txt");
		next("FileUpload");
		File dest = new File(files, "logs/2024");
		dest.mkdirs();
		// The folder is passed with a trailing slash, yet the event's Path comes back without one.
		dbx._downloadfile("/a.txt", dest.getPath() + "/", "trip.txt");
		Object[] e = next("FileDownloadFinished");
		assertEquals(dest.getPath(), get(e[1], "Path"));
		assertEquals("trip.txt", get(e[1], "Filename"));
		assertEquals(new File(dest, "trip.txt").getPath(), get(e[1], "download"));
		assertEquals("cells", Files.readString(new File(dest, "trip.txt").toPath()));

		int logged = ShadowLog.getLogsForTag("B4A").size();
		// For a missing remote file, download is "", the existing trip.txt keeps "cells", and at
		// least one B4A log line is added.
		dbx._downloadfile("/gone.txt", dest.getPath(), "trip.txt");
		e = next("FileDownloadFinished");
		assertEquals("trip.txt", get(e[1], "Filename"));
		assertEquals(dest.getPath(), get(e[1], "Path"));
		assertEquals("", get(e[1], "download"));
		assertEquals("cells", Files.readString(new File(dest, "trip.txt").toPath()));
		assertTrue(ShadowLog.getLogsForTag("B4A").size() > logged);
	}

	@Test
	public void parentPathAndFileName() throws Exception {
		dropboxv2a dbx = new dropboxv2a();
		// The root is its own parent and has an empty name. A trailing slash gives the folder
		// above and an empty name, and a name without a slash comes back whole.
		assertEquals("/", dbx._getparentpath("/"));
		assertEquals("", dbx._getfilename("/"));
		assertEquals("/", dbx._getparentpath("/a"));
		assertEquals("a", dbx._getfilename("/a"));
		assertEquals("/a", dbx._getparentpath("/a/b/"));
		assertEquals("", dbx._getfilename("/a/b/"));
		assertEquals("/a/b", dbx._getparentpath("/a/b/c.txt"));
		assertEquals("c.txt", dbx._getfilename("/a/b/c.txt"));
		assertEquals("name.txt", dbx._getfilename("name.txt"));
	}

	@Test
	public void errorLogWritesOnlyWhenReadyOrPendingAndEnabled() throws Exception {
		dropboxv2a dbx = client(TOKEN);
		File log = new File(main._errlogdir, main._errlogfile);
		main._errlogenabled = true;
		// Enabled but neither ready nor pending: nothing is written.
		dbx._writeerrlog("neither ready nor pending");
		assertFalse(log.exists());

		main._errlogenabled = false;
		main._errlogpending = true;
		// Pending without enabled writes nothing but still clears pending.
		dbx._writeerrlog("pending, not enabled");
		assertFalse(log.exists());
		assertFalse(main._errlogpending);

		main._errlogenabled = true;
		main._errlogpending = true;
		main._errorcount = 5;
		scanner._scancount = 7;
		scanner._scanindex = 3;
		dbx._writeerrlog("pending and enabled");
		assertFalse(main._errlogpending);
		main._errlogready = true;
		dbx._writeerrlog("ready and enabled");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		// The pending line carries _errorcount in two digits, _scancount in three and _scanindex
		// right-aligned in two, so 5, 7 and 3 become "05 007  3".
		assertTrue(lines.get(0), lines.get(0).endsWith(" 05 007  3 pending and enabled"));
		assertTrue(lines.get(1), lines.get(1).endsWith(" ready and enabled"));
	}
}
