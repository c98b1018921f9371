/*
 * Exercises the BLE path through starter under Robolectric. Each test resets AndroidHost, launches
 * main with optional settings, and puts a BleAdapterStandIn in range with a given name and service
 * count. It then idles until main, starter and scanner state settles. Assertions compare the ids
 * main picked, the writes the adapter recorded and the banner scanner received. ready() is the
 * shared finish line: BLE ready in main and a non-empty version in scanner.
 */
package com.Belnovel.Leaf_Spy_Pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.util.function.BooleanSupplier;

import standin.BleAdapterStandIn;

/** The BLE link through starter: discovery, setup, data and state, with an adapter stand-in in range. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
	/**
	 * Expected service, notify and setup characteristic ids for the default adapter name; the
	 * assertions show commands also go to the notify id.
	 */
	private static final String LINK = "0000fff0-0000-1000-8000-00805f9b34fb", NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb",
			SETUP = "0000fff2-0000-1000-8000-00805f9b34fb";
	private BleAdapterStandIn adapter;

	@Before
	public void setUp() {
		AndroidHost.reset();
	}

	@After
	public void tearDown() {
		if (adapter != null)
			adapter.close();
	}

	/**
	 * Lets one test run several setups in a row. It closes the earlier adapter, resets the host
	 * and applies the settings while launching main, and only then brings the new adapter into
	 * range.
	 */
	private void start(String name, int services, Runnable settings) {
		tearDown();
		AndroidHost.reset();
		AndroidHost.launchMain(settings);
		adapter = BleAdapterStandIn.putInRange(name, services);
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Fails the test if the condition is still false when the 10000 limit given to idleUntil
		// runs out.
		assertTrue(AndroidHost.idleUntil(condition, 10000));
	}

	private static boolean ready() {
		return main._bleready && scanner._elm_version.length() > 0;
	}

	@Test
	public void obdbleAdapterIsSetUpAndScannerGetsTheBanner() throws Exception {
		start("OBDBLE", 4, null);
		until(BleTest::ready);
		assertEquals("ELM327 v1.5", scanner._elm_version);
		assertTrue(scanner._cmdready);
		assertEquals(LINK, main._currentservice);
		assertEquals(NOTIFY, main._notifycharacteristic);
		assertEquals(NOTIFY, main._writecharacteristic);
		assertEquals("LELink2", main._devicename);
		// Two writes in all means nothing else is sent after the reset before the link counts as
		// ready.
		assertEquals(2, adapter.written.size());
		assertEquals(SETUP, adapter.written.get(0).characteristic);
		assertArrayEquals(new byte[] { (byte) 0xff }, adapter.written.get(0).data);
		assertEquals(NOTIFY, adapter.written.get(1).characteristic);
		assertArrayEquals("ATZ\r".getBytes(), adapter.written.get(1).data);
	}

	@Test
	public void setupByteTurnsAutoPowerOffOnOnlyBefore2018() throws Exception {
		// Both runs turn _autopoweroff on and differ only in model year; only 2017 turns the setup
		// byte from 0xff into 12.
		start("OBDBLE", 4, () -> { main._modelyear = 2017; scanner._autopoweroff = true; });
		until(BleTest::ready);
		assertArrayEquals(new byte[] { 12 }, adapter.written.get(0).data);
		start("OBDBLE", 4, () -> { main._modelyear = 2018; scanner._autopoweroff = true; });
		until(BleTest::ready);
		assertArrayEquals(new byte[] { (byte) 0xff }, adapter.written.get(0).data);
	}

	@Test
	public void kiwiAdapterUsesFixedIdsInSecondToLastService() throws Exception {
		start("My KIWI", 4, null);
		until(BleTest::ready);
		List<String> services = adapter.serviceIds();
		// The fixed-id device uses the second-to-last service, and its single write is the reset,
		// so no setup byte is sent.
		assertEquals(services.get(services.size() - 2), main._currentservice);
		assertEquals(BleAdapterStandIn.KIWI_NOTIFY, main._notifycharacteristic);
		assertEquals(BleAdapterStandIn.KIWI_WRITE, main._writecharacteristic);
		assertEquals(1, adapter.written.size());
		assertEquals(BleAdapterStandIn.KIWI_WRITE, adapter.written.get(0).characteristic);
	}

	@Test
	public void otherDeviceIsOnlyCounted() throws Exception {
		start("Headphones", 4, null);
		// After two counted sightings no connection has been made, and scanning is still on.
		until(() -> starter._ble_cnt >= 2);
		assertEquals(0, adapter.connections);
		assertTrue(main._scanning_btle);
		assertFalse(starter._bleconnected);
	}

	@Test
	public void fewerThanFourServicesRescans() throws Exception {
		start("OBDBLE", 3, null);
		// Reaching three connections means the device with too few services was found, rejected
		// and found again, with nothing written.
		until(() -> adapter.connections >= 3);
		assertFalse(starter._bleconnected);
		assertFalse(main._bleready);
		assertTrue(adapter.written.isEmpty());
	}

	@Test
	public void disconnectRescansAndConnectsAgain() throws Exception {
		start("OBDBLE", 4, null);
		until(BleTest::ready);
		adapter.drop();
		until(() -> adapter.connections == 2 && ready());
		assertEquals("LELink2", main._devicename);
		starter._disconnect();
		until(() -> adapter.connections == 3 && ready());
		// Three sessions of two writes each, the setup byte and the reset, give six.
		assertEquals(6, adapter.written.size());
	}

	@Test
	public void bluetoothOnAgainReconnectsToLastAddress() throws Exception {
		start("OBDBLE", 4, null);
		until(BleTest::ready);
		adapter.switchAdapter(false);
		until(() -> main._btle_txtstate.equals("POWERED OFF"));
		assertFalse(main._bleready);
		adapter.switchAdapter(true);
		until(() -> adapter.connections == 2 && ready());
		assertEquals(adapter.address, main._btle_macadr);
		// Connected again without a scan: no device found, so no new name and no second setup byte.
		assertEquals("???", main._devicename);
		assertEquals(3, adapter.written.size());
	}

	@Test
	public void writeErrorGoesToLogFile() throws Exception {
		start("OBDBLE", 4, () -> main._logtofile = true);
		// 0x80 is 128, the number each log line must end with; with every write failing, the
		// banner stays empty.
		adapter.writeStatus = 0x80;
		File log = new File(main._logdirectory, main._logfilename);
		// Two lines are expected, one for each failing write, matching the setup byte and reset
		// sent in the other tests.
		until(() -> log.exists() && lines(log).size() == 2);
		for (String line : lines(log))
			assertTrue(line, line.endsWith(" WriteComplete error = 128"));
		assertEquals("", scanner._elm_version);
	}

	private static List<String> lines(File f) {
		// Wraps IOException so the helper can be used inside BooleanSupplier lambdas, which cannot
		// throw checked exceptions.
		try {
			return Files.readAllLines(f.toPath());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void notificationsAreSplitIntoLines() throws Exception {
		// No adapter is used here; raw chunks are fed straight to starter._btle_newdata.
		AndroidHost.launchMain(() -> main._logenabled = true);
		scanner._cmdready = false;
		// The chunks split lines at awkward points. CR, LF and CRLF each end a line, empty lines
		// vanish, "PART" and "IAL\r" join into one line, and a bare ">" is passed on even with no
		// line end after it.
		for (String chunk : new String[] { "ELM327 v1.5\r", "\n41 0C\n", "1A\r\n\r\n", "OK\r", "\n>", "PART", "IAL\r" })
			starter._btle_newdata(chunk.getBytes());
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			if (item.msg.startsWith("Line "))
				lines.add(item.msg.substring(item.msg.indexOf(": ") + 2));
		assertEquals(List.of("ELM327 v1.5", "41 0C", "1A", "OK", ">", "PARTIAL"), lines);
		// Six calls reached the handler, so no empty line was ever counted.
		assertEquals(6, scanner._linecount);
		assertEquals("ELM327 v1.5", scanner._elm_version);
		assertTrue(scanner._cmdready);
	}
}
