// Host stand-in: dalvik.system.VMStack.getThreadStackTrace, a native ART call that Robolectric leaves returning null.
package host;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "dalvik.system.VMStack", isInAndroidSdk = false)
public class ShadowVMStack {

	/**
	 * The thread's stack as ART gives it: for the current thread, element 0 is
	 * VMStack.getThreadStackTrace and element 1 its caller (the host's own frames are cut off).
	 */
	@Implementation
	protected static StackTraceElement[] getThreadStackTrace(Thread thread) {
		StackTraceElement[] trace = thread.getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			if ("dalvik.system.VMStack".equals(trace[i].getClassName())
					&& "getThreadStackTrace".equals(trace[i].getMethodName())) {
				return Arrays.copyOfRange(trace, i, trace.length);
			}
		}
		return trace;
	}
}
