// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// A view that shows text (label, button, check box, edit text...).
package anywheresoftware.b4a.objects;

import android.widget.TextView;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LabelWrapper extends ViewWrapper<TextView> implements LayoutBuilder.DesignerTextSizeMethod {
	/** The text size in scaled points. */
	public void setTextSize(float size) {
		getObject().setTextSize(size);
	}
}
