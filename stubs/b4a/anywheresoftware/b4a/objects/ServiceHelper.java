// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Service start-up: an activity that must wait for the starter service queues its layout here,
// and the starter runs the queue once it is created.
package anywheresoftware.b4a.objects;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class ServiceHelper {
	public final Service service;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	/** Process-wide set-up: nothing is needed beyond the modules' own. */
	public static void init() {
	}

	public static class StarterHelper {
		private static final ArrayList<Runnable> waitForLayouts = new ArrayList<Runnable>();

		public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> baClass) {
			// The foreground flag and baClass are ignored. This stub always calls plain
			// startService, whereas the B4A runtime starts a foreground service when asked to on
			// newer Android versions.
			context.startService(intent);
		}

		public static void addWaitForLayout(Runnable r) {
			waitForLayouts.add(r);
		}

		/** The queued layouts are run by runWaitForLayouts, which empties the queue. */
		public static void removeWaitForLayout() {
		}

		public static void runWaitForLayouts() {
			ArrayList<Runnable> queued = new ArrayList<Runnable>(waitForLayouts);
			waitForLayouts.clear();
			for (Runnable r : queued)
				r.run();
		}

		/** Runs the start at once: true. */
		public static boolean onStartCommand(BA processBA, Runnable handleStart) {
			handleStart.run();
			return true;
		}

		/** The intent that the start event sees: the one a receiver passed on, if any. */
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
			IntentWrapper iw = new IntentWrapper();
			if (intent != null && intent.hasExtra("b4a_internal_intent"))
				iw.setObject((Intent) intent.getParcelableExtra("b4a_internal_intent"));
			else
				iw.setObject(intent);
			return iw;
		}
	}
}
