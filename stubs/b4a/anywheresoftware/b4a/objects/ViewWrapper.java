// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// A view's position and size in pixels. In a layout (an AbsoluteLayout) they are its layout
// parameters, so that a script can read what it set before Android lays the views out.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import anywheresoftware.b4a.AbsObjectWrapper;

@SuppressWarnings("deprecation")
public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	private AbsoluteLayout.LayoutParams params() {
		ViewGroup.LayoutParams lp = getObject().getLayoutParams();
		return lp instanceof AbsoluteLayout.LayoutParams ? (AbsoluteLayout.LayoutParams) lp : null;
	}

	public int getLeft() {
		AbsoluteLayout.LayoutParams lp = params();
		return lp != null ? lp.x : getObject().getLeft();
	}

	public int getTop() {
		AbsoluteLayout.LayoutParams lp = params();
		return lp != null ? lp.y : getObject().getTop();
	}

	public int getWidth() {
		AbsoluteLayout.LayoutParams lp = params();
		return lp != null && lp.width >= 0 ? lp.width : getObject().getWidth();
	}

	public int getHeight() {
		AbsoluteLayout.LayoutParams lp = params();
		return lp != null && lp.height >= 0 ? lp.height : getObject().getHeight();
	}

	public void setLeft(int left) {
		AbsoluteLayout.LayoutParams lp = params();
		lp.x = left;
		getObject().setLayoutParams(lp);
	}

	public void setTop(int top) {
		AbsoluteLayout.LayoutParams lp = params();
		lp.y = top;
		getObject().setLayoutParams(lp);
	}

	public void setWidth(int width) {
		AbsoluteLayout.LayoutParams lp = params();
		lp.width = width;
		getObject().setLayoutParams(lp);
	}

	public void setHeight(int height) {
		AbsoluteLayout.LayoutParams lp = params();
		lp.height = height;
		getObject().setLayoutParams(lp);
	}
}
