// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Bit operations on ints.
package anywheresoftware.b4a.keywords;

public class Bit {
	public static int And(int a, int b) {
		return a & b;
	}

	/** Arithmetic shift: the sign bit is kept. */
	public static int ShiftRight(int n, int shift) {
		return n >> shift;
	}

	public static String ToHexString(int n) {
		return Integer.toHexString(n);
	}
}
