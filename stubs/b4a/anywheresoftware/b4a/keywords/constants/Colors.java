// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Colours as ARGB ints.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

/**
 * Only three named colours are defined here; B4A's Colors also has others, such as Black and
 * White.
 */
public class Colors {
	public static final int Red = Color.RED;
	public static final int Blue = Color.BLUE;
	public static final int Magenta = Color.MAGENTA;

	public static int RGB(int r, int g, int b) {
		return Color.rgb(r, g, b);
	}

	public static int ARGB(int a, int r, int g, int b) {
		return Color.argb(a, r, g, b);
	}
}
