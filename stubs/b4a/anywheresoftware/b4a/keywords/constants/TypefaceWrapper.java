// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// A typeface; one from the app's assets, or the default one when the assets hold no font of
// that name.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Typeface;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.util.Arrays;

public class TypefaceWrapper extends AbsObjectWrapper<Typeface> {
	public static Typeface LoadFromAssets(String fileName) throws IOException {
		String[] assets = BA.applicationContext.getAssets().list("");
		if (fileName.length() > 0 && assets != null && Arrays.asList(assets).contains(fileName))
			return Typeface.createFromAsset(BA.applicationContext.getAssets(), fileName);
		return Typeface.DEFAULT;
	}
}
