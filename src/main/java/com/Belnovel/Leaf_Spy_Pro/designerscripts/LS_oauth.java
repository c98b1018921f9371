/*
 * Lays out the passed views by scaling all of them at a 0.3 rate, then sizing the view keyed "www"
 * to the full width and height.
 */
package com.Belnovel.Leaf_Spy_Pro.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_oauth {
	public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		anywheresoftware.b4a.keywords.LayoutBuilder.setScaleRate(0.3);
 			anywheresoftware.b4a.keywords.LayoutBuilder.scaleAll(views);
  			// Set after scaleAll, so the scaling does not change this size.
  			views.get("www").vw.setWidth(width);
 			views.get("www").vw.setHeight(height);
	}
}
