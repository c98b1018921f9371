/*
 * Drives the app's Android lifecycle inside Robolectric. reset puts the app's static state back to
 * what a fresh process has, launchMain builds main, and idle alternates between the main looper
 * and runStartedServices, which turns each recorded startService intent into a created and started
 * service. The static fields are shared by every call: a controller per service class, the pending
 * settings callback, a start-id counter and a log cursor. A test calls reset, then launchMain,
 * then idle, idleUntil or the log helpers in any order.
 */
package com.Belnovel.Leaf_Spy_Pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Android's part under Robolectric, which records startService but runs no service: each service
 * that the app asked for is built (once) and started with its intent. Used by the start, the
 * examples and the tests.
 */
public final class AndroidHost {
	/**
	 * One controller per service class. A class is created only once, and each later intent for it
	 * only reaches startCommand; reset empties the map.
	 */
	private static final HashMap<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private static Runnable settings;
	/**
	 * Counts every start across all services and is never reset, so each startCommand gets a new
	 * id, the first being 1.
	 */
	private static int startId;
	/**
	 * Index of the first B4A-tagged log line not yet printed; printLog advances it and skipLog
	 * jumps it to the end.
	 */
	private static int logPrinted;

	private AndroidHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A new process: no module is created and the process globals are not set up. Their fields
	 * (named "_...") go back to a new process's values (false, 0, "" or null).
	 */
	public static void reset() {
		for (Class<?> module : new Class<?>[] { main.class, starter.class, scanner.class })
			for (Field f : module.getDeclaredFields())
				if (f.getName().startsWith("_") && Modifier.isStatic(f.getModifiers()))
					try {
						// Strings become "" and primitives get their type's default, read from a
						// one-element array (false for boolean, 0 for int); all other fields
						// become null.
						f.set(null, f.getType() == String.class ? "" : f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
		services.clear();
		settings = null;
		logPrinted = 0;
		// These fields have no leading underscore, so the loop above skips them. isFirst goes back
		// to true so the next main raises Activity_Create as the first one.
		main.processBA = null;
		main.mostCurrent = null;
		main.processGlobalsRun = false;
		main.isFirst = true;
		starter.processBA = null;
		starter.mostCurrent = null;
		scanner.processBA = null;
		scanner.mostCurrent = null;
	}

	/**
	 * Launches main as Android does, and runs the services that it starts. settings (or null) runs
	 * once the process globals are set up, before any service starts, as the app's saved settings
	 * would. Bluetooth is on and its permissions are granted.
	 */
	public static main launchMain(Runnable settings) {
		AndroidHost.settings = settings;
		// Permissions are granted and Bluetooth switched on before main is built, so whatever main
		// or its services check during setup finds Bluetooth usable.
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		// main.onCreate only queues the starter service; idle creates it and then runs the work
		// this unblocks, such as main's Activity_Create.
		idle();
		return controller.get();
	}

	/** Builds and starts each service that the app asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static boolean runStartedServices() {
		boolean any = false;
		Intent intent;
		// getNextStartedService hands back the recorded intents one by one in the order the app
		// sent them, and null once none is left.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			any = true;
			Class<? extends Service> cls;
			try {
				cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ServiceController<? extends Service> controller = services.get(cls);
			if (controller == null) {
				controller = Robolectric.buildService(cls, intent).create();
				services.put(cls, controller);
				// settings waits for the first service created after the process globals are set,
				// so it overwrites their defaults instead of being overwritten by them. It runs
				// before that service's startCommand.
				if (settings != null && main.processGlobalsRun) {
					settings.run();
					settings = null;
				}
			}
			controller.withIntent(intent).startCommand(0, ++startId);
		}
		// true tells idle that services ran and may have queued more main-thread work.
		return any;
	}

	/** Prints the app's log lines (tag B4A) that are new since the last call; true. */
	public static boolean printLog() {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("B4A");
		for (; logPrinted < logs.size(); logPrinted++)
			System.out.println("  log: " + logs.get(logPrinted).msg);
		// Always true, so it can sit inside an idleUntil condition, as in printLog() && ...
		return true;
	}

	/** Leaves the lines logged so far unprinted. */
	public static void skipLog() {
		logPrinted = ShadowLog.getLogsForTag("B4A").size();
	}

	/** Runs the main thread's due work and the services it starts, until neither is left. */
	public static void idle() {
		// A started service can post more looper work or start another service, so the loop ends
		// only after a pass that starts no service.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (runStartedServices());
	}

	/** Runs the main thread, and waits for other threads, until the condition holds. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return true;
			// Checked after the condition, so a condition that comes true on the last pass still
			// counts; with timeoutMillis 0 there is exactly one pass.
			if (System.currentTimeMillis() > end)
				return false;
			// The short sleep lets other threads, such as those delivering HTTP replies, make
			// progress before the next pass.
			Thread.sleep(10);
		}
	}
}
