/*
 * Checks start-up from the outside. Launching main must run the process globals, create the
 * starter and scanner services, have the BLE manager report the adapter's state, and load layout 1
 * with its portrait variant. A second test calls starter's broadcast receiver directly and checks
 * that it starts starter again. The intent it received is carried as an extra of the service's
 * intent. Robolectric records that start without running it.
 */
package com.Belnovel.Leaf_Spy_Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class StartTest {
	@Before
	public void newProcess() {
		AndroidHost.reset();
	}

	@Test
	public void mainStartsStarterThenLoadsLayout1AndStartsScanner() {
		main activity = AndroidHost.launchMain(null);

		// The flag is static, so its value comes from this launch only because the @Before reset
		// runs first.
		assertTrue(main.processGlobalsRun);
		assertNotNull(starter.mostCurrent);
		// Service_Create initialized the BLE manager: it reported the adapter's state.
		assertEquals("POWERED ON", main._btle_txtstate);
		// A positive time shows that starter recorded one during start-up.
		assertTrue(starter._bt_time > 0);
		assertNotNull(scanner.mostCurrent);
		// LS_1's portrait variant right-aligns btnpause1 at 37% of the width.
		View pause = activity.getWindow().getDecorView().findViewWithTag("btnpause1");
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) pause.getLayoutParams();
		// The same width LayoutsTest reads, taken from the activity's wrapped root.
		int width = activity._activity.getObject().getWidth();
		assertEquals((int) (width * 0.37), lp.width);
		// For example, width 320 gives a width of 118 and an x of 202, so the button ends at the
		// right edge.
		assertEquals(width - lp.width, lp.x);
	}

	@Test
	public void receiverRestartsStarterWithTheReceivedIntent() {
		AndroidHost.launchMain(null);
		// onReceive is called directly rather than through a sent broadcast.
		new starter.starter_BR().onReceive(AndroidHost.app(), new Intent("test.RECEIVED"));

		// The service start made by the receiver, as recorded by Robolectric's shadow application.
		Intent started = shadowOf(AndroidHost.app()).getNextStartedService();
		assertEquals(starter.class.getName(), started.getComponent().getClassName());
		// The original intent travels under the extra "b4a_internal_intent" with its action
		// unchanged.
		assertEquals("test.RECEIVED", ((Intent) started.getParcelableExtra("b4a_internal_intent")).getAction());
	}
}
