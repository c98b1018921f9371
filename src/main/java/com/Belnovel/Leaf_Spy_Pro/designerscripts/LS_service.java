/*
 * Positions and sizes the views of a service screen at runtime. Each static method gets the live
 * views keyed by name, plus the screen width, height and scale, and writes new left, top, width
 * and height values through each view's vw wrapper. There are two variant methods and LS_general.
 * The caller decides which run and in what order, so a view set by more than one, such as
 * btnpause1 or lblinfo, keeps the values from whichever ran last. Statements run top to bottom and
 * many read another view's current bounds, so a view must be placed before anything reads it.
 */
package com.Belnovel.Leaf_Spy_Pro.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_service {
//Designer script for the 320x480 (portrait) variant
public static void LS_320x480_1 (BA ba, View activity, LayoutValues la, Map otherProps, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception{
// The LayoutBuilder scale rate is set to 0.3 before any view is touched. Every name used below
// must be in views: a missing key makes get return null, and the .vw access then throws a
// NullPointerException.
anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
views.get("btnpause1").vw.setWidth((int)((0.37*width)));
// Right-aligns the button against the screen edge. For example, with width 320 the width becomes
// (int)(0.37*320)=118 and left becomes 320-118=202.
views.get("btnpause1").vw.setLeft((int)((1d*width)-views.get("btnpause1").vw.getWidth()));
views.get("pnl_dtc").vw.setTop(views.get("pnl_service").vw.getTop());
// Centers the button at the midpoint between pnl_srvmenu's left edge and its center. pnl_srvmenu's
// width/2 is integer division. With left 0, width 320 and a button width of 100, the center is
// (0+160)/2=80, so left is 30.
views.get("btndoorpage").vw.setLeft((int)(((views.get("pnl_srvmenu").vw.getLeft()+views.get("pnl_srvmenu").vw.getWidth()/2)/2d)-(views.get("btndoorpage").vw.getWidth()/2)));
// Centers the button at three quarters of pnl_srvmenu's width. With width 320 and button width
// 100, this gives 240-50=190.
views.get("btnheadlightpage").vw.setLeft((int)((0.75*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnheadlightpage").vw.getWidth()/2)));
//Center each button under the one above it
views.get("btnintlightpage").vw.setLeft((int)(views.get("btndoorpage").vw.getLeft()+views.get("btndoorpage").vw.getWidth()/2-views.get("btnintlightpage").vw.getWidth()/2));
views.get("btnvsppage").vw.setLeft((int)(views.get("btnheadlightpage").vw.getLeft()+views.get("btnheadlightpage").vw.getWidth()/2-views.get("btnvsppage").vw.getWidth()/2));
views.get("btnspecial").vw.setLeft((int)(views.get("btnheadlightpage").vw.getLeft()+views.get("btnheadlightpage").vw.getWidth()/2-views.get("btnspecial").vw.getWidth()/2));
// Reads btnintlightpage's left, so it must stay below that button's own line.
views.get("btndashlang").vw.setLeft((int)(views.get("btnintlightpage").vw.getLeft()+views.get("btnintlightpage").vw.getWidth()/2-views.get("btndashlang").vw.getWidth()/2));
views.get("btnwakeup").vw.setLeft((int)(views.get("btnvsppage").vw.getLeft()+views.get("btnvsppage").vw.getWidth()/2-views.get("btnwakeup").vw.getWidth()/2));
views.get("btnrstdtcpage").vw.setLeft((int)(views.get("btnheadlightpage").vw.getLeft()+views.get("btnheadlightpage").vw.getWidth()/2-views.get("btnrstdtcpage").vw.getWidth()/2));
views.get("btntireregpage").vw.setLeft((int)(views.get("btndoorpage").vw.getLeft()+views.get("btndoorpage").vw.getWidth()/2-views.get("btntireregpage").vw.getWidth()/2));
views.get("btnreadecuversion").vw.setLeft((int)(views.get("btnheadlightpage").vw.getLeft()+views.get("btnheadlightpage").vw.getWidth()/2-views.get("btnreadecuversion").vw.getWidth()/2));
views.get("btndtcpage").vw.setLeft((int)(views.get("btndoorpage").vw.getLeft()+views.get("btndoorpage").vw.getWidth()/2-views.get("btndtcpage").vw.getWidth()/2));
// Places lblinfo so its right edge sits 10*scale past the button's right edge. For example, with
// button left 190, button width 100, scale 1.5 and label width 40: 190+100+15-40=265.
views.get("lblinfo").vw.setLeft((int)(views.get("btnrstdtcpage").vw.getLeft()+views.get("btnrstdtcpage").vw.getWidth()+10d*scale-views.get("lblinfo").vw.getWidth()));
views.get("pnlrotatetires").vw.setLeft((int)((0.5*width)-views.get("pnlrotatetires").vw.getWidth()/2));
views.get("imgdash").vw.setLeft(views.get("panel4").vw.getLeft());
// Leaves a 30*scale gap below panel4's bottom edge.
views.get("imgdash").vw.setTop((int)(views.get("panel4").vw.getTop()+views.get("panel4").vw.getHeight()+30d*scale));
views.get("lbldashwork").vw.setLeft((int)(views.get("imgdash").vw.getLeft()+views.get("imgdash").vw.getWidth()/2-views.get("lbldashwork").vw.getWidth()/2));
// Together with the line above, this centers lbldashwork on imgdash on both axes, using imgdash's
// values from the two lines before.
views.get("lbldashwork").vw.setTop((int)(views.get("imgdash").vw.getTop()+views.get("imgdash").vw.getHeight()/2-views.get("lbldashwork").vw.getHeight()/2));
}
//Designer script for the 480x320 (landscape) variant
public static void LS_480x320_1 (BA ba, View activity, LayoutValues la, Map otherProps, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception{
anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
//Menu buttons are placed in four columns across pnl_srvmenu
views.get("btndoorpage").vw.setLeft((int)((0.14*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btndoorpage").vw.getWidth()/2)));
// The four column centers are 0.24 of the panel width apart. With panel width 480 and button width
// 100, btndoorpage's left is (int)(67.2-50)=17 and this button's is (int)(182.4-50)=132.
views.get("btnheadlightpage").vw.setLeft((int)((0.38*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnheadlightpage").vw.getWidth()/2)));
views.get("btnintlightpage").vw.setLeft((int)((0.62*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnintlightpage").vw.getWidth()/2)));
views.get("btnvsppage").vw.setLeft((int)((0.86*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnvsppage").vw.getWidth()/2)));
views.get("btndashlang").vw.setLeft((int)((0.14*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btndashlang").vw.getWidth()/2)));
views.get("btnspecial").vw.setLeft((int)((0.38*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnspecial").vw.getWidth()/2)));
views.get("imgdash").vw.setLeft(views.get("panel3").vw.getLeft());
// Aligns imgdash's bottom edge with panel4's bottom edge, while its left edge follows panel3
// instead.
views.get("imgdash").vw.setTop((int)(views.get("panel4").vw.getTop()+views.get("panel4").vw.getHeight()-views.get("imgdash").vw.getHeight()));
views.get("lbldashwork").vw.setLeft((int)(views.get("imgdash").vw.getLeft()+views.get("imgdash").vw.getWidth()/2-views.get("lbldashwork").vw.getWidth()/2));
views.get("lbldashwork").vw.setTop((int)(views.get("imgdash").vw.getTop()+views.get("imgdash").vw.getHeight()/2-views.get("lbldashwork").vw.getHeight()/2));
views.get("btnwakeup").vw.setLeft((int)((0.86*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnwakeup").vw.getWidth()/2)));
views.get("btntireregpage").vw.setLeft((int)((0.14*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btntireregpage").vw.getWidth()/2)));
views.get("btnreadecuversion").vw.setLeft((int)((0.38*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnreadecuversion").vw.getWidth()/2)));
views.get("btndtcpage").vw.setLeft((int)((0.62*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btndtcpage").vw.getWidth()/2)));
views.get("btnrstdtcpage").vw.setLeft((int)((0.86*views.get("pnl_srvmenu").vw.getWidth())-(views.get("btnrstdtcpage").vw.getWidth()/2)));
// Uses the same formula as the other variant. It reads btnrstdtcpage after the line above has
// moved it.
views.get("lblinfo").vw.setLeft((int)(views.get("btnrstdtcpage").vw.getLeft()+views.get("btnrstdtcpage").vw.getWidth()+10d*scale-views.get("lblinfo").vw.getWidth()));
views.get("pnlrotatetires").vw.setLeft((int)((0.66*views.get("pnl_srvmenu").vw.getWidth())-(views.get("pnlrotatetires").vw.getWidth()/2)));
// Centers the panel vertically on half of pnl_service's height, measured from zero rather than
// from pnl_service's top.
views.get("pnlrotatetires").vw.setTop((int)((0.50*views.get("pnl_service").vw.getHeight())-(views.get("pnlrotatetires").vw.getHeight()/2)));
}
//Designer script applied to all variants
public static void LS_general (BA ba, View activity, LayoutValues la, Map otherProps, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception{
anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
views.get("btnpause1").vw.setWidth((int)((0.3*width)));
views.get("btnpause1").vw.setHeight((int)((48d*scale)));
views.get("btnpause1").vw.setTop((int)((1d*height)-views.get("btnpause1").vw.getHeight()));
// With width 480, height 320 and scale 1, btnpause1 becomes 144 by 48 at left 336 and top 272, in
// the bottom-right corner.
views.get("btnpause1").vw.setLeft((int)((1d*width)-views.get("btnpause1").vw.getWidth()));
views.get("version").vw.setHeight((int)((32d*scale)));
views.get("version").vw.setLeft((int)((0.52*width)-views.get("version").vw.getWidth()/2));
// The top lands at height-48*scale, the same value as btnpause1's top in the lines above.
views.get("version").vw.setTop((int)((1d*height)-48d*scale));
views.get("lbltrclog").vw.setHeight((int)((32d*scale)));
// Starts lbltrclog 8*scale above the bottom edge of version, so the two overlap. With scale 1 and
// version's top at 272, this gives 272+32-8=296.
views.get("lbltrclog").vw.setTop((int)(views.get("version").vw.getTop()+views.get("version").vw.getHeight()-8d*scale));
views.get("lbltrclog").vw.setLeft(views.get("version").vw.getLeft());
views.get("lblpage").vw.setTop((int)((1d*height)-views.get("lblpage").vw.getHeight()));
views.get("lblpage").vw.setLeft((int)(0));
// At 60% of the width, lblpage ends before btnpause1 starts at 70%.
views.get("lblpage").vw.setWidth((int)((0.60*width)));
views.get("pnl_service").vw.setLeft((int)(0));
views.get("pnl_service").vw.setWidth((int)((1d*width)));
views.get("pnl_service").vw.setTop((int)(0));
// Stops pnl_service at the 48*scale strip along the bottom that holds btnpause1, version and
// lblpage. With height 320 and scale 1 this gives 272.
views.get("pnl_service").vw.setHeight((int)((1d*height)-48d*scale));
views.get("pnl_interiorlight").vw.setWidth((int)((1d*width)));
views.get("pnl_srvmenu").vw.setLeft((int)(0));
// Copies pnl_service's width, so it must come after pnl_service is sized.
views.get("pnl_srvmenu").vw.setWidth(views.get("pnl_service").vw.getWidth());
// pnl_dtc and pnl_ecuver copy pnl_service's final bounds, so they must follow its lines above.
views.get("pnl_dtc").vw.setTop(views.get("pnl_service").vw.getTop());
views.get("pnl_dtc").vw.setWidth(views.get("pnl_service").vw.getWidth());
views.get("pnl_dtc").vw.setHeight(views.get("pnl_service").vw.getHeight());
// Width and height are overridden next, while the top keeps its scaled value, which the height reads.
anywheresoftware.b4a.keywords.LayoutBuilder.scaleView(views.get("scvdtc"));
// Leaves a 10*scale margin.
views.get("scvdtc").vw.setWidth((int)((1d*width)-10d*scale));
// Ends scvdtc 5*scale above pnl_service's bottom edge. For example, with pnl_service's bottom at
// 272, a scvdtc top of 40 and scale 1, the height is 272-40-5=227.
views.get("scvdtc").vw.setHeight((int)(views.get("pnl_service").vw.getTop()+views.get("pnl_service").vw.getHeight()-views.get("scvdtc").vw.getTop()-5d*scale));
views.get("pnl_ecuver").vw.setTop(views.get("pnl_service").vw.getTop());
views.get("pnl_ecuver").vw.setWidth(views.get("pnl_service").vw.getWidth());
views.get("pnl_ecuver").vw.setHeight(views.get("pnl_service").vw.getHeight());
// Centers lblinfo on btnrstdtcpage, shifted 5*scale to the left. This differs from the variant
// methods' right-edge rule.
views.get("lblinfo").vw.setLeft((int)(views.get("btnrstdtcpage").vw.getLeft()+views.get("btnrstdtcpage").vw.getWidth()/2-5d*scale-views.get("lblinfo").vw.getWidth()/2));
views.get("pnl_tirereg").vw.setWidth(views.get("pnl_service").vw.getWidth());
// Unlike pnl_service, this panel does not reserve the 48*scale bottom strip, only 10*scale.
views.get("pnl_tirereg").vw.setHeight((int)((1d*height)-10d*scale));
//Left-side tire spinners and labels are centered on spntirefl1
views.get("spntirefl1").vw.setLeft((int)((0.2*views.get("pnlrotatetires").vw.getWidth())-(views.get("spntirefl1").vw.getWidth()/2)));
views.get("spntirefl").vw.setLeft((int)(views.get("spntirefl1").vw.getLeft()+views.get("spntirefl1").vw.getWidth()/2-views.get("spntirefl").vw.getWidth()/2));
views.get("spntirerl1").vw.setLeft((int)(views.get("spntirefl1").vw.getLeft()+views.get("spntirefl1").vw.getWidth()/2-views.get("spntirerl1").vw.getWidth()/2));
views.get("spntirerl").vw.setLeft((int)(views.get("spntirefl1").vw.getLeft()+views.get("spntirefl1").vw.getWidth()/2-views.get("spntirerl").vw.getWidth()/2));
views.get("lbltirefl").vw.setLeft((int)(views.get("spntirefl1").vw.getLeft()+views.get("spntirefl1").vw.getWidth()/2-views.get("lbltirefl").vw.getWidth()/2));
// Copies lbltirefl's left instead of centering on its own width, so lbltirerl is centered only if
// both labels are equally wide.
views.get("lbltirerl").vw.setLeft(views.get("lbltirefl").vw.getLeft());
//Right-side tire spinners and labels are centered on spntirefr1
views.get("spntirefr1").vw.setLeft((int)((0.8*views.get("pnlrotatetires").vw.getWidth())-(views.get("spntirefr1").vw.getWidth()/2)));
views.get("spntirefr").vw.setLeft((int)(views.get("spntirefr1").vw.getLeft()+views.get("spntirefr1").vw.getWidth()/2-views.get("spntirefr").vw.getWidth()/2));
views.get("spntirerr1").vw.setLeft((int)(views.get("spntirefr1").vw.getLeft()+views.get("spntirefr1").vw.getWidth()/2-views.get("spntirerr1").vw.getWidth()/2));
views.get("spntirerr").vw.setLeft((int)(views.get("spntirefr1").vw.getLeft()+views.get("spntirefr1").vw.getWidth()/2-views.get("spntirerr").vw.getWidth()/2));
views.get("lbltirefr").vw.setLeft((int)(views.get("spntirefr1").vw.getLeft()+views.get("spntirefr1").vw.getWidth()/2-views.get("lbltirefr").vw.getWidth()/2));
views.get("lbltirerr").vw.setLeft(views.get("lbltirefr").vw.getLeft());
//lbltopv sits centered in the gap between the front-left, front-right and rear-left spinners
views.get("lbltopv").vw.setLeft((int)(views.get("spntirefl").vw.getLeft()+views.get("spntirefl").vw.getWidth()+(views.get("spntirefr").vw.getLeft()-(views.get("spntirefl").vw.getLeft()+views.get("spntirefl").vw.getWidth()))/2d-views.get("lbltopv").vw.getWidth()/2));
// Places the label's center halfway between spntirefl's bottom edge and spntirerl's top edge. The
// tops of those spinners are read as they are, since no method here sets them.
views.get("lbltopv").vw.setTop((int)(views.get("spntirefl").vw.getTop()+views.get("spntirefl").vw.getHeight()+(views.get("spntirerl").vw.getTop()-(views.get("spntirefl").vw.getTop()+views.get("spntirefl").vw.getHeight()))/2d-views.get("lbltopv").vw.getHeight()/2));
// Leaves the scale rate at 0.3, the same value every method here sets on entry.
anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
}
}
