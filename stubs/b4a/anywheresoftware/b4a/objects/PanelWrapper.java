// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// A panel (a view group).
package anywheresoftware.b4a.objects;

import android.view.ViewGroup;

public class PanelWrapper extends ViewWrapper<ViewGroup> {
	/** Asks Android to draw the panel again. */
	public void Invalidate() {
		getObject().invalidate();
	}
}
