// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// A class module: an object with its own event context.
package anywheresoftware.b4a;

public interface B4AClass {
	BA getBA();

	boolean IsInitialized();

	abstract class ImplB4AClass implements B4AClass {
		public BA ba;

		public BA getBA() {
			return ba;
		}

		public boolean IsInitialized() {
			return ba != null;
		}

		/** The context whose last exception the class reads. */
		public BA getActivityBA() {
			return ba;
		}
	}
}
