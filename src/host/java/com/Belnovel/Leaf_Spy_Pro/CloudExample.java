/*
 * Runs the dropboxv2a client end to end over HTTP against a local CloudServerStandIn. The test
 * writes two files under the app's files dir, points the client's URLs at the server and issues
 * one request at a time. After each, await blocks until the Callback has counted the expected
 * running total of events. Callback records every event in received and keeps the last listing, so
 * its cursor can feed the next request. The error-log part switches main's flags directly and
 * reads the file back.
 */
package com.Belnovel.Leaf_Spy_Pro;

import anywheresoftware.b4a.objects.collections.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import standin.CloudServerStandIn;

/**
 * Drives the cloud file client (dropboxv2a) against the stand-in server (README: "Cloud files"):
 * create a folder, upload two files, list the folder, continue the listing, download a file,
 * delete one; then, with the error log on, an upload of a file that does not exist. Prints each
 * event that the callback receives, the app's log and the error log's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {
	private static final String TOKEN = "example-token";

	/** The callback object: each sub prints what it receives. */
	public static class Callback {
		/**
		 * Every event in arrival order; await compares its size against a running total, not
		 * against a count per step.
		 */
		final List<String> received = new ArrayList<>();
		/**
		 * The last ListFolder reply, kept so its cursor can be read.
		 */
		Map listing;

		private void got(String event) {
			// Printing the log first keeps the app's lines ahead of the event they led to.
			AndroidHost.printLog();
			received.add(event);
			System.out.println("  event " + event);
		}

		/**
		 * The subs are named for the "dbx" event name given to _initialize below.
		 */
		public void _dbx_createdfolder(boolean success, String folderPath) {
			got("dbx_CreatedFolder(" + success + ", " + folderPath + ")");
		}

		public void _dbx_fileupload(boolean success, Map meta) {
			got("dbx_FileUpload(" + success + ", " + meta + ")");
		}

		public void _dbx_listfolder(boolean success, Map data) {
			listing = data;
			got("dbx_ListFolder(" + success + ", " + data + ")");
		}

		public void _dbx_listfolders(boolean success, Map data) {
			got("dbx_ListFolders(" + success + ", " + data + ")");
		}

		public void _dbx_filedownloadfinished(Map data) {
			got("dbx_FileDownloadFinished(" + data + ")");
		}

		public void _dbx_delete(Map data) {
			got("dbx_delete(" + data + ")");
		}
	}

	@Test
	public void run() throws Exception {
		AndroidHost.reset();
		AndroidHost.launchMain(null);
		// Lines from the launch are dropped so only the cloud calls' log shows.
		AndroidHost.skipLog();
		Callback callback = new Callback();
		File files = AndroidHost.app().getFilesDir();
		File up = new File(files, "upload");
		File down = new File(files, "download");
		up.mkdirs();
		down.mkdirs();
		Files.writeString(new File(up, "a.txt").toPath(), "first file\n2019 trip log\n");
		Files.writeString(new File(up, "b.txt").toPath(), "second file\n");

		// The second argument gives one entry per listing page, so listing two files needs the
		// continue call.
		try (CloudServerStandIn server = new CloudServerStandIn(TOKEN, 1)) {
			System.out.println("stand-in server: " + server.apiUrl() + " and " + server.contentUrl()
					+ " (one entry per listing page), files in " + server.root());
			dropboxv2a dbx = new dropboxv2a();
			dbx._initialize(main.processBA, callback, "dbx", TOKEN, false);
			// Set after _initialize and before any request, so every call goes to the local
			// server.
			dbx._apiurl = server.apiUrl();
			dbx._contenturl = server.contentUrl();

			step("create folder /CarLogs");
			dbx._createfolder("/CarLogs");
			await(callback, 1);
			step("upload a.txt and b.txt from " + up);
			dbx._upload(up.getPath(), "a.txt", "/CarLogs", "a.txt");
			dbx._upload(up.getPath(), "b.txt", "/CarLogs", "b.txt");
			// One folder event plus two upload events makes 3.
			await(callback, 3);
			step("list folder /CarLogs");
			dbx._listfolder("/CarLogs");
			await(callback, 4);
			step("continue the listing with its cursor");
			// The cursor comes from the previous listing, so this step must follow the ListFolder
			// await.
			dbx._listfolderscontinue((String) callback.listing.Get("cursor"));
			await(callback, 5);
			step("download /CarLogs/a.txt to " + down);
			dbx._downloadfile("/CarLogs/a.txt", down.getPath(), "a.txt");
			await(callback, 6);
			byte[] sent = Files.readAllBytes(new File(up, "a.txt").toPath());
			byte[] got = Files.readAllBytes(new File(down, "a.txt").toPath());
			System.out.println("downloaded file equals the uploaded one: " + Arrays.equals(sent, got) + " (" + got.length + " bytes)");
			step("delete /CarLogs/b.txt");
			dbx._deletefile("/CarLogs/b.txt");
			await(callback, 7);
			try (Stream<java.nio.file.Path> left = Files.walk(server.root())) {
				System.out.println("server's folder now holds:");
				// skip(1) drops the root itself; sorting keeps the listing in a fixed order.
				left.skip(1).sorted().forEach(p -> System.out.println("  " + server.root().relativize(p)));
			}

			// Set directly instead of through the app's own error-log setup.
			main._errlogenabled = true;
			main._errlogready = true;
			File missing = new File(files, "LEAF_BT_CAN/logs");
			step("error log on; upload " + missing + "/missing.txt, which does not exist");
			dbx._upload(missing.getPath(), "missing.txt", "/CarLogs", "missing.txt");
			// No await: this step expects no callback event, so idle only runs what was queued
			// before the log, toast and error log are read.
			AndroidHost.idle();
			AndroidHost.printLog();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			File errlog = new File(main._errlogdir, main._errlogfile);
			System.out.println("error log " + errlog + ":");
			// readAllLines throws if the error log was never written.
			for (String line : Files.readAllLines(errlog.toPath(), StandardCharsets.UTF_8))
				System.out.println("  " + line);
			System.out.println("events received: " + callback.received.size());
		}
	}

	private void step(String what) {
		AndroidHost.printLog();
		System.out.println(what);
	}

	private void await(Callback callback, int events) throws InterruptedException {
		// Waits up to 10 s of wall time, running the main thread between checks; events arrive
		// only once HTTP replies come back from other threads.
		if (!AndroidHost.idleUntil(() -> callback.received.size() >= events, 10000))
			throw new AssertionError("no reply from the stand-in within 10 s");
		AndroidHost.printLog();
	}
}
