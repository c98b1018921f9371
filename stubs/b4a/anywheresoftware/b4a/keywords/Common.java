// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// The language's keywords: constants, logging, text and number helpers, and calls to subs of
// other modules, now or later on the main thread.
package anywheresoftware.b4a.keywords;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4AException;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Locale;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String QUOTE = "\"";
	public static final String CRLF = "\n";
	/** The device scale, set when the first module context is created. */
	public static float Density = 1f;
	public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
	public static final DateTime DateTime = new DateTime();
	public static final Bit Bit = new Bit();
	public static final anywheresoftware.b4a.keywords.constants.Colors Colors = new anywheresoftware.b4a.keywords.constants.Colors();

	public static boolean Not(boolean value) {
		return !value;
	}

	public static void LogImpl(String id, String message, int color) {
		Log.i("B4A", message);
	}

	public static B4AException LastException(BA ba) {
		B4AException e = new B4AException();
		e.setObject(ba.getLastException());
		return e;
	}

	/**
	 * The format argument is ignored here, so the value is always turned to text as it is. In B4A,
	 * a format such as 1.2, date or xml changes how the value is written.
	 */
	public static String SmartStringFormatter(String format, Object value) {
		return BA.ObjectToString(value);
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static int Asc(char c) {
		return c;
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) {
		return new String(data, start, length, Charset.forName(charset));
	}

	/** The number with at least minInt integer digits, at most maxFrac decimals, and grouping. */
	public static String NumberFormat(double number, int minInt, int maxFrac) {
		return NumberFormat2(number, minInt, maxFrac, 0, true);
	}

	public static String NumberFormat2(double number, int minInt, int maxFrac, int minFrac, boolean grouping) {
		java.text.NumberFormat f = java.text.NumberFormat.getInstance(Locale.US);
		f.setMinimumIntegerDigits(minInt);
		f.setMaximumFractionDigits(maxFrac);
		f.setMinimumFractionDigits(minFrac);
		f.setGroupingUsed(grouping);
		return f.format(number);
	}

	public static int DipToCurrent(int dip) {
		return (int) (Density * dip);
	}

	/** Size and scale of the screen, in pixels. */
	public static LayoutValues GetDeviceLayoutValues(BA ba) {
		DisplayMetrics dm = BA.applicationContext.getResources().getDisplayMetrics();
		LayoutValues lv = new LayoutValues();
		lv.Width = dm.widthPixels;
		lv.Height = dm.heightPixels;
		lv.Scale = dm.density;
		return lv;
	}

	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** Asks Android to start the service module (its class). */
	public static void StartService(BA ba, Object module) {
		ba.context.startService(new Intent(ba.context, (Class<?>) module));
	}

	public static boolean SubExists(BA ba, Object target, String sub) {
		return target != null && findSub(target, sub) != null;
	}

	public static Object CallSubNew2(BA ba, Object target, String sub, Object arg1) throws Exception {
		return callSub(ba, target, sub, arg1);
	}

	public static Object CallSubNew3(BA ba, Object target, String sub, Object arg1, Object arg2) throws Exception {
		return callSub(ba, target, sub, arg1, arg2);
	}

	public static void CallSubDelayed(BA ba, Object target, String sub) {
		callSubDelayed(ba, target, sub);
	}

	public static void CallSubDelayed2(BA ba, Object target, String sub, Object arg1) {
		callSubDelayed(ba, target, sub, arg1);
	}

	/**
	 * The sub is only posted to run later on the main thread. Nothing here starts or resumes the
	 * target activity or service first, which B4A does when the target is not running.
	 */
	private static void callSubDelayed(final BA ba, final Object target, final String sub, final Object... args) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					callSub(ba, target, sub, args);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Calls the sub on a module (its class: the sub is static) or on a class instance. A missing
	 * sub is not an error: nothing is called.
	 */
	private static Object callSub(BA ba, Object target, String sub, Object... args) throws Exception {
		if (target == null)
			return "";
		if (target instanceof BA.SubDelegator) {
			Object o = ((BA.SubDelegator) target).callSub(sub.toLowerCase(), ba, args);
			if (o != BA.SubDelegator.SubNotFound)
				return o;
		}
		Method m = findSub(target, sub);
		if (m == null)
			return "";
		return BA.invoke(m, target instanceof Class ? null : target, args);
	}

	private static Method findSub(Object target, String sub) {
		if (target instanceof B4AClass && ((B4AClass) target).getBA() != null && ((B4AClass) target).getBA().htSubs != null)
			return ((B4AClass) target).getBA().htSubs.get(sub.toLowerCase());
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equalsIgnoreCase("_" + sub))
				return m;
		}
		return null;
	}
}
