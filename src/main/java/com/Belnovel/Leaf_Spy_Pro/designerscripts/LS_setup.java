/*
 * Lays out a settings screen by moving and resizing views looked up by lowercase name in the views
 * map. Each lookup reads the view's wrapper through its vw field. LS_general stacks about eighteen
 * full-width panels top to bottom, each with a fixed height times scale and a 1×scale gap below
 * the one before. It then places each panel's child views as fractions of the screen width or
 * panel height, or next to sibling views. LS_320x480_1 only makes pnlstatus taller and moves
 * pnldebug down to match. Many statements read a view's top, left, width or height after an
 * earlier statement has set it, so statements can't be reordered freely. A name missing from the
 * map makes get return null, and the following .vw access then throws a NullPointerException.
 */
package com.Belnovel.Leaf_Spy_Pro.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.Map;

/**
 * Holds only static layout methods and keeps no state; every value comes from the parameters and
 * the views' current bounds.
 */
public class LS_setup {

// Designer script for the 320x480 variant.
public static void LS_320x480_1 (anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues lv,
	 Map keyobjects, Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception{
// Sets LayoutBuilder's scale rate before any view is touched; LS_general uses the same 0.3.
LayoutBuilder.setScaleRate(0.3);
// Sets the height to 115×scale instead of the 70×scale that LS_general uses; with scale 2 that is
// 230 px.
views.get("pnlstatus").vw.setHeight((int)((115d)*(scale)));
// pnldebug has to follow the taller pnlstatus, or the two would overlap. Its top is pnlstatus's
// current top plus its new height plus a 1×scale gap; for example, top 1000, height 230 and scale
// 2 give 1232.
views.get("pnldebug").vw.setTop((int)(views.get("pnlstatus").vw.getTop()+views.get("pnlstatus").vw.getHeight()+(1d)*(scale)));
return;
}
// General designer script: stacks the setup panels vertically and positions their contents.
public static void LS_general (anywheresoftware.b4a.BA ba, android.view.View parent, anywheresoftware.b4a.keywords.LayoutValues lv,
	 Map keyobjects, Map<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception{
LayoutBuilder.setScaleRate(0.3);
// Each (int) cast truncates the double result toward zero, so fractional pixels are dropped
// throughout.
views.get("pnlsetup").vw.setTop((int)((0d)*(scale)));
views.get("pnlsetup").vw.setWidth((int)((1d)*(width)));
// pnlbackup is the first panel in the vertical stack; every later panel's top is derived from it
// in a chain.
views.get("pnlbackup").vw.setTop((int)((0d)*(scale)));
views.get("pnlbackup").vw.setWidth((int)((1d)*(width)));
views.get("pnlbackup").vw.setHeight((int)((50d)*(scale)));
views.get("pnlbackup").vw.setLeft((int)((0d)*(width)));
// The pattern fraction×width − ownWidth/2 puts the view's centre at that fraction of the width.
// For example, width 720 and a 200-px button give 0.54×720 − 100 = 288.8, which truncates to 288.
views.get("btnbackup").vw.setLeft((int)((0.54d)*(width)-views.get("btnbackup").vw.getWidth()/2));
views.get("btnrestore").vw.setLeft((int)((0.85d)*(width)-views.get("btnrestore").vw.getWidth()/2));
// Centres both buttons vertically at 55% of pnlbackup's height, which was set just above; with
// scale 2 that height is 100, so the centre sits at 55.
views.get("btnbackup").vw.setTop((int)((0.55d)*(views.get("pnlbackup").vw.getHeight())-views.get("btnbackup").vw.getHeight()/2));
views.get("btnrestore").vw.setTop((int)((0.55d)*(views.get("pnlbackup").vw.getHeight())-views.get("btnrestore").vw.getHeight()/2));
// Stacking rule: top = previous panel's top + its height + 1×scale. It reads values set in the
// statements above, so each panel must come after the one it follows.
views.get("pnlunits").vw.setTop((int)(views.get("pnlbackup").vw.getTop()+views.get("pnlbackup").vw.getHeight()+(1d)*(scale)));
views.get("pnlunits").vw.setWidth((int)((1d)*(width)));
views.get("pnlunits").vw.setHeight((int)((210d)*(scale)));
views.get("pnlim").vw.setLeft((int)((0.3d)*(width)-views.get("pnlim").vw.getWidth()/2));
views.get("pnlfc").vw.setLeft((int)((0.65d)*(width)-views.get("pnlfc").vw.getWidth()/2));
views.get("pnlpb").vw.setLeft((int)((0.85d)*(width)-views.get("pnlpb").vw.getWidth()/2));
views.get("cbxconvertoutside").vw.setLeft((int)(views.get("pnlpb").vw.getLeft()-views.get("cbxconvertoutside").vw.getWidth()));
views.get("cbxconvertodo").vw.setLeft((int)(views.get("pnlpb").vw.getLeft()-views.get("cbxconvertodo").vw.getWidth()));
// Starts the label where cbxconvertodo ends, so it relies on the left computed one line earlier.
views.get("lblnewodometer").vw.setLeft((int)(views.get("cbxconvertodo").vw.getLeft()+views.get("cbxconvertodo").vw.getWidth()));
// With pnlunits at 210×scale, the top works out to 105×scale − 35×scale = 70×scale.
views.get("button1").vw.setTop((int)(views.get("pnlunits").vw.getHeight()*(0.5)-35d*(scale)));
// Right-aligns button1 with a 10×scale margin from the screen's right edge.
views.get("button1").vw.setLeft((int)((1d)*(width)-10d*(scale)-views.get("button1").vw.getWidth()));
views.get("button1").vw.setHeight((int)(views.get("pnlunits").vw.getHeight()*(0.8)));
views.get("pnllang").vw.setTop((int)(views.get("pnlunits").vw.getTop()+views.get("pnlunits").vw.getHeight()+(1d)*(scale)));
views.get("pnllang").vw.setWidth((int)((1d)*(width)));
views.get("pnllang").vw.setHeight((int)((50d)*(scale)));
// spnlang starts at lbllang's right edge; lbllang is not moved here, so its own layout position is
// used.
views.get("spnlang").vw.setLeft((int)(views.get("lbllang").vw.getLeft()+views.get("lbllang").vw.getWidth()));
views.get("pnlmy").vw.setTop((int)(views.get("pnllang").vw.getTop()+views.get("pnllang").vw.getHeight()+(1d)*(scale)));
views.get("pnlmy").vw.setWidth((int)((1d)*(width)));
views.get("pnlmy").vw.setHeight((int)((90d)*(scale)));
// Leaves a gap of 10% of the screen width between lblmy and spnmy.
views.get("spnmy").vw.setLeft((int)(views.get("lblmy").vw.getLeft()+views.get("lblmy").vw.getWidth()+(0.1d)*(width)));
views.get("spnmy").vw.setTop((int)(views.get("pnlmy").vw.getHeight()*(0.5)-views.get("spnmy").vw.getHeight()/2));
// Centres lblpacksize on spnpacksize's horizontal midpoint (left + width/2).
views.get("lblpacksize").vw.setLeft((int)(views.get("spnpacksize").vw.getLeft()+views.get("spnpacksize").vw.getWidth()/2-views.get("lblpacksize").vw.getWidth()/2));
views.get("pnlservice").vw.setTop((int)(views.get("pnlmy").vw.getTop()+views.get("pnlmy").vw.getHeight()+(1d)*(scale)));
views.get("pnlservice").vw.setWidth((int)((1d)*(width)));
views.get("pnlservice").vw.setHeight((int)((75d)*(scale)));
// cbxservice must be placed before lbldisableonexit, because the label's left and top are computed
// from it.
views.get("cbxservice").vw.setLeft((int)((0.6d)*(width)));
views.get("cbxservice").vw.setTop((int)(views.get("pnlservice").vw.getHeight()*(0.6)-views.get("cbxservice").vw.getHeight()/2));
// The label's right edge sits 10×scale to the left of cbxservice.
views.get("lbldisableonexit").vw.setLeft((int)(views.get("cbxservice").vw.getLeft()-10d*(scale)-views.get("lbldisableonexit").vw.getWidth()));
// Aligns vertical centres: the target's top + height/2, minus half the label's height.
views.get("lbldisableonexit").vw.setTop((int)(views.get("cbxservice").vw.getTop()+views.get("cbxservice").vw.getHeight()/2-views.get("lbldisableonexit").vw.getHeight()/2));
views.get("pnlbraking").vw.setTop((int)(views.get("pnlservice").vw.getTop()+views.get("pnlservice").vw.getHeight()+(1d)*(scale)));
views.get("pnlbraking").vw.setWidth((int)((1d)*(width)));
views.get("pnlbraking").vw.setHeight((int)((110d)*(scale)));
views.get("spnbkwindow").vw.setLeft((int)((0.65d)*(width)-views.get("spnbkwindow").vw.getWidth()/2));
// The spinner's vertical centre sits 3×scale below cbxcombined's centre.
views.get("spnbkwindow").vw.setTop((int)(views.get("cbxcombined").vw.getTop()+views.get("cbxcombined").vw.getHeight()/2+3d*(scale)-views.get("spnbkwindow").vw.getHeight()/2));
views.get("lblseconds").vw.setLeft((int)(views.get("spnbkwindow").vw.getLeft()+views.get("spnbkwindow").vw.getWidth()));
views.get("lblseconds").vw.setTop((int)(views.get("spnbkwindow").vw.getTop()+views.get("spnbkwindow").vw.getHeight()/2-views.get("lblseconds").vw.getHeight()/2));
views.get("lblbchgwindow").vw.setLeft((int)(views.get("spnbkwindow").vw.getLeft()));
// Puts the label directly above the spinner: the spinner's top minus the label's height.
views.get("lblbchgwindow").vw.setTop((int)(views.get("spnbkwindow").vw.getTop()-views.get("lblbchgwindow").vw.getHeight()));
views.get("pnlhistogram").vw.setTop((int)(views.get("pnlbraking").vw.getTop()+views.get("pnlbraking").vw.getHeight()+(1d)*(scale)));
views.get("pnlhistogram").vw.setWidth((int)((1d)*(width)));
views.get("pnlhistogram").vw.setHeight((int)((75d)*(scale)));
// Right-aligns spnhdwindow so its right edge is at 99% of the width.
views.get("spnhdwindow").vw.setLeft((int)((0.99d)*(width)-views.get("spnhdwindow").vw.getWidth()));
views.get("pnldte").vw.setTop((int)(views.get("pnlhistogram").vw.getTop()+views.get("pnlhistogram").vw.getHeight()+(1d)*(scale)));
views.get("pnldte").vw.setWidth((int)((1d)*(width)));
views.get("pnldte").vw.setHeight((int)((160d)*(scale)));
views.get("spnkwm").vw.setLeft((int)((0.25d)*(width)-views.get("spnkwm").vw.getWidth()/2));
// Centres spnkwm vertically at 45% of pnldte's height, which was set on the line above.
views.get("spnkwm").vw.setTop((int)(views.get("pnldte").vw.getHeight()*(0.45)-views.get("spnkwm").vw.getHeight()/2));
views.get("cbxaltdte").vw.setTop((int)(views.get("pnldte").vw.getHeight()*(0.6)));
views.get("cbxaltdte").vw.setLeft((int)(5d*(scale)));
views.get("spnpct").vw.setLeft((int)((0.82d)*(width)-views.get("spnpct").vw.getWidth()/2));
views.get("spnpct").vw.setTop((int)(views.get("pnldte").vw.getHeight()*(0.4)-views.get("spnpct").vw.getHeight()/2));
views.get("lblpct").vw.setLeft((int)(views.get("spnpct").vw.getLeft()+views.get("spnpct").vw.getWidth()/2-views.get("lblpct").vw.getWidth()/2));
views.get("lblpct").vw.setTop((int)(views.get("spnpct").vw.getTop()-views.get("lblpct").vw.getHeight()));
// rdbpct's right edge reaches 10×scale past spnpct's left edge, so the two overlap.
views.get("rdbpct").vw.setLeft((int)(views.get("spnpct").vw.getLeft()+10d*(scale)-views.get("rdbpct").vw.getWidth()));
views.get("rdbpct").vw.setTop((int)(views.get("spnpct").vw.getTop()+views.get("spnpct").vw.getHeight()/2-views.get("rdbpct").vw.getHeight()/2));
// Centres spnkwr and lblkwr under spnpct's horizontal midpoint, so the two spinners share one
// column.
views.get("spnkwr").vw.setLeft((int)(views.get("spnpct").vw.getLeft()+views.get("spnpct").vw.getWidth()/2-views.get("spnkwr").vw.getWidth()/2));
// Puts spnkwr's bottom edge at 98% of pnldte's height.
views.get("spnkwr").vw.setTop((int)(views.get("pnldte").vw.getHeight()*(0.98)-views.get("spnkwr").vw.getHeight()));
views.get("lblkwr").vw.setLeft((int)(views.get("spnpct").vw.getLeft()+views.get("spnpct").vw.getWidth()/2-views.get("lblkwr").vw.getWidth()/2));
views.get("lblkwr").vw.setTop((int)(views.get("spnkwr").vw.getTop()-views.get("lblkwr").vw.getHeight()));
views.get("rdbkwr").vw.setLeft((int)(views.get("rdbpct").vw.getLeft()+views.get("rdbpct").vw.getWidth()-views.get("rdbkwr").vw.getWidth()));
views.get("rdbkwr").vw.setTop((int)(views.get("spnkwr").vw.getTop()+views.get("spnkwr").vw.getHeight()/2-views.get("rdbkwr").vw.getHeight()/2));
views.get("pnltires").vw.setTop((int)(views.get("pnldte").vw.getTop()+views.get("pnldte").vw.getHeight()+(1d)*(scale)));
views.get("pnltires").vw.setWidth((int)((1d)*(width)));
views.get("pnltires").vw.setHeight((int)((500d)*(scale)));
views.get("cbxaltpt").vw.setLeft((int)((0.05d)*(width)));
views.get("cbxalarm").vw.setLeft((int)((0.05d)*(width)));
views.get("cbxaltpsi").vw.setLeft((int)((0.05d)*(width)));
views.get("spnsetpsi").vw.setLeft((int)(views.get("pnltires").vw.getWidth()*(0.74)-views.get("spnsetpsi").vw.getWidth()/2));
views.get("lblwarnat").vw.setLeft((int)(views.get("spnsetpsi").vw.getLeft()+views.get("spnsetpsi").vw.getWidth()/2-views.get("lblwarnat").vw.getWidth()/2));
views.get("spnsetdelta").vw.setLeft((int)(views.get("spnsetpsi").vw.getLeft()+views.get("spnsetpsi").vw.getWidth()/2-views.get("spnsetdelta").vw.getWidth()/2));
views.get("lbldeltawarn").vw.setLeft((int)(views.get("spnsetpsi").vw.getLeft()+views.get("spnsetpsi").vw.getWidth()/2-views.get("lbldeltawarn").vw.getWidth()/2));
// Starts the column 2×scale above the panel's top. The next three lines then stack spnsetpsi,
// lbldeltawarn and spnsetdelta, each directly under the one before, so they must run in this
// order.
views.get("lblwarnat").vw.setTop((int)(0-2d*(scale)));
views.get("spnsetpsi").vw.setTop((int)(views.get("lblwarnat").vw.getTop()+views.get("lblwarnat").vw.getHeight()));
views.get("lbldeltawarn").vw.setTop((int)(views.get("spnsetpsi").vw.getTop()+views.get("spnsetpsi").vw.getHeight()));
views.get("spnsetdelta").vw.setTop((int)(views.get("lbldeltawarn").vw.getTop()+views.get("lbldeltawarn").vw.getHeight()));
views.get("pnlahr").vw.setTop((int)(views.get("pnltires").vw.getTop()+views.get("pnltires").vw.getHeight()+(1d)*(scale)));
views.get("pnlahr").vw.setWidth((int)((1d)*(width)));
views.get("pnlahr").vw.setHeight((int)((215d)*(scale)));
views.get("btndefaultahr").vw.setLeft((int)((1d)*(scale)));
// Centres the field on pnlahr's midpoint. pnlahr's left is not set here, so its layout value is
// used.
views.get("edtcellvolts").vw.setLeft((int)(views.get("pnlahr").vw.getLeft()+views.get("pnlahr").vw.getWidth()/2-views.get("edtcellvolts").vw.getWidth()/2));
views.get("lblcell").vw.setLeft((int)(views.get("edtcellvolts").vw.getLeft()+views.get("edtcellvolts").vw.getWidth()/2-views.get("lblcell").vw.getWidth()/2));
// Right-aligns lblwhg and spnwhgid with a 4×scale margin.
views.get("lblwhg").vw.setLeft((int)((1d)*(width)-4d*(scale)-views.get("lblwhg").vw.getWidth()));
views.get("spnwhgid").vw.setLeft((int)((1d)*(width)-4d*(scale)-views.get("spnwhgid").vw.getWidth()));
// Aligns spnwhgid's bottom edge with edtcellvolts's bottom edge.
views.get("spnwhgid").vw.setTop((int)(views.get("edtcellvolts").vw.getTop()+views.get("edtcellvolts").vw.getHeight()-views.get("spnwhgid").vw.getHeight()));
// Aligns lblrstcntr's bottom with spnautoreset's bottom. Only spnautoreset's width and left change
// below, never its top, so this result stays valid.
views.get("lblrstcntr").vw.setTop((int)(views.get("spnautoreset").vw.getTop()+views.get("spnautoreset").vw.getHeight()-views.get("lblrstcntr").vw.getHeight()));
// Stretches spnautoreset from lblrstcntr's right edge to spnwhgid's right edge. For example,
// spnwhgid at 500+150 and lblrstcntr at 10+200 give width 650 − 210 = 440; the next line then sets
// left to 210, so the right edge lands at 650.
views.get("spnautoreset").vw.setWidth((int)(views.get("spnwhgid").vw.getLeft()+views.get("spnwhgid").vw.getWidth()-views.get("lblrstcntr").vw.getLeft()-views.get("lblrstcntr").vw.getWidth()));
views.get("spnautoreset").vw.setLeft((int)(views.get("lblrstcntr").vw.getLeft()+views.get("lblrstcntr").vw.getWidth()));
views.get("edtshuntorder").vw.setLeft((int)(views.get("edtcellvolts").vw.getLeft()+views.get("edtcellvolts").vw.getWidth()/2-views.get("edtshuntorder").vw.getWidth()/2));
views.get("lblshunt").vw.setLeft((int)(views.get("edtshuntorder").vw.getLeft()+views.get("edtshuntorder").vw.getWidth()/2-views.get("lblshunt").vw.getWidth()/2));
// Puts spnmaxgids in the same right-aligned column as spnwhgid.
views.get("spnmaxgids").vw.setLeft((int)(views.get("spnwhgid").vw.getLeft()));
views.get("lblmaxgids").vw.setLeft((int)(views.get("spnmaxgids").vw.getLeft()+views.get("spnmaxgids").vw.getWidth()/2-views.get("lblmaxgids").vw.getWidth()/2));
views.get("spnalarmsoc").vw.setLeft((int)(views.get("spnautoreset").vw.getLeft()+views.get("spnautoreset").vw.getWidth()-views.get("spnalarmsoc").vw.getWidth()));
// The checkbox's right edge sits 10×scale to the left of spnalarmsoc.
views.get("cbxsocalarm").vw.setLeft((int)(views.get("spnalarmsoc").vw.getLeft()-10d*(scale)-views.get("cbxsocalarm").vw.getWidth()));
views.get("pnltemp").vw.setTop((int)(views.get("pnlahr").vw.getTop()+views.get("pnlahr").vw.getHeight()+(1d)*(scale)));
views.get("pnltemp").vw.setWidth((int)((1d)*(width)));
views.get("pnltemp").vw.setHeight((int)((60d)*(scale)));
views.get("rdbhal").vw.setLeft((int)(5d*(scale)));
// Centres rdbsensors at 76% of pnltemp's width. The next two lines set rdbhal's top and copy it to
// rdbsensors, so the two buttons share a row.
views.get("rdbsensors").vw.setLeft((int)(views.get("pnltemp").vw.getWidth()*(0.76)-views.get("rdbsensors").vw.getWidth()/2));
views.get("rdbhal").vw.setTop((int)(views.get("pnltemp").vw.getHeight()*(0.7)-views.get("rdbhal").vw.getHeight()/2));
views.get("rdbsensors").vw.setTop((int)(views.get("rdbhal").vw.getTop()));
views.get("pnllogging").vw.setLeft((int)(0));
views.get("pnllogging").vw.setTop((int)(views.get("pnltemp").vw.getTop()+views.get("pnltemp").vw.getHeight()+(1d)*(scale)));
views.get("pnllogging").vw.setWidth((int)((1d)*(width)));
views.get("pnllogging").vw.setHeight((int)((300d)*(scale)));
views.get("btnforcelog").vw.setLeft((int)((1d)*(width)-4d*(scale)-views.get("btnforcelog").vw.getWidth()));
// Vertically centres btnforcelog on spnloginterval. Only spnloginterval's top is read, so moving
// its left two lines later does not change this.
views.get("btnforcelog").vw.setTop((int)(views.get("spnloginterval").vw.getTop()+views.get("spnloginterval").vw.getHeight()/2-views.get("btnforcelog").vw.getHeight()/2));
views.get("spndatef").vw.setLeft((int)(views.get("btnforcelog").vw.getLeft()+views.get("btnforcelog").vw.getWidth()+5d*(scale)-views.get("spndatef").vw.getWidth()));
views.get("spnloginterval").vw.setLeft((int)((0.6d)*(width)-views.get("spnloginterval").vw.getWidth()/2));
// lblentries is right-aligned with btnforcelog, and lbllogcount is placed directly to its left.
views.get("lblentries").vw.setLeft((int)(views.get("btnforcelog").vw.getLeft()+views.get("btnforcelog").vw.getWidth()-views.get("lblentries").vw.getWidth()));
views.get("lbllogcount").vw.setLeft((int)(views.get("lblentries").vw.getLeft()-views.get("lbllogcount").vw.getWidth()));
views.get("spnseparator").vw.setLeft((int)(views.get("btnforcelog").vw.getLeft()+views.get("btnforcelog").vw.getWidth()+5d*(scale)-views.get("spnseparator").vw.getWidth()));
// lblseparator ends 5×scale to the left of spnseparator and is vertically centred on it.
views.get("lblseparator").vw.setLeft((int)(views.get("spnseparator").vw.getLeft()-5d*(scale)-views.get("lblseparator").vw.getWidth()));
views.get("lblseparator").vw.setTop((int)(views.get("spnseparator").vw.getTop()+views.get("spnseparator").vw.getHeight()/2-views.get("lblseparator").vw.getHeight()/2));
views.get("pnldropbox").vw.setTop((int)(views.get("pnllogging").vw.getTop()+views.get("pnllogging").vw.getHeight()+(1d)*(scale)));
views.get("pnldropbox").vw.setWidth((int)((1d)*(width)));
views.get("pnldropbox").vw.setHeight((int)((210d)*(scale)));
// Vertically centres spndbinterval on cbxsyncwdropbox.
views.get("spndbinterval").vw.setTop((int)(views.get("cbxsyncwdropbox").vw.getTop()+views.get("cbxsyncwdropbox").vw.getHeight()/2-views.get("spndbinterval").vw.getHeight()/2));
// lbldbinterval's bottom edge lands 7×scale below the spinner's top, so the label overlaps the
// spinner's upper part.
views.get("lbldbinterval").vw.setTop((int)(views.get("spndbinterval").vw.getTop()+7d*(scale)-views.get("lbldbinterval").vw.getHeight()));
views.get("pnlserver").vw.setTop((int)(views.get("pnldropbox").vw.getTop()+views.get("pnldropbox").vw.getHeight()+(1d)*(scale)));
views.get("pnlserver").vw.setWidth((int)((1d)*(width)));
views.get("pnlserver").vw.setHeight((int)((320d)*(scale)));
// Both checkboxes start at cbxlock's right edge. cbxserverenable shares cbxlock's row, and
// cbxservertest shares cbxhide's row.
views.get("cbxserverenable").vw.setLeft((int)(views.get("cbxlock").vw.getLeft()+views.get("cbxlock").vw.getWidth()));
views.get("cbxserverenable").vw.setTop((int)(views.get("cbxlock").vw.getTop()));
views.get("cbxservertest").vw.setLeft((int)(views.get("cbxlock").vw.getLeft()+views.get("cbxlock").vw.getWidth()));
views.get("cbxservertest").vw.setTop((int)(views.get("cbxhide").vw.getTop()));
views.get("pnltop").vw.setTop((int)(views.get("pnlserver").vw.getTop()+views.get("pnlserver").vw.getHeight()+(1d)*(scale)));
views.get("pnltop").vw.setWidth((int)((1d)*(width)));
views.get("pnltop").vw.setHeight((int)((150d)*(scale)));
views.get("cbxstayawake").vw.setLeft((int)(5d*(scale)));
// cbxbright and cbxautobt share cbxstayawake's left edge, set just above.
views.get("cbxbright").vw.setLeft((int)(views.get("cbxstayawake").vw.getLeft()));
views.get("cbxautobt").vw.setLeft((int)(views.get("cbxstayawake").vw.getLeft()));
// Right-aligns cbxbtoff with a 5×scale margin; cbxbtautopair copies its left edge.
views.get("cbxbtoff").vw.setLeft((int)((1d)*(width)-5d*(scale)-views.get("cbxbtoff").vw.getWidth()));
views.get("cbxbtautopair").vw.setLeft((int)(views.get("cbxbtoff").vw.getLeft()));
views.get("spnport").vw.setLeft((int)((1d)*(width)-6d*(scale)-views.get("spnport").vw.getWidth()));
// lblbtport ends exactly where spnport begins.
views.get("lblbtport").vw.setLeft((int)(views.get("spnport").vw.getLeft()-views.get("lblbtport").vw.getWidth()));
views.get("lbllayout").vw.setLeft((int)((1d)*(width)-2d*(scale)-views.get("lbllayout").vw.getWidth()));
views.get("lbllayout").vw.setTop((int)(views.get("cbxautobt").vw.getTop()));
views.get("pnloptions").vw.setTop((int)(views.get("pnltop").vw.getTop()+views.get("pnltop").vw.getHeight()+(1d)*(scale)));
views.get("pnloptions").vw.setWidth((int)((1d)*(width)));
views.get("pnloptions").vw.setHeight((int)((390d)*(scale)));
// Gives the seek bar 95% of the width minus 80×scale; width 720 and scale 2 give 684 − 160 = 524.
views.get("skbtime").vw.setWidth((int)(0.95d*width-80d*scale));
views.get("pnlscreen").vw.setTop((int)(views.get("pnloptions").vw.getTop()+views.get("pnloptions").vw.getHeight()+(1d)*(scale)));
views.get("pnlscreen").vw.setWidth((int)((1d)*(width)));
views.get("pnlscreen").vw.setHeight((int)((485d)*(scale)));
views.get("spnorient").vw.setLeft((int)(2d*(scale)));
views.get("spnorient").vw.setTop((int)(48d*(scale)-views.get("spnorient").vw.getHeight()/2));
// Builds a vertical chain in which each row starts at the bottom of the row above: cbxhidepbar,
// then rdbbackground/rdbtext, then the three buttons, then lblchartcolors, rdbgbk and rdbaxis.
views.get("cbxhidepbar").vw.setTop((int)(views.get("spnorient").vw.getTop()+views.get("spnorient").vw.getHeight()));
views.get("rdbbackground").vw.setTop((int)(views.get("cbxhidepbar").vw.getTop()+views.get("cbxhidepbar").vw.getHeight()));
views.get("rdbbackground").vw.setLeft((int)(5d*(scale)));
views.get("rdbtext").vw.setTop((int)(views.get("cbxhidepbar").vw.getTop()+views.get("cbxhidepbar").vw.getHeight()));
// rdbtext sits directly to the right of rdbbackground on the same row.
views.get("rdbtext").vw.setLeft((int)(views.get("rdbbackground").vw.getLeft()+views.get("rdbbackground").vw.getWidth()));
views.get("btnpick").vw.setTop((int)(views.get("rdbtext").vw.getTop()+views.get("rdbtext").vw.getHeight()));
views.get("btnrgb").vw.setTop((int)(views.get("rdbtext").vw.getTop()+views.get("rdbtext").vw.getHeight()));
views.get("btnhsv").vw.setTop((int)(views.get("rdbtext").vw.getTop()+views.get("rdbtext").vw.getHeight()));
// lblsample's top sits 5×scale above cbxhidepbar's bottom edge.
views.get("lblsample").vw.setTop((int)(views.get("cbxhidepbar").vw.getTop()+views.get("cbxhidepbar").vw.getHeight()-5d*(scale)));
views.get("lblchartcolors").vw.setTop((int)(views.get("btnpick").vw.getTop()+views.get("btnpick").vw.getHeight()));
views.get("rdbgbk").vw.setLeft((int)(2d*(scale)));
views.get("rdbgbk").vw.setTop((int)(views.get("lblchartcolors").vw.getTop()+views.get("lblchartcolors").vw.getHeight()));
views.get("rdbaxis").vw.setLeft((int)(2d*(scale)));
views.get("rdbaxis").vw.setTop((int)(views.get("rdbgbk").vw.getTop()+views.get("rdbgbk").vw.getHeight()));
// rdbgbar goes beside rdbaxis and rdbshunt beside rdbgbk, each taking the top of its row partner.
views.get("rdbgbar").vw.setLeft((int)(views.get("rdbaxis").vw.getLeft()+views.get("rdbaxis").vw.getWidth()));
views.get("rdbgbar").vw.setTop((int)(views.get("rdbaxis").vw.getTop()));
views.get("rdbshunt").vw.setLeft((int)(views.get("rdbgbk").vw.getLeft()+views.get("rdbgbk").vw.getWidth()));
views.get("rdbshunt").vw.setTop((int)(views.get("rdbgbk").vw.getTop()));
// Chains a row of radio buttons from rdb65, which is not moved here. Each button starts 5×scale
// before the previous one's right edge; for example, rdb65 at left 10, width 100 and scale 2 puts
// rdb75 at left 100.
views.get("rdb75").vw.setTop((int)(views.get("rdb65").vw.getTop()));
views.get("rdb75").vw.setLeft((int)(views.get("rdb65").vw.getLeft()+views.get("rdb65").vw.getWidth()-5d*(scale)));
views.get("rdb86").vw.setTop((int)(views.get("rdb75").vw.getTop()));
views.get("rdb86").vw.setLeft((int)(views.get("rdb75").vw.getLeft()+views.get("rdb75").vw.getWidth()-5d*(scale)));
views.get("rdb95").vw.setTop((int)(views.get("rdb86").vw.getTop()));
views.get("rdb95").vw.setLeft((int)(views.get("rdb86").vw.getLeft()+views.get("rdb86").vw.getWidth()-5d*(scale)));
views.get("rdb105").vw.setTop((int)(views.get("rdb95").vw.getTop()));
views.get("rdb105").vw.setLeft((int)(views.get("rdb95").vw.getLeft()+views.get("rdb95").vw.getWidth()-5d*(scale)));
views.get("rdbmax").vw.setTop((int)(views.get("rdb105").vw.getTop()));
views.get("rdbmax").vw.setLeft((int)(views.get("rdb105").vw.getLeft()+views.get("rdb105").vw.getWidth()-5d*(scale)));
// Puts lbltptitle directly above the rdb65 row.
views.get("lbltptitle").vw.setTop((int)(views.get("rdb65").vw.getTop()-views.get("lbltptitle").vw.getHeight()));
// The caption row starts 10×scale above rdb65's bottom. The captions after it chain left to right
// edge-to-edge, with no overlap, unlike the buttons.
views.get("lblc65").vw.setTop((int)(views.get("rdb65").vw.getTop()+views.get("rdb65").vw.getHeight()-10d*(scale)));
views.get("lblc75").vw.setTop((int)(views.get("lblc65").vw.getTop()));
views.get("lblc75").vw.setLeft((int)(views.get("lblc65").vw.getLeft()+views.get("lblc65").vw.getWidth()));
views.get("lblc86").vw.setTop((int)(views.get("lblc75").vw.getTop()));
views.get("lblc86").vw.setLeft((int)(views.get("lblc75").vw.getLeft()+views.get("lblc75").vw.getWidth()));
views.get("lblc95").vw.setTop((int)(views.get("lblc86").vw.getTop()));
views.get("lblc95").vw.setLeft((int)(views.get("lblc86").vw.getLeft()+views.get("lblc86").vw.getWidth()));
views.get("lblc105").vw.setTop((int)(views.get("lblc95").vw.getTop()));
views.get("lblc105").vw.setLeft((int)(views.get("lblc95").vw.getLeft()+views.get("lblc95").vw.getWidth()));
views.get("lblcmax").vw.setTop((int)(views.get("lblc105").vw.getTop()));
views.get("lblcmax").vw.setLeft((int)(views.get("lblc105").vw.getLeft()+views.get("lblc105").vw.getWidth()));
// Centres btntreset on lblc86's horizontal midpoint.
views.get("btntreset").vw.setLeft((int)(views.get("lblc86").vw.getLeft()+views.get("lblc86").vw.getWidth()/2-views.get("btntreset").vw.getWidth()/2));
// Right-aligns btnreset and btngreset with lblgsambkg's right edge.
views.get("btnreset").vw.setLeft((int)(views.get("lblgsambkg").vw.getLeft()+views.get("lblgsambkg").vw.getWidth()-views.get("btnreset").vw.getWidth()));
views.get("btngreset").vw.setLeft((int)(views.get("lblgsambkg").vw.getLeft()+views.get("lblgsambkg").vw.getWidth()-views.get("btngreset").vw.getWidth()));
// cbxhvin and cbxnight both start 4×scale above btntreset's bottom edge.
views.get("cbxhvin").vw.setTop((int)(views.get("btntreset").vw.getTop()+views.get("btntreset").vw.getHeight()-4d*(scale)));
views.get("cbxnight").vw.setTop((int)(views.get("btntreset").vw.getTop()+views.get("btntreset").vw.getHeight()-4d*(scale)));
// pnlstatus gets a height of 70×scale here; LS_320x480_1 resizes it and moves pnldebug.
views.get("pnlstatus").vw.setTop((int)(views.get("pnlscreen").vw.getTop()+views.get("pnlscreen").vw.getHeight()+(1d)*(scale)));
views.get("pnlstatus").vw.setWidth((int)((1d)*(width)));
views.get("pnlstatus").vw.setHeight((int)((70d)*(scale)));
views.get("pnldebug").vw.setTop((int)(views.get("pnlstatus").vw.getTop()+views.get("pnlstatus").vw.getHeight()+(1d)*(scale)));
views.get("pnldebug").vw.setWidth((int)((1d)*(width)));
views.get("pnldebug").vw.setHeight((int)((170d)*(scale)));
// Puts btnbeta's bottom edge 10×scale above pnldebug's bottom edge. This uses the panel's height,
// since the button's top is measured inside the panel.
views.get("btnbeta").vw.setTop((int)(views.get("pnldebug").vw.getHeight()-10d*(scale)-views.get("btnbeta").vw.getHeight()));
return;
}
}
