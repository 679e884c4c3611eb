// Host stand-in: Activity.getParent() for activities embedded by LocalActivityManager (Robolectric's shadow only knows a parent set by tests).
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowActivityParent extends ShadowActivity {

	@RealObject
	private Activity self;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(self, "mParent");
	}
}
