/*
 * Boots the whole app under Robolectric and reports its state. start resets the host and launches
 * main with settings that switch on either simulation or just logging. It optionally brings a BLE
 * adapter into range, then waits until scanner reports an ELM version. The printers read main's,
 * starter's and scanner's static fields afterwards. writePng, shared with the other examples,
 * saves a view as a PNG under target/png.
 */
package com.Belnovel.Leaf_Spy_Pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.BleAdapterStandIn;

/**
 * Starts the app under Robolectric (README: "Start the app"): Android launches main, and the
 * services that the app starts are built with their intents. Then a BLE OBD adapter stand-in named
 * "OBDBLE" (or -Dadapter=name) comes in range. Prints the app's log as it runs (with main's log
 * switch on), then what happened, and writes a PNG of main's window. With -Dsim=true the app runs in
 * simulation mode instead, with logging on: it prints scanner's ELM version and the log file's lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AndroidHost.reset();
		boolean sim = Boolean.getBoolean("sim");
		// The settings run only once the process globals have their defaults, so these values are
		// not overwritten; AndroidHost.runStartedServices handles that timing.
		main activity = AndroidHost.launchMain(sim ? StartApp::simulation : () -> main._logenabled = true);
		BleAdapterStandIn adapter = sim ? null : BleAdapterStandIn.putInRange(System.getProperty("adapter", "OBDBLE"));
		// printLog returns true, so it streams the log on every pass without affecting the
		// condition. The wait ends once scanner holds a non-empty ELM version, or after 10 s. Its
		// outcome is not checked, so a timeout still prints the report.
		AndroidHost.idleUntil(() -> AndroidHost.printLog() && !scanner._elm_version.equals(""), 10000);
		AndroidHost.printLog();

		System.out.println("starter created: BLE manager initialized = " + (starter._blemanager != null && starter.processBA != null));
		System.out.println("starter started at " + starter._bt_time + " s");
		if (sim) {
			printSimulation();
		} else {
			// adapter is null in simulation, so it is touched only on this branch.
			adapter.close();
			printBle(adapter);
		}
		System.out.println("scanner started = " + (scanner.mostCurrent != null) + ", lines received: " + scanner._linecount);
		System.out.println("scanner._elm_version = \"" + scanner._elm_version + "\"");
		System.out.println("main's window: " + writePng(activity.getWindow().getDecorView(), "main.png"));
	}

	private static void printBle(BleAdapterStandIn adapter) {
		System.out.println("BLE state: " + main._btle_txtstate);
		System.out.println("adapter in range: " + adapter.name + " " + adapter.address + ", connections: " + adapter.connections);
		System.out.println("other devices counted by starter (each report): " + starter._ble_cnt);
		// The service count is shown only once starter's device list has been initialized.
		String services = starter._devicelist.IsInitialized() ? ", " + starter._devicelist.getSize() + " services" : "";
		System.out.println("device found and connected: " + starter._bleconnected + ", " + main._btle_macadr + services);
		System.out.println("service picked: " + main._currentservice);
		System.out.println("notify characteristic: " + main._notifycharacteristic);
		System.out.println("write characteristic: " + main._writecharacteristic);
		for (BleAdapterStandIn.Write w : adapter.written)
			System.out.println("adapter received on " + w.characteristic + ": " + written(w.data));
		System.out.println("device name now: " + main._devicename + ", ready: " + main._bleready);
	}

	/** The settings of -Dsim=true: simulation mode, the log file and scanner's line log on. */
	private static void simulation() {
		main._simulationmode = true;
		main._savelog = true;
		main._logenabled = true;
	}

	private static void printSimulation() throws Exception {
		File log = new File(main._logdirectory, main._logfilename);
		System.out.println("log file: " + log);
		if (log.exists())
			for (String line : java.nio.file.Files.readAllLines(log.toPath()))
				System.out.println("  " + line);
	}

	/** Text as it is, other bytes (and CR) in hex. */
	private static String written(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(b >= 32 && b < 127 ? String.valueOf((char) b) : String.format("[%02X]", b & 0xff));
		return sb.toString();
	}

	/** Draws the view (laid out at its size, or the screen's, if it is not yet) into target/png. */
	static String writePng(View view, String name) throws Exception {
		// A width of 0 means the view has not been laid out, as with a window captured right after
		// setup.
		if (view.getWidth() == 0) {
			android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
			android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
			// Only a positive fixed size is used; MATCH_PARENT and WRAP_CONTENT are negative, so
			// they fall back to the screen's pixels.
			int width = lp != null && lp.width > 0 ? lp.width : dm.widthPixels;
			int height = lp != null && lp.height > 0 ? lp.height : dm.heightPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the folder is created if missing, and an
		// existing file is overwritten.
		File file = new File("target/png", name).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.toString();
	}
}
