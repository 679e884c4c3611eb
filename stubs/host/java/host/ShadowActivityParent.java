// Host stand-in: Activity.getParent(), finish() and ActivityGroup.getCurrentActivity() for activities embedded by LocalActivityManager (Robolectric's shadows only know what tests set).
package host;

import android.app.Activity;
import android.app.ActivityGroup;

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

	/** An embedded activity's finish goes to its parent's finishFromChild (which by default finishes the parent), as on a phone. */
	@Implementation
	@Override
	protected void finish() {
		if (getParent() != null) {
			getParent().finishFromChild(self);
		} else {
			super.finish();
		}
	}

	/** The embedded activity a group shows, as LocalActivityManager knows it. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivityParent {

		@RealObject
		private ActivityGroup group;

		@Implementation
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}
}
