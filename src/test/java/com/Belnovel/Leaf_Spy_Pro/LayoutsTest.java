/*
 * Checks that the designer scripts place each view at the pixel positions and sizes their
 * arithmetic gives, first in portrait and then with "+land" added to the qualifiers. A test gets a
 * laid-out root in one of two ways: it builds one of the app's activities, or it uses load() to
 * put a named layout into a bare activity. content() then stores that root, its size and the
 * density in the shared fields, and at() reads view parameters from there by tag. Call content()
 * again after every new build or load, because each assertion reads the latest values. Expected
 * values repeat the scripts' int truncations, such as (int) (55d * s).
 */
package com.Belnovel.Leaf_Spy_Pro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ActivityWrapper;

/** The five layouts, each laid out by its designer script: the general script, then the variant. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class LayoutsTest {
	/**
	 * Root of the most recently loaded layout, set by content() and searched by at().
	 */
	private ViewGroup content;
	/**
	 * Pixel size of that root, the width and height the scripts lay out against.
	 */
	private int w, h;
	/**
	 * Pixels per dip of the current screen; the xhdpi test checks that it is 2.
	 */
	private float s;

	@Before
	public void newProcess() {
		// Runs before every test, so each test launches or loads from the start.
		AndroidHost.reset();
	}

	@Test
	public void mainLoadsLayout1InEachOrientation() {
		// Null means nothing is run before main starts, unlike the simulation tests, which set
		// globals first.
		AndroidHost.launchMain(null);
		content(main.mostCurrent);
		TextView fan = (TextView) content.findViewWithTag("lblfan");
		// The label's text is 24 sp, so its pixel size is 24 times scaledDensity, for example 24
		// px when scaledDensity is 1.
		assertEquals(24 * fan.getResources().getDisplayMetrics().scaledDensity, fan.getTextSize(), 0.01);
		// Centres lblfan: its 55 dip width is truncated to pixels and halved by integer division.
		// For example, w = 320 and s = 1 give 160 - 27 = 133.
		assertEquals((int) (w * 0.5 - (int) (55d * s) / 2), at("lblfan").x);

		// The qualifier is added to the current ones, so only activities built from here on are in
		// landscape.
		RuntimeEnvironment.setQualifiers("+land");
		// setup() takes the new main through create, start, resume and visible, so its content has
		// been given a size before it is read.
		content(Robolectric.buildActivity(main.class).setup().get());
		assertEquals((int) (w * 0.25), at("lblsoc").width);
		// lbl_psoc starts 5 dip to the right of lblsoc's right edge. For example, x = 0, width 80
		// and s = 1 give 85.
		assertEquals((int) (at("lblsoc").x + at("lblsoc").width + 5d * s), at("lbl_psoc").x);
	}

	@Test
	public void serviceInEachOrientation() throws Exception {
		load("service");
		// The panel fills the height less 48 dip. For example, h = 480 at s = 1 gives 432.
		assertEquals((int) (h - 48d * s), at("pnl_service").height);
		assertEquals((int) (w - 10d * s), at("scvdtc").width);
		// scvdtc runs from its own top down to 5 dip above the panel's bottom.
		assertEquals((int) (at("pnl_service").height - at("scvdtc").y - 5d * s), at("scvdtc").height);
		// w / 2 is an int division before / 2d, so an odd width such as 321 gives 160 / 2d = 80.0,
		// the centre of the left half.
		assertEquals((int) (w / 2 / 2d - at("btndoorpage").width / 2), at("btndoorpage").x);
		// imgdash sits 30 dip below panel4's bottom edge.
		assertEquals((int) (at("panel4").y + at("panel4").height + 30d * s), at("imgdash").y);

		RuntimeEnvironment.setQualifiers("+land");
		load("service");
		// In landscape, btnvsppage is centred at 86% of the width.
		assertEquals((int) (0.86 * w - at("btnvsppage").width / 2), at("btnvsppage").x);
		// pnlrotatetires is centred vertically in pnl_service.
		assertEquals((int) (0.5 * at("pnl_service").height - at("pnlrotatetires").height / 2), at("pnlrotatetires").y);
	}

	/** On a denser screen: lblline2a is scaled (rate 0.5) by the screen's diagonal over 320x480, in dips. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void summaryInEachOrientationWithScaledViews() throws Exception {
		load("summary");
		// The xhdpi qualifier gives a density of 2, so every dip value below is doubled.
		assertEquals(2f, s, 0);
		// The panel height is truncated to int before the 0.6 share is taken, as the script does.
		int panel = (int) (h - 48d * s);
		assertEquals(w, at("pnl_soc").width);
		assertEquals((int) (panel * 0.6), at("pnl_soc").height);
		// k is the scale factor: the screen's diagonal in dips divided by that of 320x480, less 1,
		// times the rate 0.5, plus 1. A diagonal twice that of 320x480 gives 1 + 0.5 * (2 - 1) =
		// 1.5.
		double k = 1 + 0.5 * (Math.hypot(w / s, h / s) / Math.hypot(320, 480) - 1);
		// The 100 dip width becomes 200 px at s = 2 before it is scaled. With k = 1.5 that gives
		// 300.
		assertEquals((int) ((int) (100 * s) * k), at("lblline2a").width);
		float textSize = ((TextView) content.findViewWithTag("lbl12volts")).getTextSize();
		// The text size scales by the same k, with lbl12volts's size as the reference.
		assertEquals(textSize * k, ((TextView) content.findViewWithTag("lblline2a")).getTextSize(), 0.01);

		RuntimeEnvironment.setQualifiers("+land");
		load("summary");
		assertEquals((int) (w * 0.6), at("pnl_soc").width);
		// In landscape, pnl_temps starts where pnl_soc ends, so pnl_soc's width is its x.
		assertEquals(at("pnl_soc").width, at("pnl_temps").x);
		// This uses the same truncated panel height as in portrait, halved.
		assertEquals((int) ((int) (h - 48d * s) * 0.5), at("pnl_temps").height);
	}

	@Test
	public void setupActivityLoadsSetupInEachOrientation() {
		// main is launched before setup is built, as when the app starts.
		AndroidHost.launchMain(null);
		content(Robolectric.buildActivity(setup.class).setup().get());
		// pnlunits starts 1 dip below a 50 dip strip. For example, s = 1.5 gives 75 + 1.5 = 76.5,
		// which truncates to 76.
		assertEquals((int) ((int) (50d * s) + 1d * s), at("pnlunits").y);
		// pnllang follows pnlunits, which is 210 dip high, with a 1 dip gap.
		assertEquals((int) (at("pnlunits").y + (int) (210d * s) + 1d * s), at("pnllang").y);
		assertEquals((int) (0.54 * w - at("btnbackup").width / 2), at("btnbackup").x);
		// btnbackup's centre is placed at 55% of pnlbackup's height.
		assertEquals((int) (0.55 * at("pnlbackup").height - at("btnbackup").height / 2), at("btnbackup").y);

		RuntimeEnvironment.setQualifiers("+land");
		content(Robolectric.buildActivity(setup.class).setup().get());
		assertEquals(w, at("pnlbackup").width);
		// In landscape, btnrestore is centred at 85% of the width.
		assertEquals((int) (0.85 * w - at("btnrestore").width / 2), at("btnrestore").x);
	}

	/** LS_oauth has only a general script, of the older form (views, width, height, scale). */
	@Test
	public void dbxauthFillsTheScreenWithItsWebViewInEachOrientation() {
		AndroidHost.launchMain(null);
		// Each pass builds a new dbxauth under that orientation; "+port" also undoes the "+land"
		// of an earlier pass.
		for (String orientation : new String[] { "+port", "+land" }) {
			RuntimeEnvironment.setQualifiers(orientation);
			content(Robolectric.buildActivity(dbxauth.class).setup().get());
			AbsoluteLayout.LayoutParams www = at("www");
			// The orientation is the assertion message, so a failure names its pass. Joining x, y
			// and the size into one string checks all four values at once.
			assertEquals(orientation, "0,0 " + w + "x" + h, www.x + "," + www.y + " " + www.width + "x" + www.height);
		}
	}

	/** The variant of the screen's orientation runs after the general script; setup has only a portrait one. */
	@Test
	public void variantNearestTheScreenRunsAfterTheGeneralScript() throws Exception {
		load("service");
		// In portrait, btnpause1 takes 37% of the width and is right-aligned.
		assertEquals((int) (w * 0.37), at("btnpause1").width);
		assertEquals(w - at("btnpause1").width, at("btnpause1").x);
		// This is h less the 48 dip truncated to pixels, the same as (int) (h - 48d * s) because h
		// is an int.
		assertEquals(h - (int) (48d * s), at("btnpause1").y);

		RuntimeEnvironment.setQualifiers("+land");
		load("service");
		// The landscape variant gives 30% of the width instead.
		assertEquals((int) (w * 0.3), at("btnpause1").width);
		// In landscape, btndoorpage is centred at 14% of the width, not at the quarter used in
		// portrait.
		assertEquals((int) (0.14 * w - at("btndoorpage").width / 2), at("btndoorpage").x);
		load("setup");
		assertEquals((int) (115d * s), at("pnlstatus").height);
		// pnldebug sits 1 dip under pnlstatus, which is 115 dip high.
		assertEquals((int) (at("pnlstatus").y + at("pnlstatus").height + 1d * s), at("pnldebug").y);
	}

	/** Loads the layout into a new activity, as an activity loads its own. */
	private void load(String name) throws Exception {
		// A plain Activity with no layout of its own, so the only views come from LoadLayout.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		// The frame becomes the content's first child, which is where content() looks.
		activity.setContentView(frame);
		ActivityWrapper wrapper = new ActivityWrapper();
		// Wrapping the frame makes LoadLayout add the layout's views to it.
		wrapper.setObject(frame);
		// The BA is main's context, built as an activity's own. With a null parent, the stub makes
		// it its own process context.
		wrapper.LoadLayout(name, new BA(activity, null, null, "com.Belnovel.Leaf_Spy_Pro", "com.Belnovel.Leaf_Spy_Pro.main"));
		content(activity);
	}

	/** The activity's content, into which its layout was loaded. */
	private void content(Activity activity) {
		// The first child of android.R.id.content: the frame for load(), or the root the activity
		// installed. If that child is not a ViewGroup, the cast fails.
		content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		w = content.getWidth();
		h = content.getHeight();
		s = content.getResources().getDisplayMetrics().density;
	}

	private AbsoluteLayout.LayoutParams at(String tag) {
		// findViewWithTag compares tags with equals, so the tag string must match exactly. A
		// missing tag gives null, and the next line then throws.
		View v = content.findViewWithTag(tag);
		// The cast holds only for views placed by the designer, whose parameters are
		// AbsoluteLayout's.
		return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
	}
}
