/*
 * Renders layouts and activities for checking in both orientations. main is launched first so
 * main.processBA exists. Then, for each orientation qualifier, a bare Activity gets each layout
 * loaded through a B4A context, and setup and dbxauth are built through Robolectric; each screen
 * is saved with StartApp.writePng.
 */
package com.Belnovel.Leaf_Spy_Pro;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

/**
 * The screens (README: "Screens"): after main has started, loads the layouts "service" and
 * "summary", which nothing in the app loads yet, into an activity in portrait and in landscape,
 * then opens setup and dbxauth as Android starts them. Prints the layout log and writes a PNG of
 * each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensExample {
	@Test
	public void screens() throws Exception {
		AndroidHost.reset();
		AndroidHost.launchMain(null);
		AndroidHost.printLog();
		for (String orientation : new String[] { "port", "land" }) {
			// The leading + changes only the orientation and keeps the other qualifiers.
			RuntimeEnvironment.setQualifiers("+" + orientation);
			for (String name : new String[] { "service", "summary" }) {
				Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
				FrameLayout content = new FrameLayout(activity);
				activity.setContentView(content);
				// LayoutBuilder needs a B4A context. This one wraps the throwaway activity and
				// takes main.processBA as its process context, which exists only after launchMain.
				BA ba = new BA(activity, null, main.processBA, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.main");
				LayoutBuilder.loadLayout(name, ba, content);
				AndroidHost.idle();
				AndroidHost.printLog();
				System.out.println("\"" + name + "\" (" + orientation + "): " + StartApp.writePng(activity.getWindow().getDecorView(), name + "-" + orientation + ".png"));
			}
			for (Class<? extends Activity> cls : List.of(setup.class, dbxauth.class)) {
				Activity activity = Robolectric.buildActivity(cls).setup().get();
				AndroidHost.idle();
				AndroidHost.printLog();
				String file = cls.getSimpleName() + "-" + orientation + ".png";
				System.out.println(cls.getSimpleName() + " (" + orientation + "): " + StartApp.writePng(activity.getWindow().getDecorView(), file));
			}
		}
		// Puts the orientation back so code run later in this environment sees portrait.
		RuntimeEnvironment.setQualifiers("+port");
	}
}
