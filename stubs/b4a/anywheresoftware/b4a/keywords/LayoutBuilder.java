// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Loads a layout: the Android XML layout "layout_<name>" (an AbsoluteLayout whose views are found
// by their android:tag), then its designer script LS_<name>: the general script first, then the
// variant nearest the screen. Positions and sizes are in pixels.
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LayoutBuilder {
	private static double scaleRate;
	/** The screen's diagonal over the variant's, both in dips (1 when the layout is not loading). */
	private static double screenFactor = 1;

	public static class ViewWrapperAndAnchor {
		public final ViewWrapper<?> vw;

		public ViewWrapperAndAnchor(ViewWrapper<?> vw) {
			this.vw = vw;
		}
	}

	/** Views whose text size a script sets. */
	public interface DesignerTextSizeMethod {
		void setTextSize(float size);
	}

	public static void setScaleRate(double rate) {
		scaleRate = rate;
	}

	/**
	 * Scales the view's left, top, width, height and text size by 1 + rate * (factor - 1), where
	 * factor is the screen's diagonal over the chosen variant's, both in dips (a layout without
	 * variants is measured against 320x480). Rate 0 changes nothing; rate 1 follows the screen.
	 */
	public static void scaleView(ViewWrapperAndAnchor view) {
		double s = 1 + scaleRate * (screenFactor - 1);
		ViewWrapper<?> vw = view.vw;
		vw.setLeft((int) (vw.getLeft() * s));
		vw.setTop((int) (vw.getTop() * s));
		vw.setWidth((int) (vw.getWidth() * s));
		vw.setHeight((int) (vw.getHeight() * s));
		if (vw.getObject() instanceof TextView) {
			TextView tv = (TextView) vw.getObject();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * s));
		}
	}

	public static void scaleAll(Map<String, ViewWrapperAndAnchor> views) {
		for (ViewWrapperAndAnchor view : views.values())
			scaleView(view);
	}

	/** Loads the layout into parent and returns its views by name. */
	public static LinkedHashMap<String, ViewWrapperAndAnchor> loadLayout(String name, BA ba, ViewGroup parent) throws Exception {
		Context context = ba.context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (parent.getWidth() == 0) {
			// Not laid out yet (an activity being created): its window is laid out at the screen's
			// size now, so that the script gets the size the parent will have.
			View window = parent.getRootView();
			window.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			window.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		// This stub reads an Android XML layout resource and never opens the .bal designer files
		// in the assets that B4A layouts are saved as.
		int id = context.getResources().getIdentifier("layout_" + name.toLowerCase(), "layout", context.getPackageName());
		View root = LayoutInflater.from(context).inflate(id, parent, false);
		parent.addView(root);
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
		collect(root, views);
		String variant = runScript(name, ba, parent, views, parent.getWidth(), parent.getHeight(), dm.density);
		BA.LogInfo("Layout \"" + name + "\" loaded: " + parent.getWidth() + "x" + parent.getHeight() + " px, variant " + variant);
		return views;
	}

	private static void collect(View v, Map<String, ViewWrapperAndAnchor> views) {
		if (v.getTag() instanceof String) {
			ViewWrapper<?> vw = v instanceof TextView ? new LabelWrapper() : new ConcreteViewWrapper();
			setObject(vw, v);
			views.put(((String) v.getTag()).toLowerCase(), new ViewWrapperAndAnchor(vw));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), views);
		}
	}

	@SuppressWarnings("unchecked")
	private static void setObject(ViewWrapper<?> vw, View v) {
		((ViewWrapper<View>) vw).setObject(v);
	}

	/**
	 * Runs the general script, then the variant (LS_<w>x<h>_<scale>, in dips) nearest the screen:
	 * one of the same orientation first, then the smallest difference in size. Returns its name
	 * ("none" when the script has no variant). A general script of the older form takes only the
	 * views, width, height and scale.
	 */
	static String runScript(String name, BA ba, View parent, LinkedHashMap<String, ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception {
		Class<?> script = Class.forName(BA.applicationContext.getPackageName() + ".designerscripts.LS_" + name);
		LayoutValues lv = new LayoutValues();
		lv.Width = width;
		lv.Height = height;
		lv.Scale = scale;
		Method general = null, variant = null;
		double best = Double.MAX_VALUE;
		int variantWidth = 320, variantHeight = 480;
		boolean landscape = width > height;
		for (Method m : script.getMethods()) {
			String[] parts = m.getName().split("_");
			if (m.getName().equals("LS_general")) {
				general = m;
			} else if (parts.length == 3 && parts[1].contains("x")) {
				String[] size = parts[1].split("x");
				int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
				double distance = Math.abs(w - width / scale) + Math.abs(h - height / scale) + ((w > h) == landscape ? 0 : 1e6);
				if (distance < best) {
					best = distance;
					variant = m;
					variantWidth = w;
					variantHeight = h;
				}
			}
		}
		HashMap<String, Object> props = new HashMap<String, Object>();
		screenFactor = Math.hypot(width / scale, height / scale) / Math.hypot(variantWidth, variantHeight);
		try {
			if (general != null && general.getParameterTypes().length == 4)
				general.invoke(null, views, width, height, scale);
			else if (general != null)
				general.invoke(null, ba, parent, lv, props, views, width, height, scale);
			if (variant == null)
				return "none";
			variant.invoke(null, ba, parent, lv, props, views, width, height, scale);
			return variant.getName().substring(3);
		} finally {
			screenFactor = 1;
		}
	}
}
