/*
 * Renders sample charts into main's own panels. draw launches main with no settings and looks up
 * the two panels by view tag. It then calls cellVoltages twice and trip once; each fills a
 * charts._graph description and a bar or line data object and hands both to the charts module's
 * draw sub. Each drawing is saved with StartApp.writePng before the next one replaces the bar
 * panel's content.
 */
package com.Belnovel.Leaf_Spy_Pro;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.PanelWrapper;

/**
 * Draws charts through the charts module as the app would (README: "Charts"): main opens, then a
 * bar chart of cell voltages on main's pnl_bgraph (once with a cell under the low end, once with
 * all cells in range) and a line chart of two series on pnl_graph. Each panel is written as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "xhdpi")
public class ChartsExample {
	static final int BACK = Colors.RGB(16, 16, 24);
	static final int AXIS = Colors.RGB(230, 230, 230);
	static final int CELL = Colors.RGB(60, 140, 255);
	static final int SPEED = Colors.RGB(255, 190, 40);
	static final int TEMP = Colors.RGB(80, 220, 220);

	@Test
	public void draw() throws Exception {
		AndroidHost.reset();
		main activity = AndroidHost.launchMain(null);
		BA ba = activity.activityBA;
		PanelWrapper bgraph = panel(activity, "pnl_bgraph");
		PanelWrapper graph = panel(activity, "pnl_graph");

		float[] cells = {3.931f, 3.942f, 3.925f, 3.953f, 3.938f, 3.944f, 3.812f, 3.936f, 3.949f, 3.928f, 3.941f, 3.935f};
		cellVoltages(ba, bgraph, cells);
		System.out.println("bar chart, " + main._badcells_ + ": " + StartApp.writePng(bgraph.getObject(), "charts_cells_bad.png"));
		// With cell 7 back at 3.932 V no cell is under 3.85 V, so the second drawing takes the
		// all-OK branch.
		cells[6] = 3.932f;
		cellVoltages(ba, bgraph, cells);
		System.out.println("bar chart, " + main._allcellsok_ + ": " + StartApp.writePng(bgraph.getObject(), "charts_cells_ok.png"));

		trip(ba, graph);
		System.out.println("line chart: " + StartApp.writePng(graph.getObject(), "charts_lines.png"));
	}

	static PanelWrapper panel(main activity, String tag) {
		PanelWrapper p = new PanelWrapper();
		// findViewWithTag searches main's whole window; a tag that matches nothing gives a null
		// object.
		p.setObject((ViewGroup) activity.getWindow().getDecorView().findViewWithTag(tag));
		return p;
	}

	/** Cell voltages from 3.85 V to 4.00 V, one bar per cell; a cell under 3.85 V is a bad cell. */
	static void cellVoltages(BA ba, PanelWrapper target, float[] volts) throws Exception {
		charts._graph g = new charts._graph();
		g.Initialize();
		g.Title = "Cell voltages";
		// min starts above and max below any cell voltage, so the first cell sets both; an empty
		// array leaves 9 and 0.
		float min = 9, max = 0;
		int bad = 0;
		for (int i = 0; i < volts.length; i++) {
			min = Math.min(min, volts[i]);
			max = Math.max(max, volts[i]);
			// bad keeps the 1-based number of the last low cell. In the first array only cells[6]
			// = 3.812 is low, so bad is 7 and the title turns red.
			if (volts[i] < 3.85f)
				bad = i + 1;
		}
		g.Title0 = String.format("min %.3f V  max %.3f V", min, max);
		// For the first array, min 3.812 and max 3.953 give "spread 141 mV"; after the change,
		// 3.925 and 3.953 give 28 mV.
		g.Title1 = String.format("spread %.0f mV", (max - min) * 1000);
		g.Title1Color = bad > 0 ? Colors.Red : AXIS;
		g.YAxis = "Volts";
		g.XAxis1 = "Cell";
		g.XAxis2 = bad > 0 ? main._badcells_ + ": " + bad : main._allcellsok_;
		g.YStart = 3.85f;
		g.YEnd = 4.0f;
		g.YInterval = 0.01f;
		g.AxisColor = AXIS;
		g.YAxisColor0 = AXIS;

		charts._bardata bars = new charts._bardata();
		bars.Initialize();
		bars.Target = target;
		// 10 dip per bar; at the xhdpi density set for this test that is 20 pixels.
		bars.BarsWidth = anywheresoftware.b4a.keywords.Common.DipToCurrent(10);
		charts._addbarcolor(ba, bars, CELL);
		for (int i = 0; i < volts.length; i++)
			charts._addbarpoint(ba, bars, String.valueOf(i + 1), new float[] {volts[i]}, true);
		charts._drawbars(ba, g, bars, BACK, 2, false, false, false, "");
	}

	/** Speed (km/h, left scale) and battery temperature (degrees C, right scale) over 30 minutes. */
	static void trip(BA ba, PanelWrapper target) throws Exception {
		charts._graph g = new charts._graph();
		g.Initialize();
		g.Title = "Trip";
		g.Title0 = "speed and battery temperature";
		g.YAxis = "km/h";
		g.XAxis1 = "minutes";
		g.YStart = 0;
		g.YEnd = 100;
		g.YInterval = 10;
		g.AxisColor = AXIS;
		g.YAxisColor0 = SPEED;
		g.YAxisColor1 = TEMP;
		// right scale: 0 to 50 degrees over the same lines
		g.G1Scale = 50;
		g.G1Interval = 0;

		charts._linedata lines = new charts._linedata();
		lines.Initialize();
		lines.Target = target;
		charts._addlinecolor(ba, lines, SPEED);
		charts._addlinecolor(ba, lines, TEMP);
		for (int m = 0; m <= 30; m++) {
			// Speed climbs 25 km/h per minute for the first two minutes and falls the same way at
			// the end (50, 25, 0 at minutes 28 to 30). In between it swings 70 plus or minus 20.
			float speed = m < 2 ? m * 25 : m > 27 ? (30 - m) * 25 : 70 + 20 * (float) Math.sin(m / 3.0);
			float temp = 22 + m * 0.4f;
			// Temperature is doubled so the 0 to 50 degree right scale lands on the 0 to 100 left
			// one: at minute 30, 34 degrees is drawn at 68.
			charts._addlinepoint(ba, lines, String.valueOf(m), new float[] {speed, temp * 2}, true);
		}
		charts._drawlines(ba, g, lines, BACK, 0, true, "\u00b0C");
	}
}
