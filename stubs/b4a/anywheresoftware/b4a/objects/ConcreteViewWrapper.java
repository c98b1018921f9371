// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Any view.
package anywheresoftware.b4a.objects;

import android.view.View;

public class ConcreteViewWrapper extends ViewWrapper<View> {
}
