/*
 * Exercises asyncsteamstext against simulated replies and against real streams. The test object is
 * the channel's events target: the channel is initialized with the prefix "AstreamT", and its
 * events reach the _astreamt_ methods. Those methods collect lines and count errors and
 * terminations in shared fields. send() clears the lines, issues one command, idles and returns a
 * copy. feed() writes into a pipe and waits until a condition on those fields holds.
 * startSimulation sets main's mode and logging globals before main launches, and the log
 * assertions read the file named by main's log directory and file name.
 */
package com.Belnovel.Leaf_Spy_Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.objects.streams.File.InputStreamWrapper;
import anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The text channel (asyncsteamstext) and simulation mode, as scanner owns and uses them. */
@RunWith(RobolectricTestRunner.class)
public class TextChannelTest {
	/**
	 * Lines received by the channel. send() clears them, but the parser test lets them build up
	 * across feeds.
	 */
	private final List<String> lines = new ArrayList<>();
	private int errors;
	private int ends;

	// The channel's events, raised on its event sender as on scanner.
	public void _astreamt_newtext(String text) {
		lines.add(text);
	}

	public void _astreamt_error() {
		errors++;
	}

	public void _astreamt_terminated() {
		ends++;
	}

	@Before
	public void setUp() {
		AndroidHost.reset();
	}

	/** Starts the app in simulation mode, as its saved settings would; log says whether logging is on. */
	private static void startSimulation(boolean log) {
		// The settings are set in the runnable given to launchMain, so they are in place as main
		// starts.
		AndroidHost.launchMain(() -> {
			main._simulationmode = true;
			main._savelog = log;
			main._logenabled = log;
		});
	}

	/** A channel on scanner's context whose events come to this test. */
	private asyncsteamstext channel(InputStream in, OutputStream out) throws Exception {
		InputStreamWrapper ins = new InputStreamWrapper();
		ins.setObject(in);
		OutputStreamWrapper outs = new OutputStreamWrapper();
		outs.setObject(out);
		asyncsteamstext ch = new asyncsteamstext();
		// The channel uses scanner's process context, as scanner's own does. Events go to this
		// test object.
		ch._initialize(scanner.processBA, this, "AstreamT", ins, outs);
		return ch;
	}

	private List<String> send(asyncsteamstext ch, String cmd) throws Exception {
		lines.clear();
		ch._processcommand(cmd);
		// Replies are collected only after idling; the copy keeps them when the next send clears
		// lines.
		AndroidHost.idle();
		return new ArrayList<>(lines);
	}

	private static List<String> logFile() throws IOException {
		return Files.readAllLines(new File(main._logdirectory, main._logfilename).toPath());
	}

	@Test
	public void simulationRunReachesScannerAndTheLogFile() throws Exception {
		startSimulation(true);

		List<String> received = new ArrayList<>();
		// Each line scanner receives is logged under the "B4A" tag as "Line n: text", which is
		// what BA.LogInfo writes to.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			if (item.msg.startsWith("Line "))
				received.add(item.msg);
		assertEquals(Arrays.asList("Line 1: ATZ", "Line 2: ELM327 v1.6", "Line 3: >"), received);
		assertEquals("ELM327 v1.6", scanner._elm_version);
		assertTrue(scanner._cmdready);
		// the echo and the banner arrive as two chunks, each logged as it is received
		List<String> log = logFile();
		assertEquals(3, log.size());
		assertTrue(log.get(0), log.get(0).startsWith("e") && log.get(0).endsWith("  Out => ATZ"));
		assertTrue(log.get(1), log.get(1).endsWith("  In =>  ATZ [0d] "));
		assertTrue(log.get(2), log.get(2).endsWith("  In =>   [0d]  [0d] ELM327_v1.6 [0d]  [0d] >"));
	}

	@Test
	public void headerCommandsChooseTheSimulatedReply() throws Exception {
		startSimulation(false);
		// In simulation no streams are needed, because replies are produced without them.
		asyncsteamstext ch = channel(null, null);

		// a command the simulator does not know gets OK
		assertEquals(Arrays.asList("OK", ">"), send(ch, "ATSH79B"));
		// Six lines of frames, then the prompt as the seventh.
		List<String> reply = send(ch, "022101");
		assertEquals(7, reply.size());
		assertEquals("7BB1029610100000916", reply.get(0));
		assertEquals(">", reply.get(6));
		send(ch, "ATSH743");
		assertEquals(Arrays.asList("7631082610100000000", "76321000000003DF900", ">"), send(ch, "022101"));
		// another header: no reply at all
		send(ch, "ATSH797");
		assertEquals(Collections.emptyList(), send(ch, "022101"));

		// a lone CR monitors: one frame without a prompt, logged as [13]
		main._savelog = true;
		ch.logEnabled = true;
		assertEquals(Arrays.asList("5B36AB030D1D003030A"), send(ch, "\r"));
		List<String> log = logFile();
		// A sent CR is logged in decimal as [13], while received ones appear in hex as [0d].
		assertTrue(log.get(0), log.get(0).endsWith("  Out => [13]"));
		assertTrue(log.get(1), log.get(1).endsWith("  In =>  5B36AB030D1D003030A [0d]  [0d] "));
		ch.logEnabled = false;

		// after ATCRA7B4 or ATCM709 the lone CR gets the monitored frames up to a full buffer
		send(ch, "ATCRA7B4");
		List<String> frames = send(ch, "\r");
		// 41 lines: 39 frames, then "BUFFER FULL" and the prompt.
		assertEquals(41, frames.size());
		assertEquals("1CB0000000000030A", frames.get(0));
		assertEquals(Arrays.asList("BUFFER FULL", ">"), frames.subList(39, 41));
		send(ch, "ATCM709");
		// ATCM709 yields the same frames as ATCRA7B4.
		assertEquals(frames, send(ch, "\r"));

		// the other headers, and one not listed, set the prefix the replies are chosen by
		String[][] headers = {{"ATSH792", "793"}, {"ATSH745", "765"}, {"ATSH7E4", "000"}};
		for (String[] h : headers) {
			send(ch, h[0]);
			// currentCommand holds the prefix the replies are chosen by; the message names the
			// header that failed.
			assertEquals(h[0], h[1], ch.currentCommand);
		}

		// main._variant picks between two replies to 022181, and the two differ only in their
		// tail.
		main._variant = 800;
		assertEquals("79A101561814A4E3141", send(ch, "022181").get(0));
		main._variant = 0;
		assertEquals("79A1015618120202020", send(ch, "022181").get(0));
	}

	private void feed(PipedOutputStream adapter, String text, java.util.function.BooleanSupplier received) throws Exception {
		adapter.write(text.getBytes(StandardCharsets.UTF_8));
		adapter.flush();
		// This waits up to 5000 ms, because the channel reads the pipe on another thread; the
		// chunk is the message if it times out.
		assertTrue(text, AndroidHost.idleUntil(received, 5000));
	}

	@Test
	public void parserSplitsLinesFromAStream() throws Exception {
		startSimulation(false);
		// Simulation is turned off only after launch, so this channel's commands go to its
		// streams.
		main._simulationmode = false;
		PipedOutputStream adapter = new PipedOutputStream();
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		asyncsteamstext ch = channel(new PipedInputStream(adapter), written);
		// Baseline count, since prompts may already have been counted during start-up.
		int prompts = scanner._promptcount;

		// outside simulation the command is written to the stream
		ch._processcommand("ATZ\r");
		assertEquals("ATZ\r", written.toString("UTF-8"));

		// a partial line waits for the rest
		feed(adapter, "EL", () -> ch.receiveBuffer.getLength() == 2);
		assertEquals(Collections.emptyList(), lines);
		feed(adapter, "M327 v1.5\r", () -> lines.size() == 1);
		// the LF of that CR starts the next chunk: no empty line
		feed(adapter, "\nOK\n", () -> lines.size() == 2);
		// The second CR after B makes no empty line. The count of five covers ELM327 v1.5, OK, A,
		// B and >.
		feed(adapter, "A\r\nB\r\r>", () -> lines.size() == 5);
		assertEquals(Arrays.asList("ELM327 v1.5", "OK", "A", "B", ">"), lines);
		assertEquals(0, ch.receiveBuffer.getLength());
		// the prompt and each line ended by CR are counted, a line ended by LF is not
		assertEquals(prompts + 4, scanner._promptcount);

		adapter.close();
		// Closing the writer ends the stream, which must raise terminated exactly once.
		assertTrue(AndroidHost.idleUntil(() -> ends == 1, 5000));
	}

	@Test
	public void closeAndStreamErrorCloseTheStreamOnce() throws Exception {
		startSimulation(false);
		// closes[0] counts closes of the first stream and closes[1] those of the failing one.
		int[] closes = new int[2];

		PipedOutputStream adapter = new PipedOutputStream();
		asyncsteamstext ch = channel(new PipedInputStream(adapter) {
			@Override
			public void close() throws IOException {
				closes[0]++;
				super.close();
			}
		}, null);
		ch._closeastream();
		ch._closeastream();
		// The second _closeastream does not close the stream again.
		assertEquals(1, closes[0]);
		assertFalse(ch._astream_open);
		// Closes the writer end of the pipe as well.
		adapter.close();

		// A stream whose first read throws, so the error path runs without any command.
		asyncsteamstext failing = channel(new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("link lost");
			}

			@Override
			public void close() {
				closes[1]++;
			}
		}, null);
		assertTrue(AndroidHost.idleUntil(() -> errors == 1, 5000));
		assertEquals(1, closes[1]);
		assertFalse(failing._astream_open);
		// The exception is kept on scanner's process context, where any BA of that process reads
		// it.
		assertEquals("link lost", scanner.processBA.getLastException().getMessage());
		failing._closeastream();
		// A close after the error does not close the stream a second time.
		assertEquals(1, closes[1]);
	}
}
