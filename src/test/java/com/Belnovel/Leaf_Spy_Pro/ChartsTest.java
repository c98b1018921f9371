/*
 * Checks the charts module by drawing onto main's two real panels with Robolectric's native
 * graphics. Pixels are read back from the bitmap that each draw sets as the panel background.
 * Builder helpers make a graph with fixed titles and white axes, and bar or line data with chosen
 * colours. Expected colours are compared at positions from charts._valuetoy and the GI geometry,
 * which the tests read only after a draw has filled it, except where they set it by hand. band()
 * searches a strip of rows under the x axis for text of one hue.
 */
package com.Belnovel.Leaf_Spy_Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.PanelWrapper;

/** Charts drawn through the charts module on main's panels, and the rules the drawing rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest {
	/**
	 * BACK is passed as the chart background, AXIS as both axis colours, and C0 and C1 as the
	 * first and second series colours.
	 */
	private static final int BACK = Color.BLACK, AXIS = Color.WHITE, C0 = Color.rgb(40, 120, 255), C1 = Color.MAGENTA;
	private BA ba;
	private PanelWrapper bgraph, graph;

	@Before
	public void openMain() {
		AndroidHost.reset();
		main activity = AndroidHost.launchMain(null);
		ba = activity.activityBA;
		bgraph = panel(activity, "pnl_bgraph");
		graph = panel(activity, "pnl_graph");
	}

	@Test
	public void drawsBarAndLineChartsOnMainsPanels() throws Exception {
		charts._graph g = graph(3.85f, 4f, 0.01f);
		g.XAxis2 = main._badcells_ + ": 3";
		charts._bardata b = bars(bgraph, false, C0);
		bar(b, 3.93f);
		bar(b, 3.95f);
		bar(b, 3.80f);
		charts._drawbars(ba, g, b, BACK, 2, false, false, false, "");
		Bitmap bm = bitmap(bgraph);
		assertEquals(bgraph.getWidth(), bm.getWidth());
		assertEquals(bgraph.getHeight(), bm.getHeight());
		// Bar 1 is 3.93, so its colour shows at 3.9; at originX the same row hits the y axis line
		// instead.
		assertEquals(C0, bm.getPixel(barX(g, b, 1), y(g, 3.9f)));
		assertEquals(AXIS, bm.getPixel(g.GI.originX, y(g, 3.9f)));
		// The XAxis2 text built from _badcells_ shows red in the strip 37 to 53 dip below the x
		// axis.
		assertTrue(band(bm, g, 37, 53, Color.RED));

		charts._graph lg = graph(0, 100, 10);
		// The pairs give flat series: C0 stays at 30 and C1 at 70 across all three points.
		charts._linedata l = lines(graph, 30, 70, 30, 70, 30, 70);
		charts._drawlines(ba, lg, l, BACK, 0, false, "");
		Bitmap lm = bitmap(graph);
		assertEquals(graph.getWidth(), lm.getWidth());
		// Point i lies at originX + intervalX*i, so 1.5 intervals is midway along the second
		// segment, where flat lines sit exactly at their values.
		int x = (int) (lg.GI.originX + lg.GI.intervalX * 1.5f);
		assertEquals(C0, lm.getPixel(x, y(lg, 30)));
		assertEquals(C1, lm.getPixel(x, y(lg, 70)));
		assertEquals(BACK, lm.getPixel(x, y(lg, 55)));
	}

	@Test
	public void valueToYScalesFromTheZeroLineOnlyWhenItIsInsideTheRange() throws Exception {
		charts._graph g = new charts._graph();
		g.Initialize();
		g.GI.originY = 300;
		g.GI.maxY = 100;
		g.GI.zeroY = 200;
		g.YStart = -10;
		g.YEnd = 10;
		// Zero at 200 lies inside -10..10, giving 200 pixels for 20 units, or 10 per unit. So 5
		// maps to 200 - 50 = 150, -10 to 300 and 10 to 100.
		assertEquals(150, charts._valuetoy(ba, 5, g));
		assertEquals(300, charts._valuetoy(ba, -10, g));
		assertEquals(100, charts._valuetoy(ba, 10, g));
		// The range 2..4 excludes zero, so zeroY is ignored and values scale from originY: 3 maps
		// to 300 - (3-2)*200/2 = 200.
		g.GI.zeroY = 250;
		g.YStart = 2;
		g.YEnd = 4;
		assertEquals(200, charts._valuetoy(ba, 3, g));
		assertEquals(300, charts._valuetoy(ba, 2, g));
		// In 0..10, 5 maps to 300 - 5*20 = 200; scaling from zeroY would give 150, so a zero at
		// the range edge does not count as inside.
		g.YStart = 0;
		g.YEnd = 10;
		assertEquals(200, charts._valuetoy(ba, 5, g));

		// the zero line that the axes place spans the range: a bar up from it and one down
		charts._graph z = graph(-5, 5, 1);
		charts._bardata b = bars(bgraph, false, C0);
		bar(b, 3);
		bar(b, -2);
		charts._drawbars(ba, z, b, BACK, 0, false, false, false, "");
		// A delta of 1 allows for rounding; the range ends must land on originY and maxY.
		assertEquals(z.GI.originY, charts._valuetoy(ba, -5, z), 1);
		assertEquals(z.GI.maxY, charts._valuetoy(ba, 5, z), 1);
		Bitmap bm = bitmap(bgraph);
		assertEquals(AXIS, bm.getPixel(barX(z, b, 1), z.GI.zeroY));
		// The zero line crosses bar 1 in AXIS colour. The bar of 3 fills above it but not below,
		// and the bar of -2 fills below but not above.
		assertEquals(C0, bm.getPixel(barX(z, b, 1), y(z, 2.5f)));
		assertEquals(BACK, bm.getPixel(barX(z, b, 1), y(z, -0.5f)));
		assertEquals(C0, bm.getPixel(barX(z, b, 2), y(z, -1.5f)));
		assertEquals(BACK, bm.getPixel(barX(z, b, 2), y(z, 0.5f)));
	}

	@Test
	public void stackedBarsPileEachSeriesOnThePreviousOne() throws Exception {
		charts._graph g = graph(0, 10, 1);
		g.Stacked = true;
		g.nPlots = 2;
		charts._bardata b = bars(bgraph, true, C0, C1);
		// Points (2,3) and (4,1) make two stacks: C0 up to 2 then C1 up to 5, and C0 up to 4 then
		// C1 up to 5. The row at 5.5 is above both.
		bar(b, 2, 3);
		bar(b, 4, 1);
		charts._drawbars(ba, g, b, BACK, 0, false, false, false, "");
		Bitmap bm = bitmap(bgraph);
		int x1 = (int) (g.GI.originX + g.GI.intervalX), x2 = (int) (g.GI.originX + g.GI.intervalX * 2);
		assertEquals(C0, bm.getPixel(x1, y(g, 1.5f)));
		assertEquals(C1, bm.getPixel(x1, y(g, 4.5f)));
		assertEquals(BACK, bm.getPixel(x1, y(g, 5.5f)));
		assertEquals(C0, bm.getPixel(x2, y(g, 3.5f)));
		assertEquals(C1, bm.getPixel(x2, y(g, 4.5f)));
		assertEquals(BACK, bm.getPixel(x2, y(g, 5.5f)));
	}

	@Test
	public void barValuesScaledFromMillivoltsNegativesAsPositivesAndInvertedBarsFlattened() throws Exception {
		charts._graph g = graph(0, 5, 0.5f);
		charts._bardata b = bars(bgraph, false, C0, C1);
		bar(b, 3950);
		bar(b, 3.5f);
		bar(b, -3.5f);
		// 5 V scaling: 3950 is 3.95 V drawn red, and -3.5 is drawn up to 3.5 in the second colour
		charts._drawbars(ba, g, b, BACK, 1, true, true, false, "");
		Bitmap bm = bitmap(bgraph);
		// Scaled, the 3950 bar ends between 3.8 and 4.2 and takes red instead of C0.
		assertEquals(Color.RED, bm.getPixel(barX(g, b, 1), y(g, 3.8f)));
		assertEquals(BACK, bm.getPixel(barX(g, b, 1), y(g, 4.2f)));
		assertEquals(C0, bm.getPixel(barX(g, b, 2), y(g, 3.2f)));
		assertEquals(BACK, bm.getPixel(barX(g, b, 2), y(g, 3.7f)));
		assertEquals(C1, bm.getPixel(barX(g, b, 3), y(g, 3.2f)));
		assertEquals(BACK, bm.getPixel(barX(g, b, 3), y(g, 3.7f)));

		// unscaled: 3950 runs off the top in the first colour; -3.5 would end under the x axis
		charts._drawbars(ba, g, b, BACK, 1, false, false, false, "");
		bm = bitmap(bgraph);
		// One pixel below maxY is still C0, so the unscaled 3950 bar fills right up to the top of
		// the plot.
		assertEquals(C0, bm.getPixel(barX(g, b, 1), g.GI.maxY + 1));
		// One pixel inside the left edge of bar 3 is scanned from maxY to the bottom; no C0 there
		// means the -3.5 bar drew nothing.
		int left = barX(g, b, 3) - b.BarsWidth / 2 + 1;
		for (int y = g.GI.maxY; y < bm.getHeight(); y++)
			assertNotEquals("y=" + y, C0, bm.getPixel(left, y));
	}

	@Test
	public void linesSkipSegmentsWithAPointUnderYStart() throws Exception {
		charts._graph g = graph(2, 4, 0.5f);
		// With YStart 2, series C0 runs 3, 1, 3, 3 and C1 stays at 2. The value 1 falls under
		// YStart, so the two segments touching it must be missing.
		charts._linedata l = lines(graph, 3, 2, 1, 2, 3, 2, 3, 2);
		charts._drawlines(ba, g, l, BACK, 1, false, "");
		Bitmap bm = bitmap(graph);
		for (int i = 0; i < 2; i++) {
			int x = (int) (g.GI.originX + g.GI.intervalX * (i + 0.5f));
			for (int y = 0; y < bm.getHeight(); y++)
				assertNotEquals("segment " + i + " y=" + y, C0, bm.getPixel(x, y));
			// a point at YStart itself is drawn, on the x axis
			assertEquals(C1, bm.getPixel(x, g.GI.originY));
		}
		// The third segment joins 3 to 3 and is drawn flat at 3.
		assertEquals(C0, bm.getPixel((int) (g.GI.originX + g.GI.intervalX * 2.5f), y(g, 3)));

		// points of a single Y value (empty Y arrays) plot Y in the first colour, by the same rule
		charts._linedata single = lines(graph);
		single.Points.Initialize();
		for (float v : new float[] {3, 1, 4}) {
			charts._linepoint p = new charts._linepoint();
			p.Initialize();
			p.Y = v;
			single.Points.Add(p);
		}
		charts._drawlines(ba, g, single, BACK, 1, false, "");
		bm = bitmap(graph);
		int x0 = (int) (g.GI.originX + g.GI.intervalX * 0.5f), x1 = (int) (g.GI.originX + g.GI.intervalX * 1.5f);
		boolean drawn = false;
		// Only rows above originY are scanned, so the x axis line is never counted.
		for (int y = 0; y < g.GI.originY; y++) {
			assertNotEquals("y=" + y, C0, bm.getPixel(x0, y));
			drawn |= bm.getPixel(x1, y) == C0;
		}
		assertTrue(drawn);
	}

	@Test
	public void emptyChartsDrawNothing() throws Exception {
		Drawable panelBack = bgraph.getObject().getBackground();
		charts._bardata b = bars(bgraph, false, C0);
		b.Points.Initialize();
		charts._drawbars(ba, graph(0, 10, 1), b, BACK, 0, false, false, false, "");
		// With no points the panel keeps the same background object, so no bitmap was set.
		assertSame(panelBack, bgraph.getObject().getBackground());

		Drawable graphBack = graph.getObject().getBackground();
		charts._linedata l = lines(graph);
		l.Points.Initialize();
		charts._drawlines(ba, graph(0, 10, 1), l, BACK, 0, false, "");
		assertSame(graphBack, graph.getObject().getBackground());
	}

	@Test
	public void cellStatusLineColourAndTextSizeWhateverTheUserFontScale() throws Exception {
		charts._graph g = graph(3.85f, 4f, 0.01f);
		charts._bardata b = bars(bgraph, false, C0);
		bar(b, 3.93f);
		g.XAxis2 = main._allcellsok_;
		charts._drawbars(ba, g, b, BACK, 2, false, false, false, "");
		Bitmap ok = bitmap(bgraph);
		// With the _allcellsok_ label the strip holds the colour rgb(47,169,67) and no red; any
		// other text, such as "12.6 V", shows neither.
		assertTrue(band(ok, g, 37, 53, Color.rgb(47, 169, 67)));
		assertFalse(band(ok, g, 37, 53, Color.RED));

		g.XAxis2 = "12.6 V";
		charts._drawbars(ba, g, b, BACK, 2, false, false, false, "");
		assertFalse(band(bitmap(bgraph), g, 37, 53, Color.rgb(47, 169, 67)));
		assertFalse(band(bitmap(bgraph), g, 37, 53, Color.RED));

		// the charts divide text sizes by the user's font scale: the picture stays the same
		g.XAxis2 = main._allcellsok_;
		RuntimeEnvironment.setFontScale(1.3f);
		charts._drawbars(ba, g, b, BACK, 2, false, false, false, "");
		// sameAs compares size, config and every pixel against the bitmap drawn at the default
		// font scale.
		assertTrue(ok.sameAs(bitmap(bgraph)));
	}

	private static PanelWrapper panel(main activity, String tag) {
		PanelWrapper p = new PanelWrapper();
		// The view is searched by tag across main's whole window.
		p.setObject((ViewGroup) activity.getWindow().getDecorView().findViewWithTag(tag));
		return p;
	}

	private static charts._graph graph(float yStart, float yEnd, float yInterval) {
		charts._graph g = new charts._graph();
		g.Initialize();
		g.Title = "Title";
		g.Title0 = "Title0";
		g.YAxis = "Y";
		g.XAxis1 = "X";
		g.YStart = yStart;
		g.YEnd = yEnd;
		g.YInterval = yInterval;
		g.AxisColor = AXIS;
		g.YAxisColor0 = AXIS;
		return g;
	}

	private charts._bardata bars(PanelWrapper target, boolean stacked, int... colors) throws Exception {
		charts._bardata b = new charts._bardata();
		b.Initialize();
		b.Target = target;
		b.Stacked = stacked;
		// BarsWidth is 10 dip in pixels; barX and the left-edge scan both depend on it.
		b.BarsWidth = Common.DipToCurrent(10);
		for (int c : colors)
			charts._addbarcolor(ba, b, c);
		return b;
	}

	private void bar(charts._bardata b, float... y) throws Exception {
		// The label is the point count before adding, or 1 while Points is uninitialised, so the
		// labels run "1", "1", "2", and so on.
		charts._addbarpoint(ba, b, String.valueOf(b.Points.IsInitialized() ? b.Points.getSize() : 1), y, true);
	}

	/** A line chart of two series; values holds each point's pair. */
	private charts._linedata lines(PanelWrapper target, float... values) throws Exception {
		charts._linedata l = new charts._linedata();
		l.Initialize();
		l.Target = target;
		charts._addlinecolor(ba, l, C0);
		charts._addlinecolor(ba, l, C1);
		for (int i = 0; i < values.length; i += 2)
			charts._addlinepoint(ba, l, String.valueOf(i / 2), new float[] {values[i], values[i + 1]}, true);
		return l;
	}

	private static Bitmap bitmap(PanelWrapper p) {
		// Throws ClassCastException if the panel's background is not a BitmapDrawable.
		return ((BitmapDrawable) p.getObject().getBackground()).getBitmap();
	}

	/** The middle of bar i (from 1) of a chart that is not stacked. */
	private static int barX(charts._graph g, charts._bardata b, int i) {
		// With originX 50, intervalX 40, width 10 and i 2: (int)(50 + 40 + 5.0) + 10/2 = 100.
		return (int) (g.GI.originX + g.GI.intervalX * (i - 1) + b.BarsWidth / 2.0) + b.BarsWidth / 2;
	}

	private int y(charts._graph g, float value) throws Exception {
		return charts._valuetoy(ba, value, g);
	}

	/** Whether text of the colour (blended over the black background) lies in rows originY+from..to dip. */
	private static boolean band(Bitmap bm, charts._graph g, int from, int to, int color) {
		int[] c = {Color.red(color), Color.green(color), Color.blue(color)};
		// Rows run from `from` dip below the x axis and stop early at the bitmap's bottom if `to`
		// runs past it.
		int top = g.GI.originY + Common.DipToCurrent(from), bottom = Math.min(bm.getHeight(), g.GI.originY + Common.DipToCurrent(to));
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < bm.getWidth(); x++) {
				int p = bm.getPixel(x, y);
				int[] v = {Color.red(p), Color.green(p), Color.blue(p)};
				// a is how bright the pixel is compared with the colour's strongest channel, so
				// antialiased text blended over black still matches.
				float a = (float) Math.max(v[0], Math.max(v[1], v[2])) / Math.max(c[0], Math.max(c[1], c[2]));
				// For red, a pixel (200,5,3) gives a of about 0.78 and expected channels
				// (200,0,0); each is within 12, so it matches.
				if (a > 0.6f && Math.abs(v[0] - a * c[0]) < 12 && Math.abs(v[1] - a * c[1]) < 12 && Math.abs(v[2] - a * c[2]) < 12)
					return true;
			}
		}
		return false;
	}
}
