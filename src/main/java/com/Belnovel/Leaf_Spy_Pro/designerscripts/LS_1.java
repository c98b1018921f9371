/*
 * Positions and sizes the named views of one screen layout through three static routines. Each
 * routine takes a map of views keyed by lowercase name, the available width and height, and a
 * scale factor. Fractions multiply width or height, fixed distances such as 45d are multiplied by
 * scale, and every result is truncated to int. LS_general places the views from the screen size.
 * LS_320x480_1 and LS_480x320_1 each re-place a subset, and they read values that LS_general sets,
 * such as pnl_tblsum's size, lbl12volts' top and imgairflow's top, so their output depends on
 * those values already being in place. Within each routine the statements run strictly in order,
 * and many read a top, left, width or height set a few lines earlier, so reordering them changes
 * the result.
 */
package com.Belnovel.Leaf_Spy_Pro.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

/**
 * Holds only static layout routines and no fields, so the only state they share is the geometry
 * stored in the views they are handed.
 */
public class LS_1 {

    /**
     * Re-places a subset of views over the general placement: it moves the top labels down,
     * narrows the debug label, reshapes the bar-graph panel, widens the pause button and rebuilds
     * the fan cluster around imgairflow. Every name passed to views.get must be present; under the
     * usual Map contract an absent name yields null, and the .vw access then throws
     * NullPointerException, which propagates to the caller.
     */
    public static void LS_320x480_1(BA ba, View view, LayoutValues values, Map props, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception {
		// Sets the LayoutBuilder scale rate to 0.3 before any size is computed; the same call
		// closes the method.
		LayoutBuilder.setScaleRate(0.3);
		{
        // Both top labels move down to 45 scaled units, for example 67 pixels at scale 1.5 (67.5
        // truncated).
        views.get("lblmv").vw.setTop((int)(45d*scale));
        views.get("lbldbg").vw.setTop((int)(45d*scale));
        views.get("lbldbg").vw.setWidth((int)((width * (0.5))));
        views.get("pnl_bgraph").vw.setTop((int)((height * (0.1))));
        // Same formula as in LS_general: screen height minus the 10% top offset minus a 38-unit
        // bottom margin. At height 480 and scale 1 this gives 480 - 38 - 48 = 394, so the panel
        // spans 48 to 442.
        views.get("pnl_bgraph").vw.setHeight((int)(((height * (1d)) - 38d*scale - ((height * (0.1))))));
        // Puts lblimage1's bottom edge 5 scaled units below lbl12volts' top, so the two overlap
        // slightly; lbl12volts' top is not set in this method and comes from the earlier
        // placement.
        views.get("lblimage1").vw.setTop((int)(((views.get("lbl12volts").vw.getTop()) + 5d*scale - (views.get("lblimage1").vw.getHeight()))));
        // At width 320 the button becomes 118 wide (118.4 truncated), and the next line sets its
        // left to 320 - 118 = 202, keeping the right edge flush with the screen. The width must be
        // set first because the left reads it back.
        views.get("btnpause1").vw.setWidth((int)((width * (0.37))));
        views.get("btnpause1").vw.setLeft((int)(((width * (1d)) - (views.get("btnpause1").vw.getWidth()))));
        views.get("lblfan").vw.setWidth((int)(55d*scale));
        views.get("lblfan").vw.setHeight((int)(55d*scale));
        ((LayoutBuilder.DesignerTextSizeMethod)(views.get("lblfan").vw)).setTextSize(24f);
        // Centers lblfan horizontally using integer half-width: width 320 and scale 1 give 160 -
        // 27 = 133, since 55/2 truncates to 27.
        views.get("lblfan").vw.setLeft((int)(((width * (0.5)) - ((views.get("lblfan").vw.getWidth()/2)))));
        // Centers lblfan vertically on imgairflow. imgairflow's top and height are not set here,
        // so lblfan follows wherever imgairflow was already placed.
        views.get("lblfan").vw.setTop((int)(((views.get("imgairflow").vw.getTop()) + (views.get("imgairflow").vw.getHeight()/2) - ((views.get("lblfan").vw.getHeight()/2)))));
        // imgfan copies lblfan's size and is then centered on it; with equal sizes the centering
        // yields lblfan's own left and top, so the image lies exactly under the label.
        views.get("imgfan").vw.setWidth((int)(views.get("lblfan").vw.getWidth()));
        views.get("imgfan").vw.setHeight((int)(views.get("lblfan").vw.getHeight()));
        views.get("imgfan").vw.setLeft((int)(((views.get("lblfan").vw.getLeft()) + ((views.get("lblfan").vw.getWidth()/2)) - ((views.get("imgfan").vw.getWidth()/2)))));
        views.get("imgfan").vw.setTop((int)(((views.get("lblfan").vw.getTop()) + ((views.get("lblfan").vw.getHeight()/2)) - ((views.get("imgfan").vw.getHeight()/2)))));
        // Stacks lblacbyte directly above lblfan, its bottom touching lblfan's top. The next line
        // then sets imgrecirair's top to lblacbyte's bottom, which equals lblfan's top.
        views.get("lblacbyte").vw.setTop((int)(((views.get("lblfan").vw.getTop()) - (views.get("lblacbyte").vw.getHeight()))));
        views.get("imgrecirair").vw.setTop((int)(((views.get("lblacbyte").vw.getTop()) + (views.get("lblacbyte").vw.getHeight()))));
        // lblacpower also rests its bottom on lblfan's top and is centered horizontally on lblfan,
        // sharing that row with lblacbyte.
        views.get("lblacpower").vw.setTop((int)(((views.get("lblfan").vw.getTop()) - (views.get("lblacpower").vw.getHeight()))));
        views.get("lblacpower").vw.setLeft((int)(((views.get("lblfan").vw.getLeft()) + ((views.get("lblfan").vw.getWidth()/2)) - ((views.get("lblacpower").vw.getWidth()/2)))));
		}
		// Sets the scale rate to 0.3 again on the way out.
		LayoutBuilder.setScaleRate(0.3);
    }
    
    /**
     * Rearranges the summary rows inside pnl_tblsum and the fan controls. Row positions are
     * fractions of pnl_tblsum's width and height, which this method reads but never sets, so they
     * follow the panel's existing size (LS_general makes it full width and height minus 48 scaled
     * units). Unlike the other two routines, it sets the scale rate only at the start.
     */
    public static void LS_480x320_1(BA ba, View view, LayoutValues values, Map props, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception {
		LayoutBuilder.setScaleRate(0.3);
		{
        // lblsoc is narrowed to a quarter of the width, and lbl_psoc is placed 5 scaled units to
        // its right: at width 480 and scale 1.5, lbl_psoc's left is lblsoc's left + 120 + 7.5,
        // truncated.
        views.get("lblsoc").vw.setWidth((int)((width * (0.25))));
        views.get("lbl_psoc").vw.setLeft((int)(((views.get("lblsoc").vw.getLeft()) + (views.get("lblsoc").vw.getWidth()) + 5d*scale)));
        views.get("lblgids").vw.setWidth((int)((width * (0.28))));
        views.get("lblgids_").vw.setHeight((int)(35d*scale));
		}
		{
        // Centers lblgids vertically on lblsoc using lblgids' existing height, which this method
        // does not change.
        views.get("lblgids").vw.setTop((int)(((views.get("lblsoc").vw.getTop()) + (views.get("lblsoc").vw.getHeight()/2) - ((views.get("lblgids").vw.getHeight()/2)))));
        views.get("lblgids").vw.setLeft((int)((width * (0.35))));
        // lblgids_ gets a fixed 170-unit width plus the 35-unit height set above, then is centered
        // on lblgids and placed 3 scaled units to its right. It must come after lblgids is placed
        // because it reads lblgids' new top and left.
        views.get("lblgids_").vw.setWidth((int)(170d*scale));
        views.get("lblgids_").vw.setTop((int)(((views.get("lblgids").vw.getTop()) + (views.get("lblgids").vw.getHeight()/2) - ((views.get("lblgids_").vw.getHeight()/2)))));
        views.get("lblgids_").vw.setLeft((int)(((views.get("lblgids").vw.getLeft()) + (views.get("lblgids").vw.getWidth()) + 3d*scale)));
		}
		{
        // Builds one row of three value labels, each followed by its unit label, chained left to
        // right: each left is the previous view's left plus its width. A 5-unit scaled gap comes
        // before lbl_kwh, labelah and labelvolt. Widths are the fractions 0.2, 0.11, 0.25, 0.07,
        // 0.3 and 0.05 of pnl_tblsum's width.
        views.get("lblkwh").vw.setHeight((int)(45d*scale));
        views.get("lblkwh").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.2))));
        // Centers the row on 27% of pnl_tblsum's height, with no top offset for the panel added. A
        // 300-high panel with a 45-unit label at scale 1 gives 81 - 22 = 59.
        views.get("lblkwh").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.27)) - ((views.get("lblkwh").vw.getHeight()/2)))));
        views.get("lblkwh").vw.setLeft((int)((0)));
        views.get("lbl_kwh").vw.setHeight((int)(30d*scale));
        views.get("lbl_kwh").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.11))));
        // Each unit label is centered vertically on its value label, and each later value label on
        // lblkwh, so the whole row shares lblkwh's center line.
        views.get("lbl_kwh").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()/2) - ((views.get("lbl_kwh").vw.getHeight()/2)))));
        // With pnl_tblsum 480 wide and scale 1, lblkwh spans 0 to 96, and lbl_kwh starts at 101
        // with width 52 (52.8 truncated); lblah then follows at 153 with no gap.
        views.get("lbl_kwh").vw.setLeft((int)(((views.get("lblkwh").vw.getLeft()) + (views.get("lblkwh").vw.getWidth()) + 5d*scale)));
        views.get("lblah").vw.setHeight((int)(45d*scale));
        views.get("lblah").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.25))));
        views.get("lblah").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()/2) - ((views.get("lblah").vw.getHeight()/2)))));
        views.get("lblah").vw.setLeft((int)(((views.get("lbl_kwh").vw.getLeft()) + (views.get("lbl_kwh").vw.getWidth()))));
        views.get("labelah").vw.setHeight((int)(30d*scale));
        views.get("labelah").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.07))));
        views.get("labelah").vw.setTop((int)(((views.get("lblah").vw.getTop()) + (views.get("lblah").vw.getHeight()/2) - ((views.get("labelah").vw.getHeight()/2)))));
        views.get("labelah").vw.setLeft((int)(((views.get("lblah").vw.getLeft()) + (views.get("lblah").vw.getWidth()) + 5d*scale)));
        views.get("lblvolts").vw.setHeight((int)(45d*scale));
        views.get("lblvolts").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.3))));
        views.get("lblvolts").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()/2) - ((views.get("lblvolts").vw.getHeight()/2)))));
        views.get("lblvolts").vw.setLeft((int)(((views.get("labelah").vw.getLeft()) + (views.get("labelah").vw.getWidth()))));
        views.get("labelvolt").vw.setHeight((int)(30d*scale));
        views.get("labelvolt").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.05))));
        views.get("labelvolt").vw.setTop((int)(((views.get("lblvolts").vw.getTop()) + (views.get("lblvolts").vw.getHeight()/2) - ((views.get("labelvolt").vw.getHeight()/2)))));
        views.get("labelvolt").vw.setLeft((int)(((views.get("lblvolts").vw.getLeft()) + (views.get("lblvolts").vw.getWidth()) + 5d*scale)));
		}
		{
        // lblwused is centered on 45% of pnl_tblsum's height using its current height. lbl_wh's
        // bottom sits 4 scaled units above lblwused's bottom, and lblrstwused is centered on the
        // same line.
        views.get("lblwused").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.45)) - ((views.get("lblwused").vw.getHeight()/2)))));
        views.get("lbl_wh").vw.setTop((int)(((views.get("lblwused").vw.getTop()) + (views.get("lblwused").vw.getHeight()) - 4d*scale - ((views.get("lbl_wh").vw.getHeight())))));
        views.get("lblrstwused").vw.setTop((int)(((views.get("lblwused").vw.getTop()) + (views.get("lblwused").vw.getHeight()/2) - ((views.get("lblrstwused").vw.getHeight()/2)))));
        // The left of 20 is not multiplied by scale, so it stays 20 pixels at any density. The
        // lefts can follow the tops because no top in this block reads a left.
        views.get("lblwused").vw.setLeft((int)((20)));
        views.get("lbl_wh").vw.setLeft((int)(((views.get("lblwused").vw.getLeft()) + (views.get("lblwused").vw.getWidth()) + 5d*scale)));
        views.get("lblrstwused").vw.setLeft((int)(((views.get("lbl_wh").vw.getLeft()) + (views.get("lbl_wh").vw.getWidth()))));
		}
		{
        // lblhitemp's left must be set before lbltemp's, because lbltemp is placed 3 scaled units
        // past lblhitemp's right edge.
        views.get("lblhitemp").vw.setLeft((int)((20)));
        views.get("lbltemp").vw.setLeft((int)(((views.get("lblhitemp").vw.getLeft()) + (views.get("lblhitemp").vw.getWidth()) + 3d*scale)));
        views.get("lblhitemp").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.65)) - ((views.get("lblhitemp").vw.getHeight()/2)))));
        views.get("lbltemp").vw.setTop((int)(((views.get("lblhitemp").vw.getTop()) + (views.get("lblhitemp").vw.getHeight()/2) - ((views.get("lbltemp").vw.getHeight()/2)))));
        // lbldte is centered on 85% of the panel height, lblmwup on lbldte and lblmwdown on
        // lblmwup, so all three share one center line.
        views.get("lbldte").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.85)) - ((views.get("lbldte").vw.getHeight()/2)))));
        views.get("lblmwup").vw.setTop((int)(((views.get("lbldte").vw.getTop()) + (views.get("lbldte").vw.getHeight()/2) - ((views.get("lblmwup").vw.getHeight()/2)))));
        views.get("lblmwdown").vw.setTop((int)(((views.get("lblmwup").vw.getTop()) + (views.get("lblmwup").vw.getHeight()/2) - ((views.get("lblmwdown").vw.getHeight()/2)))));
        // imgairflow's bottom is put 4 unscaled units below lbltemp's bottom. lblsettemp then sits
        // directly above imgairflow, centered on it using imgairflow's existing left.
        views.get("imgairflow").vw.setTop((int)(((views.get("lbltemp").vw.getTop()) + (views.get("lbltemp").vw.getHeight()) + 4 - (views.get("imgairflow").vw.getHeight()))));
        views.get("lblsettemp").vw.setTop((int)(((views.get("imgairflow").vw.getTop()) - (views.get("lblsettemp").vw.getHeight()))));
        views.get("lblsettemp").vw.setLeft((int)(((views.get("imgairflow").vw.getLeft()) + ((views.get("imgairflow").vw.getWidth()/2)) - ((views.get("lblsettemp").vw.getWidth()/2)))));
		}
		{
        // lblfan's bottom rests on lblmwup's top, which the previous block has just set; its left
        // is 19% of pnl_tblsum's width.
        views.get("lblfan").vw.setTop((int)(((views.get("lblmwup").vw.getTop()) - (views.get("lblfan").vw.getHeight()))));
        views.get("lblfan").vw.setLeft((int)((views.get("pnl_tblsum").vw.getWidth() * (0.19))));
        // imgfan becomes a 50-unit square aligned with lblfan's bottom and left. imgrecirair is
        // also bottom-aligned with lblfan, and lblacbyte is stacked on top of imgrecirair.
        views.get("imgfan").vw.setWidth((int)(50d*scale));
        views.get("imgfan").vw.setHeight((int)(50d*scale));
        views.get("imgfan").vw.setTop((int)(((views.get("lblfan").vw.getTop()) + (views.get("lblfan").vw.getHeight()) - (views.get("imgfan").vw.getHeight()))));
        views.get("imgfan").vw.setLeft((int)((views.get("lblfan").vw.getLeft())));
        views.get("imgrecirair").vw.setTop((int)(((views.get("lblfan").vw.getTop()) + (views.get("lblfan").vw.getHeight()) - (views.get("imgrecirair").vw.getHeight()))));
        views.get("lblacbyte").vw.setTop((int)(((views.get("imgrecirair").vw.getTop()) - (views.get("lblacbyte").vw.getHeight()))));
        // Repeats the placement relative to lbl12volts used in the other routines, so lblimage1's
        // bottom stays 5 scaled units below lbl12volts' top.
        views.get("lblimage1").vw.setTop((int)(((views.get("lbl12volts").vw.getTop()) + 5d*scale - (views.get("lblimage1").vw.getHeight()))));
        // lblacpower is stacked above imgfan and centered on it. It reads imgfan's new top and
        // left, so it must follow imgfan's placement; the text size of 14 needs the same
        // DesignerTextSizeMethod cast as in the other variant.
        views.get("lblacpower").vw.setTop((int)(((views.get("imgfan").vw.getTop()) - (views.get("lblacpower").vw.getHeight()))));
        views.get("lblacpower").vw.setLeft((int)(((views.get("imgfan").vw.getLeft()) + ((views.get("imgfan").vw.getWidth()/2)) - ((views.get("lblacpower").vw.getWidth()/2)))));
        ((LayoutBuilder.DesignerTextSizeMethod)(views.get("lblacpower").vw)).setTextSize(14f);
		}
    }
    
    /**
     * Places every view from the screen size, either directly or relative to views set earlier in
     * the same routine. Most panels span from the top down to 48 scaled units above the bottom,
     * leaving a strip for the bottom controls.
     */
    public static void LS_general(BA ba, View view, LayoutValues values, Map props, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception {
		LayoutBuilder.setScaleRate(0.3);
		{
        // btnmenu is pushed 7 scaled units above the top edge and 6 past the right edge. At width
        // 480 and scale 1 its width is 72 and its left is 480 + 6 - 72 = 414, so its right edge is
        // at 486.
        views.get("btnmenu").vw.setWidth((int)((width * (0.15))));
        views.get("btnmenu").vw.setHeight((int)((height * (0.2))));
        views.get("btnmenu").vw.setTop((int)((0 - 7d*scale)));
        views.get("btnmenu").vw.setLeft((int)(((width * (1d)) + 6d*scale - views.get("btnmenu").vw.getWidth())));
        // btnpause1 fills the bottom-right corner, 30% wide and 48 scaled units tall, the same
        // height as the strip the panels leave free.
        views.get("btnpause1").vw.setWidth((int)((width * (0.3))));
        views.get("btnpause1").vw.setHeight((int)(48d*scale));
        views.get("btnpause1").vw.setTop((int)(((height * (1d)) - (views.get("btnpause1").vw.getHeight()))));
        views.get("btnpause1").vw.setLeft((int)(((width * (1d)) - (views.get("btnpause1").vw.getWidth()))));
        views.get("lblhisthot").vw.setWidth((int)((width * (0.9))));
        views.get("lblhisthot").vw.setHeight((int)((height * (0.57))));
        views.get("lblhisthot").vw.setLeft((int)((width * (0.1))));
        views.get("lblhisthot").vw.setTop((int)((height * (0.13))));
        // lblhottop and lblhotbot share size and left, stacked with a gap of 5% of the height. At
        // height 320, lblhottop starts at 41 (41.6 truncated) with height 96, and lblhotbot starts
        // at 41 + 96 + 16 = 153.
        views.get("lblhottop").vw.setWidth((int)((width * (0.96))));
        views.get("lblhottop").vw.setHeight((int)((height * (0.3))));
        views.get("lblhottop").vw.setLeft((int)((width * (0.02))));
        views.get("lblhottop").vw.setTop((int)((height * (0.13))));
        views.get("lblhotbot").vw.setWidth((int)(views.get("lblhottop").vw.getWidth()));
        views.get("lblhotbot").vw.setHeight((int)(views.get("lblhottop").vw.getHeight()));
        views.get("lblhotbot").vw.setLeft((int)(views.get("lblhottop").vw.getLeft()));
        views.get("lblhotbot").vw.setTop((int)(((views.get("lblhottop").vw.getTop()) + (views.get("lblhottop").vw.getHeight()) + (height * (0.05)))));
        // lbl_soc and lbl_soc2 get identical rectangles at the left edge, with their bottoms 10
        // scaled units above the bottom edge.
        views.get("lbl_soc").vw.setHeight((int)(40d*scale));
        views.get("lbl_soc").vw.setWidth((int)(200d*scale));
        views.get("lbl_soc").vw.setTop((int)(((height * (1d)) - 10d*scale - ((views.get("lbl_soc").vw.getHeight())))));
        views.get("lbl_soc").vw.setLeft((int)((0)));
        views.get("lbl_soc2").vw.setHeight((int)(40d*scale));
        views.get("lbl_soc2").vw.setWidth((int)(200d*scale));
        views.get("lbl_soc2").vw.setTop((int)(((height * (1d)) - 10d*scale - ((views.get("lbl_soc2").vw.getHeight())))));
        views.get("lbl_soc2").vw.setLeft((int)((0)));
        views.get("lblsoc").vw.setHeight((int)(50d*scale));
        views.get("lblsoc").vw.setWidth((int)((width * (0.45))));
        // The -5 top is unscaled and lifts lblsoc 5 pixels above the top edge.
        views.get("lblsoc").vw.setTop((int)((-5)));
        views.get("lblsoc").vw.setLeft((int)((0)));
        views.get("lbl_psoc").vw.setHeight((int)(34d*scale));
        views.get("lbl_psoc").vw.setWidth((int)(views.get("lblsoc").vw.getWidth()));
        // lbl_psoc's bottom sits 4 scaled units above lblsoc's bottom, and it starts 5 scaled
        // units right of lblsoc. It copies lblsoc's width, so lblsoc must be sized first.
        views.get("lbl_psoc").vw.setTop((int)(((views.get("lblsoc").vw.getTop()) + (views.get("lblsoc").vw.getHeight()) - 4d*scale - ((views.get("lbl_psoc").vw.getHeight())))));
        views.get("lbl_psoc").vw.setLeft((int)(((views.get("lblsoc").vw.getLeft()) + (views.get("lblsoc").vw.getWidth()) + 5d*scale)));
		}
		{
        // Each full-screen panel that follows (pnl_graph, scvlog, pnl_histogram, pnl_tblsum,
        // pnl_user, pnl_screen4) runs from top 0 to height - 48*scale; the "- 0" subtracts the top
        // of 0. At height 320 and scale 2 the height is 224.
        views.get("pnl_graph").vw.setWidth((int)((width * (1d))));
        views.get("pnl_graph").vw.setLeft((int)((1d*scale)));
        views.get("pnl_graph").vw.setTop((int)((0)));
        views.get("pnl_graph").vw.setHeight((int)(((height * (1d)) - 48d*scale - ((0)))));
        // lblmv is right-aligned 15 scaled units in from the right edge, using its existing width.
        views.get("lblmv").vw.setLeft((int)(((width * (1d)) - 15d*scale - (views.get("lblmv").vw.getWidth()))));
        views.get("lblmv").vw.setTop((int)((25d*scale)));
        views.get("lbldbg").vw.setLeft((int)((0)));
        views.get("lbldbg").vw.setTop((int)((25d*scale)));
        views.get("lbldbg").vw.setWidth((int)((width * (0.5))));
        views.get("scvlog").vw.setWidth((int)((width * (1d))));
        views.get("scvlog").vw.setTop((int)((0)));
        views.get("scvlog").vw.setHeight((int)(((height * (1d)) - 48d*scale - ((0)))));
        views.get("pnl_histogram").vw.setWidth((int)((width * (1d))));
        views.get("pnl_histogram").vw.setLeft((int)((1d*scale)));
        views.get("pnl_histogram").vw.setTop((int)((0)));
        views.get("pnl_histogram").vw.setHeight((int)(((height * (1d)) - 48d*scale - ((0)))));
        // btnchrgmenu is anchored to pnl_histogram's bottom-right corner, so it must follow the
        // panel's sizing.
        views.get("btnchrgmenu").vw.setLeft((int)(((views.get("pnl_histogram").vw.getLeft()) + (views.get("pnl_histogram").vw.getWidth()) - (views.get("btnchrgmenu").vw.getWidth()))));
        views.get("btnchrgmenu").vw.setTop((int)(((views.get("pnl_histogram").vw.getTop()) + (views.get("pnl_histogram").vw.getHeight()) - (views.get("btnchrgmenu").vw.getHeight()))));
        views.get("pnl_tblsum").vw.setWidth((int)((width * (1d))));
        views.get("pnl_tblsum").vw.setLeft((int)((0)));
        views.get("pnl_tblsum").vw.setTop((int)((0)));
        views.get("pnl_tblsum").vw.setHeight((int)(((height * (1d)) - 48d*scale - ((0)))));
        views.get("pnl_user").vw.setWidth((int)((width * (1d))));
        views.get("pnl_user").vw.setLeft((int)((0)));
        views.get("pnl_user").vw.setTop((int)((0)));
        views.get("pnl_user").vw.setHeight((int)(((height * (1d)) - 48d*scale - ((0)))));
        // The two help labels split the width into halves, each as tall as pnl_user; only the
        // right one is given a left, at 50%.
        views.get("lbluserhelpl").vw.setWidth((int)((width * (0.5))));
        views.get("lbluserhelpl").vw.setHeight((int)(views.get("pnl_user").vw.getHeight()));
        views.get("lbluserhelpr").vw.setWidth((int)((width * (0.5))));
        views.get("lbluserhelpr").vw.setHeight((int)(views.get("pnl_user").vw.getHeight()));
        views.get("lbluserhelpr").vw.setLeft((int)((width * (0.5))));
        // lblhottop2 repeats lblhottop's expressions, and lblhotbot2 copies lblhottop's geometry,
        // so both pairs get the same rectangles.
        views.get("lblhottop2").vw.setWidth((int)((width * (0.96))));
        views.get("lblhottop2").vw.setHeight((int)((height * (0.3))));
        views.get("lblhottop2").vw.setLeft((int)((width * (0.02))));
        views.get("lblhottop2").vw.setTop((int)((height * (0.13))));
        views.get("lblhotbot2").vw.setWidth((int)(views.get("lblhottop").vw.getWidth()));
        views.get("lblhotbot2").vw.setHeight((int)(views.get("lblhottop").vw.getHeight()));
        views.get("lblhotbot2").vw.setLeft((int)(views.get("lblhottop").vw.getLeft()));
        views.get("lblhotbot2").vw.setTop((int)(((views.get("lblhottop").vw.getTop()) + (views.get("lblhottop").vw.getHeight()) + (height * (0.05)))));
		}
		{
        // btnloadmenu is anchored to pnl_user's bottom-right corner.
        views.get("btnloadmenu").vw.setLeft((int)(((views.get("pnl_user").vw.getLeft()) + (views.get("pnl_user").vw.getWidth()) - (views.get("btnloadmenu").vw.getWidth()))));
        views.get("btnloadmenu").vw.setTop((int)(((views.get("pnl_user").vw.getTop()) + (views.get("pnl_user").vw.getHeight()) - (views.get("btnloadmenu").vw.getHeight()))));
        views.get("pnl_screen4").vw.setWidth((int)((width * (1d))));
        views.get("pnl_screen4").vw.setLeft((int)((1d*scale)));
        views.get("pnl_screen4").vw.setTop((int)((0)));
        views.get("pnl_screen4").vw.setHeight((int)(((height * (1d)) - 48d*scale - ((0)))));
        views.get("pnl_regen").vw.setWidth((int)((width * (1d))));
        views.get("pnl_regen").vw.setLeft((int)((0)));
        views.get("pnl_regen").vw.setTop((int)((0)));
        // pnl_regen is a strip over the top 10% of the height. lblpower matches its height with a
        // width of 0.15625 of the screen (exactly 75 at width 480). pnl_bgraph starts at the same
        // 10% and ends 38 scaled units above the bottom.
        views.get("pnl_regen").vw.setHeight((int)((height * (0.1))));
        views.get("lblpower").vw.setHeight((int)(views.get("pnl_regen").vw.getHeight()));
        views.get("lblpower").vw.setWidth((int)((width * (0.15625))));
        views.get("pnl_bgraph").vw.setWidth((int)((width * (1d))));
        views.get("pnl_bgraph").vw.setLeft((int)((0)));
        views.get("pnl_bgraph").vw.setTop((int)((height * (0.1))));
        views.get("pnl_bgraph").vw.setHeight((int)(((height * (1d)) - 38d*scale - ((height * (0.1))))));
        // Second layout of the kWh, Ah and volts row, at 10.5% of pnl_tblsum's height. Unit labels
        // end 4 scaled units above lblkwh's bottom, and lblah and lblvolts, both 45 units tall
        // like lblkwh, end up with lblkwh's top. The widths are 0.3, 0.2, 0.35, 0.15, 0.35 and
        // 0.15 of the panel, with 2- and 6-unit gaps.
        views.get("lblkwh").vw.setHeight((int)(45d*scale));
        views.get("lblkwh").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.3))));
        views.get("lblkwh").vw.setTop((int)((views.get("pnl_tblsum").vw.getHeight() * (0.105))));
        views.get("lblkwh").vw.setLeft((int)((0)));
        views.get("lbl_kwh").vw.setHeight((int)(30d*scale));
        views.get("lbl_kwh").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.2))));
        views.get("lbl_kwh").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()) - 4d*scale - ((views.get("lbl_kwh").vw.getHeight())))));
        views.get("lbl_kwh").vw.setLeft((int)(((views.get("lblkwh").vw.getLeft()) + (views.get("lblkwh").vw.getWidth()) + 2d*scale)));
        views.get("lblah").vw.setHeight((int)(45d*scale));
        views.get("lblah").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.35))));
        views.get("lblah").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()/2) - ((views.get("lblah").vw.getHeight()/2)))));
        views.get("lblah").vw.setLeft((int)(((views.get("lbl_kwh").vw.getLeft()) + (views.get("lbl_kwh").vw.getWidth()) + 6d*scale)));
        views.get("labelah").vw.setHeight((int)(30d*scale));
        views.get("labelah").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.15))));
        views.get("labelah").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()) - 4d*scale - ((views.get("labelah").vw.getHeight())))));
        views.get("labelah").vw.setLeft((int)(((views.get("lblah").vw.getLeft()) + (views.get("lblah").vw.getWidth()) + 2d*scale)));
        views.get("lblvolts").vw.setHeight((int)(45d*scale));
        views.get("lblvolts").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.35))));
        views.get("lblvolts").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()) - (views.get("lblvolts").vw.getHeight()))));
        views.get("lblvolts").vw.setLeft((int)(((views.get("labelah").vw.getLeft()) + (views.get("labelah").vw.getWidth()) + 6d*scale)));
        views.get("labelvolt").vw.setHeight((int)(30d*scale));
        views.get("labelvolt").vw.setWidth((int)((views.get("pnl_tblsum").vw.getWidth() * (0.15))));
        views.get("labelvolt").vw.setTop((int)(((views.get("lblkwh").vw.getTop()) + (views.get("lblkwh").vw.getHeight()) - 4d*scale - ((views.get("labelvolt").vw.getHeight())))));
        views.get("labelvolt").vw.setLeft((int)(((views.get("lblvolts").vw.getLeft()) + (views.get("lblvolts").vw.getWidth()) + 2d*scale)));
		}
		{
        // lblwused takes lblsoc's width (45% of the screen width, set above) and is centered on
        // 28% of pnl_tblsum's height. lbl_wh and lblrstwused are bottom-aligned with it and
        // chained to its right.
        views.get("lblwused").vw.setHeight((int)(50d*scale));
        views.get("lblwused").vw.setWidth((int)(views.get("lblsoc").vw.getWidth()));
        views.get("lblwused").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.28)) - ((views.get("lblwused").vw.getHeight()/2)))));
        views.get("lblwused").vw.setLeft((int)((0)));
        views.get("lbl_wh").vw.setHeight((int)(30d*scale));
        views.get("lbl_wh").vw.setWidth((int)(40d*scale));
        views.get("lbl_wh").vw.setTop((int)(((views.get("lblwused").vw.getTop()) + (views.get("lblwused").vw.getHeight()) - ((views.get("lbl_wh").vw.getHeight())))));
        views.get("lbl_wh").vw.setLeft((int)(((views.get("lblwused").vw.getLeft()) + (views.get("lblwused").vw.getWidth()) + 5d*scale)));
        views.get("lblrstwused").vw.setHeight((int)(40d*scale));
        views.get("lblrstwused").vw.setWidth((int)(120d*scale));
        views.get("lblrstwused").vw.setTop((int)(((views.get("lblwused").vw.getTop()) + (views.get("lblwused").vw.getHeight()) - ((views.get("lblrstwused").vw.getHeight())))));
        views.get("lblrstwused").vw.setLeft((int)(((views.get("lbl_wh").vw.getLeft()) + (views.get("lbl_wh").vw.getWidth()))));
		}
		{
        // Three label rows are centered at 40%, 53% and 66% of pnl_tblsum's height: lblhitemp with
        // lbltemp, lbldte with lblmwup and lblmwdown, and lblgids with lblgids_. Each companion
        // label is bottom-aligned with its row's lead label and placed to its right.
        views.get("lblhitemp").vw.setHeight((int)(45d*scale));
        views.get("lblhitemp").vw.setWidth((int)((width * (0.45))));
        views.get("lblhitemp").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.4)) - ((views.get("lblhitemp").vw.getHeight()/2)))));
        views.get("lblhitemp").vw.setLeft((int)((0)));
        views.get("lbltemp").vw.setHeight((int)(40d*scale));
        views.get("lbltemp").vw.setWidth((int)(170d*scale));
        views.get("lbltemp").vw.setTop((int)(((views.get("lblhitemp").vw.getTop()) + (views.get("lblhitemp").vw.getHeight()) - ((views.get("lbltemp").vw.getHeight())))));
        views.get("lbltemp").vw.setLeft((int)(((views.get("lblhitemp").vw.getLeft()) + (views.get("lblhitemp").vw.getWidth()) + 3d*scale)));
        views.get("lbldte").vw.setHeight((int)(50d*scale));
        views.get("lbldte").vw.setWidth((int)(views.get("lblsoc").vw.getWidth()));
        views.get("lbldte").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.53)) - ((views.get("lbldte").vw.getHeight()/2)))));
        views.get("lbldte").vw.setLeft((int)((0)));
        views.get("lblmwup").vw.setHeight((int)(40d*scale));
        // lblmwup's left depends only on lbldte, so setting it before lblmwup's own width gives
        // the same result. lblmwdown then follows 4 scaled units past lblmwup's right edge.
        views.get("lblmwup").vw.setLeft((int)(((views.get("lbldte").vw.getLeft()) + (views.get("lbldte").vw.getWidth()) + 3d*scale)));
        views.get("lblmwup").vw.setWidth((int)((width * (0.26))));
        views.get("lblmwup").vw.setTop((int)(((views.get("lbldte").vw.getTop()) + (views.get("lbldte").vw.getHeight()) - ((views.get("lblmwup").vw.getHeight())))));
        views.get("lblmwdown").vw.setHeight((int)(40d*scale));
        views.get("lblmwdown").vw.setWidth((int)((width * (0.26))));
        views.get("lblmwdown").vw.setLeft((int)(((views.get("lblmwup").vw.getLeft()) + (views.get("lblmwup").vw.getWidth()) + 4d*scale)));
        views.get("lblmwdown").vw.setTop((int)(((views.get("lblmwup").vw.getTop()) + (views.get("lblmwup").vw.getHeight()/2) - ((views.get("lblmwdown").vw.getHeight()/2)))));
        views.get("lblgids").vw.setHeight((int)(50d*scale));
        views.get("lblgids").vw.setWidth((int)(views.get("lblsoc").vw.getWidth()));
        views.get("lblgids").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.66)) - ((views.get("lblgids").vw.getHeight()/2)))));
        views.get("lblgids").vw.setLeft((int)((0)));
        views.get("lblgids_").vw.setHeight((int)(40d*scale));
        views.get("lblgids_").vw.setWidth((int)(170d*scale));
        views.get("lblgids_").vw.setTop((int)(((views.get("lblgids").vw.getTop()) + (views.get("lblgids").vw.getHeight()) - ((views.get("lblgids_").vw.getHeight())))));
        views.get("lblgids_").vw.setLeft((int)(((views.get("lblgids").vw.getLeft()) + (views.get("lblgids").vw.getWidth()) + 3d*scale)));
        // lblbtime sits 4 scaled units in from pnl_bgraph's right edge. Its top uses only
        // pnl_bgraph's height, not its top, so it is measured from 0 rather than from the panel's
        // 10% offset.
        views.get("lblbtime").vw.setLeft((int)(((views.get("pnl_bgraph").vw.getLeft()) + (views.get("pnl_bgraph").vw.getWidth()) - 4d*scale - ((views.get("lblbtime").vw.getWidth())))));
        views.get("lblbtime").vw.setTop((int)(((views.get("pnl_bgraph").vw.getHeight()) - 4d*scale - ((views.get("lblbtime").vw.getHeight())))));
        views.get("lbl12volts").vw.setHeight((int)((25d*scale)));
        views.get("lbl12volts").vw.setLeft((int)((0)));
        // lbl12volts' bottom sits 2 scaled units below lbl_soc's top, overlapping it.
        views.get("lbl12volts").vw.setTop((int)(((views.get("lbl_soc").vw.getTop()) + 2d*scale - ((views.get("lbl12volts").vw.getHeight())))));
        views.get("lblimage1").vw.setLeft((int)((14d*scale)));
        // This top uses lblimage1's height as it stands before the next line resizes the view to
        // 20 scaled units.
        views.get("lblimage1").vw.setTop((int)(((views.get("lbl12volts").vw.getTop()) + 5d*scale - (views.get("lblimage1").vw.getHeight()))));
        views.get("lblimage1").vw.setHeight((int)(20d*scale));
        views.get("lblimage1").vw.setWidth((int)(20d*scale));
        views.get("btnnight").vw.setLeft((int)((0)));
        views.get("btnnight").vw.setHeight((int)(50d*scale));
        views.get("btnnight").vw.setWidth((int)(150d*scale));
        // btnnight's bottom meets the top of the 48-unit bottom strip.
        views.get("btnnight").vw.setTop((int)(((height * (1d)) - 48d * scale - (views.get("btnnight").vw.getHeight()))));
        views.get("version").vw.setHeight((int)(32d*scale));
        // version is centered on 52% of the width using its existing width, with its top at
        // pnl_graph's bottom. lbltrclog then starts 8 scaled units above version's bottom, at the
        // same left.
        views.get("version").vw.setLeft((int)(((width * (0.52)) - ((views.get("version").vw.getWidth()/2)))));
        views.get("version").vw.setTop((int)(((views.get("pnl_graph").vw.getTop()) + (views.get("pnl_graph").vw.getHeight()))));
        views.get("lbltrclog").vw.setHeight((int)(32d*scale));
        views.get("lbltrclog").vw.setTop((int)(((views.get("version").vw.getTop()) + (views.get("version").vw.getHeight()) - 8d*scale)));
        views.get("lbltrclog").vw.setLeft((int)((views.get("version").vw.getLeft())));
        views.get("lbllog").vw.setWidth((int)((width * (1d))));
        // Because lbllog is full width, the centering gives a left of 0 for any width (481 gives
        // 240.5 - 240, truncated to 0). It fills from lblsoc's bottom to 30 scaled units above the
        // screen bottom: at height 320 and scale 1, lblsoc's bottom is -5 + 50 = 45, so the height
        // is 320 - 45 - 30 = 245 and the top is 45.
        views.get("lbllog").vw.setLeft((int)(((width * (0.5)) - ((views.get("lbllog").vw.getWidth()/2)))));
        views.get("lbllog").vw.setHeight((int)(((height * (1d)) - ((views.get("lblsoc").vw.getTop()) + (views.get("lblsoc").vw.getHeight())) - 30d * scale)));
        views.get("lbllog").vw.setTop((int)(((views.get("lblsoc").vw.getTop()) + (views.get("lblsoc").vw.getHeight()))));
        // lblpage is bottom-aligned at the left edge using its existing height, and it is 65%
        // wide.
        views.get("lblpage").vw.setTop((int)(((height * (1d)) - (views.get("lblpage").vw.getHeight()))));
        views.get("lblpage").vw.setLeft((int)((0)));
        views.get("lblpage").vw.setWidth((int)((width * (0.65))));
        // lblsettemp's top is fixed at 73% of pnl_tblsum's height, and imgairflow is right-aligned
        // directly below it. Only then can lblsettemp be centered on imgairflow, since that step
        // reads imgairflow's new left.
        views.get("lblsettemp").vw.setTop((int)(((views.get("pnl_tblsum").vw.getHeight() * (0.73)))));
        views.get("imgairflow").vw.setLeft((int)(((width * (1d)) - (views.get("imgairflow").vw.getWidth()))));
        views.get("imgairflow").vw.setTop((int)(((views.get("lblsettemp").vw.getTop()) + (views.get("lblsettemp").vw.getHeight()))));
        views.get("lblsettemp").vw.setLeft((int)(((views.get("imgairflow").vw.getLeft()) + ((views.get("imgairflow").vw.getWidth()/2)) - ((views.get("lblsettemp").vw.getWidth()/2)))));
        // lblacbyte takes whatever width imgrecirair already has, since nothing in this routine
        // sizes imgrecirair.
        views.get("lblacbyte").vw.setWidth((int)(views.get("imgrecirair").vw.getWidth()));
		}
		// Resets the scale rate to 0.3 on exit, matching the opening call.
		LayoutBuilder.setScaleRate(0.3);
    }
    
}
