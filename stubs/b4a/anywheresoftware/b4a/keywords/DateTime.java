// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// The clock in milliseconds, and date and time as text (MM/dd/yyyy and HH:mm:ss).
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTime {
	public static long getNow() {
		return System.currentTimeMillis();
	}

	/**
	 * The pattern is fixed here, whereas in B4A it is the settable DateFormat.
	 */
	public static String Date(long ticks) {
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(ticks);
	}

	public static String Time(long ticks) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(ticks);
	}
}
