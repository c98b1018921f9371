package com.Belnovel.Leaf_Spy_Pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric (README: "Start the app"): Android launches main, and the
 * services that the app starts are built with their intents. Prints the app's log as it runs, then
 * what happened, and writes a PNG of main's window. With -Dsim=true the app runs in simulation mode
 * with logging on: it prints scanner's ELM version and the log file's lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int printed;

	@Test
	public void start() throws Exception {
		AndroidHost.reset();
		boolean sim = Boolean.getBoolean("sim");
		main activity = AndroidHost.launchMain(sim ? StartApp::simulation : null);
		AndroidHost.idleUntil(() -> false, 500);
		printLog();

		System.out.println("starter created: BLE manager initialized = " + (starter._blemanager != null && starter.processBA != null));
		System.out.println("starter started at " + starter._bt_time + " s");
		System.out.println("scanner started = " + (scanner.mostCurrent != null));
		System.out.println("main's window: " + writePng(activity.getWindow().getDecorView(), "main.png"));
		if (sim)
			printSimulation();
	}

	/** The settings of -Dsim=true: simulation mode, the log file and scanner's line log on. */
	private static void simulation() {
		main._simulationmode = true;
		main._savelog = true;
		main._logenabled = true;
	}

	private static void printSimulation() throws Exception {
		System.out.println("simulation: scanner._elm_version = " + scanner._elm_version);
		File log = new File(main._logdirectory, main._logfilename);
		System.out.println("log file: " + log);
		if (log.exists())
			for (String line : java.nio.file.Files.readAllLines(log.toPath()))
				System.out.println("  " + line);
	}

	/** Prints the app's log lines (tag B4A) that are new since the last call. */
	private void printLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("B4A");
		for (; printed < logs.size(); printed++)
			System.out.println("  log: " + logs.get(printed).msg);
	}

	static String writePng(View view, String name) throws Exception {
		if (view.getWidth() == 0) {
			android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/png", name).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.toString();
	}
}
