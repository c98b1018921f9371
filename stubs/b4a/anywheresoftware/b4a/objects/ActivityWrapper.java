// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// An activity's content, which layouts are loaded into.
package anywheresoftware.b4a.objects;

import android.view.ViewGroup;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

public class ActivityWrapper extends ViewWrapper<ViewGroup> {
	/**
	 * This returns nothing, whereas B4A returns the chosen variant's LayoutValues.
	 */
	public void LoadLayout(String layoutName, BA ba) throws Exception {
		LayoutBuilder.loadLayout(layoutName, ba, getObject());
	}
}
