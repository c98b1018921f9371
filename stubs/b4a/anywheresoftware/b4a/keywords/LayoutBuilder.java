// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Loads a layout: the Android XML layout "layout_<name>" (an AbsoluteLayout whose views are found
// by their android:tag), then its designer script LS_<name>: the general script first, then the
// variant nearest the screen. Positions and sizes are in pixels.
package anywheresoftware.b4a.keywords;

import android.content.Context;
import android.util.DisplayMetrics;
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

	public static void scaleView(ViewWrapperAndAnchor view) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void scaleAll(Map<String, ViewWrapperAndAnchor> views) {
		throw new UnsupportedOperationException("TODO");
	}

	/** Loads the layout into parent and returns its views by name. */
	public static LinkedHashMap<String, ViewWrapperAndAnchor> loadLayout(String name, BA ba, ViewGroup parent) throws Exception {
		Context context = ba.context;
		int id = context.getResources().getIdentifier("layout_" + name.toLowerCase(), "layout", context.getPackageName());
		View root = LayoutInflater.from(context).inflate(id, parent, false);
		parent.addView(root);
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
		collect(root, views);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = parent.getWidth() > 0 ? parent.getWidth() : dm.widthPixels;
		int height = parent.getHeight() > 0 ? parent.getHeight() : dm.heightPixels;
		String variant = runScript(name, ba, parent, views, width, height, dm.density);
		BA.LogInfo("Layout \"" + name + "\" loaded: " + width + "x" + height + " px, variant " + variant);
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
	 * one of the same orientation first, then the smallest difference in size. Returns its name.
	 */
	static String runScript(String name, BA ba, View parent, Map<String, ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception {
		Class<?> script = Class.forName(BA.applicationContext.getPackageName() + ".designerscripts.LS_" + name);
		LayoutValues lv = new LayoutValues();
		lv.Width = width;
		lv.Height = height;
		lv.Scale = scale;
		Method general = null, variant = null;
		double best = Double.MAX_VALUE;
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
				}
			}
		}
		HashMap<String, Object> props = new HashMap<String, Object>();
		if (general != null)
			general.invoke(null, ba, parent, lv, props, views, width, height, scale);
		if (variant == null)
			return "none";
		variant.invoke(null, ba, parent, lv, props, views, width, height, scale);
		return variant.getName().substring(3);
	}
}
