// The ./run entry point of the phone stand-in: one host session (HostSession) under Robolectric, then exit (Robolectric's main thread would keep the JVM alive).
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class HostMain {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(HostSession.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
