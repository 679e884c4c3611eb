// Stand-in for the phone, driven by ./run: starts the manifest's launcher activity and follows the commands read from stdin (README).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;

import com.android.internal.policy.DecorContext;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HostSession.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSession {
	/** Starts the game-services stand-in (with the ad-config server on it) in the session's sandbox before the application is created. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected void beforeTest(Sandbox sandbox, FrameworkMethod m, Method bm) throws Throwable {
			sandbox.bootstrappedClass(GameServer.class).getMethod("start").invoke(null);
			sandbox.bootstrappedClass(AdConfigServer.class).getMethod("install").invoke(null);
			super.beforeTest(sandbox, m, bm);
		}
	}

	private final PrintStream out = System.out;
	private final Application app = RuntimeEnvironment.getApplication();
	/** The activity stack, top first, with the request code each was started with. */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Activity, Integer> requests = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<String, Object> saved = new HashMap<>();
	private final List<String> events = new ArrayList<>();
	private int toasts, startId;
	private long downTime;

	@Test
	public void session() throws Exception {
		// Every session reports the same fixed ANDROID_ID, whereas on a device this setting holds
		// that device's own value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-phone");
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle(false);
		screen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+", 2);
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			out.println("> " + line.trim());
			try {
				command(w[0], w.length > 1 ? w[1] : "");
				settle(w[0].equals("wait"));
			} catch (Throwable e) {
				e.printStackTrace();
				out.println("! " + e);
			}
			screen();
		}
	}

	private void command(String c, String arg) throws Exception {
		String[] a = arg.split("\\s+", 2);
		switch (c) {
		case "screen":
		case "wait":
			break;
		case "click":
			if (!roots().stream().anyMatch(r -> clickLink(r, arg))) {
				click(find(arg, true));
			}
			break;
		case "type":
			((EditText) find(a[0], false)).setText(a.length > 1 ? a[1] : "");
			break;
		case "item":
		case "longitem":
			item((AdapterView<?>) find(a[0], false), Integer.parseInt(a[1]), c.equals("longitem"));
			break;
		case "key":
			key(a[0]);
			break;
		case "menu":
			menu(arg);
			break;
		case "notification":
			StatusBarNotification n = notifications()[Integer.parseInt(arg)];
			n.getNotification().contentIntent.send();
			startAll(false);
			if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
				app.getSystemService(NotificationManager.class).cancel(n.getTag(), n.getId());
			}
			break;
		case "touch":
			touch(a[0], a[1].split("\\s+"));
			break;
		case "frame":
			ShadowHostGLSurfaceView gl = Shadow.extract(gameView());
			for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) {
				gl.frame();
				shadowOf(Looper.getMainLooper()).idle();
			}
			break;
		case "engine":
			ShadowGL1Lib.set(a[0], Integer.decode(a[1]));
			break;
		case "view":
			current().addContentView(newView(arg.split("\\s+")),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		case "call":
			call(arg.split("\\s+"));
			break;
		case "shot":
			View v = roots().get(0);
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			try (FileOutputStream f = new FileOutputStream(arg)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, f);
			}
			break;
		default:
			out.println("? screen | click <id|text> | type <id> <text> | item|longitem <list-id> <n> | key back|menu|search"
					+ " | menu <title> | notification <n> | touch down|move|up <x> <y> | frame [n] | engine <native> <value> | view <class> [args] | call <class>.<method> [args] | wait | shot <file.png>");
		}
	}

	// ---- the activity stack, services and background work

	/** Starts the activities the app asked for (a pending intent's request code is no activity's). */
	private boolean startAll(boolean forResult) {
		boolean any = false;
		for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; any = true) {
			shadowOf(app).getNextStartedActivity();
			start(r.intent, forResult ? r.requestCode : -1);
		}
		return any;
	}

	/** Starts an activity of the app over the top one (which is the only one resumed), or notes an intent that leaves the app. */
	private void start(Intent intent, int requestCode) {
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		// An intent that resolves to no activity, or to another app's activity, only adds a line
		// to the events and starts nothing, whereas a device would open that other app's activity
		// over this one.
		if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
			events.add("left the app: " + describe(intent));
			return;
		}
		Class<? extends Activity> c = ReflectionHelpers.loadClass(app.getClassLoader(), ri.activityInfo.name).asSubclass(Activity.class);
		// Only the single-top flag and the single-top launch mode are honoured here: a singleTask
		// or singleInstance activity started without FLAG_ACTIVITY_CLEAR_TOP is built as a new
		// instance on top of the stack, whereas a device would bring back the existing instance.
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		ActivityController<? extends Activity> top = stack.peek();
		if (top != null) {
			top.pause();
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(ac -> ac.get().getClass() == c)) {
			while (stack.peek().get().getClass() != c || !singleTop) {
				ActivityController<? extends Activity> ac = stack.pop();
				requests.remove(ac.get());
				(ac == top ? ac.stop() : ac).destroy();
				if (ac.get().getClass() == c) {
					break;
				}
			}
		}
		ActivityController<? extends Activity> below = stack.peek();
		if (below != null && singleTop && below.get().getClass() == c) {
			if (below != top) {
				below.restart();
			}
			below.newIntent(intent).resume();
			return;
		}
		intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
		ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent).setup();
		if (below != null && below == top) {
			below.saveInstanceState(new Bundle()).stop();
		}
		requests.put(ac.get(), requestCode);
		stack.push(ac);
	}

	/** Ends a finished activity; when it was on top, the one below gets its result and is resumed. */
	private void end(ActivityController<? extends Activity> ac) {
		boolean wasTop = ac == stack.peek();
		stack.remove(ac);
		Activity a = ac.get();
		Integer rc = requests.remove(a);
		ActivityController<? extends Activity> below = stack.peek();
		if (wasTop) {
			ac.pause();
			if (below != null) {
				below.restart();
				if (rc != null && rc >= 0) {
					// A result goes to the tab that asked for it (the shown one), as ActivityGroup does on a device.
					shadowOf(current()).callOnActivityResult(rc, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				below.resume();
			}
			ac.stop();
		}
		ac.destroy();
	}

	/** Runs the main looper, starts what the app started and ends what finished, until all is quiet; "wait" also lets 10 s pass, on the looper clock and in real time. */
	private void settle(boolean letTimePass) throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0, seconds = letTimePass ? 10 : 0; quiet < 5 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = startAll(true);
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; busy = true) {
				ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
				ServiceController<? extends Service> sc = services.get(ri.serviceInfo.name);
				if (sc == null) {
					sc = Robolectric.buildService(ReflectionHelpers.loadClass(app.getClassLoader(), ri.serviceInfo.name).asSubclass(Service.class), i).create();
					services.put(ri.serviceInfo.name, sc);
				}
				sc.withIntent(i).startCommand(0, ++startId);
			}
			for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
				ServiceController<? extends Service> sc = it.next();
				if (shadowOf(sc.get()).isStoppedBySelf()) {
					it.remove();
					sc.destroy();
					busy = true;
				}
			}
			for (ActivityController<? extends Activity> ac : new ArrayList<>(stack)) {
				if (ac.get().isFinishing()) {
					end(ac);
					busy = true;
				}
			}
			busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
			if (!busy && seconds > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Thread.sleep(1000); // the app's java.util.Timer tasks (ad policy and swaps) run in real time
				seconds--;
				busy = true;
			}
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(busy ? 5 : 20);
		}
	}

	// ---- what the user does

	/** Windows that take input, top first: a dialog showing, else a popup showing and the activity. */
	private List<View> roots() {
		List<View> r = new ArrayList<>();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0 && r.isEmpty(); i--) {
			if (dialogs.get(i).isShowing() && !stack.isEmpty() && onTop(dialogs.get(i))) {
				r.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (r.isEmpty() && p != null && p.isShowing()) {
			r.add(p.getContentView());
		}
		if (r.isEmpty() && !stack.isEmpty()) {
			r.add(stack.peek().get().getWindow().getDecorView());
		}
		if (r.isEmpty()) {
			throw new IllegalStateException("no window is shown");
		}
		return r;
	}

	/** Whether the dialog belongs to the top activity (or a tab in it): a lower activity's dialog is hidden with it. A context menu's dialog belongs to the activity of the window (DecorContext) it opened in. */
	private boolean onTop(Dialog d) {
		Context c = d.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = c instanceof DecorContext ? ((Window) ReflectionHelpers.getField(c, "mPhoneWindow")).getContext() : ((ContextWrapper) c).getBaseContext();
		}
		for (Activity a = c instanceof Activity ? (Activity) c : null; a != null; a = a.getParent()) {
			if (a == stack.peek().get()) {
				return true;
			}
		}
		return false;
	}

	/** The shown view with this id name, or with no id and this class name, else the shown text view with this text (for a click, the nearest clickable view holding it). */
	private View find(String key, boolean click) {
		int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(key, "id", "android");
		}
		for (View root : roots()) {
			View v = find(root, key, id);
			while (click && v != null && !v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
				v = (View) v.getParent();
			}
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("nothing shown is called " + key);
	}

	private View find(View v, String key, int id) {
		if (!v.isShown()) {
			return null;
		}
		if ((id != 0 && v.getId() == id) || (unnamed(v) && key.equals(v.getClass().getSimpleName()))
				|| (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()).trim()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), key, id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Clicks the link (clickable span) shown under v with this text; false when there is none. */
	private static boolean clickLink(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
			Spanned s = (Spanned) ((TextView) v).getText();
			for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
				if (text.equals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString())) {
					span.onClick(v);
					return true;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickLink(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private void click(View v) {
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			item(list, list.getPositionForView(v), false);
		} else if (!v.performClick() && !(v instanceof CompoundButton) && !tap(v)) { // a check box ticks in performClick, with or without a click listener
			throw new IllegalStateException("no click handler on " + name(v));
		}
	}

	/** A touch down and up on the middle of v, for views that follow touches rather than clicks (the house ad). */
	private static boolean tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// Both events carry 0 as their down time and event time, whereas a device stamps each
		// touch with the uptime clock.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		return v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void item(AdapterView<?> list, int n, boolean longClick) {
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(n, null, list);
		}
		if (!longClick) {
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
		} else {
			list.showContextMenuForChild(row);
		}
	}

	private void key(String k) {
		int code = k.equals("back") ? KeyEvent.KEYCODE_BACK : k.equals("search") ? KeyEvent.KEYCODE_SEARCH : KeyEvent.KEYCODE_MENU;
		// On the activity's own window the menu key opens no options panel, unlike a device; it
		// only lists the current item titles in the events.
		if (code == KeyEvent.KEYCODE_MENU && roots().get(0) == stack.peek().get().getWindow().getDecorView()) {
			List<String> titles = new ArrayList<>();
			Menu m = optionsMenu();
			for (int i = 0; i < m.size(); i++) {
				titles.add(String.valueOf(m.getItem(i).getTitle()));
			}
			events.add("menu: " + String.join(" | ", titles));
			return;
		}
		View root = roots().get(0);
		Window.Callback w = root == stack.peek().get().getWindow().getDecorView() ? current() : null;
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
			if (w != null) {
				w.dispatchKeyEvent(e);
			} else {
				root.dispatchKeyEvent(e);
			}
		}
	}

	/** A view of the named class, as a game's own layout would hold it: made for the shown activity by the constructor taking the context and the given numbers or texts. */
	private View newView(String[] w) throws Exception {
		for (Constructor<?> k : Class.forName(w[0]).getConstructors()) {
			Object[] args = args(k.getParameterTypes(), w);
			if (args != null) {
				return (View) k.newInstance(args);
			}
		}
		throw new IllegalArgumentException("no constructor of " + w[0] + " takes the context and " + (w.length - 1) + " numbers or texts");
	}

	/** Makes an SDK call as a game's own code would: the public static method of that name, else that method on the class's getInstance(); notes what it returns (bytes as text) or throws. */
	private void call(String[] w) throws Exception {
		Class<?> c = Class.forName(w[0].substring(0, w[0].lastIndexOf('.')));
		for (Method m : c.getMethods()) {
			Object[] args = m.getName().equals(w[0].substring(w[0].lastIndexOf('.') + 1)) ? args(m.getParameterTypes(), w) : null;
			if (args != null) {
				try {
					Object r = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : c.getMethod("getInstance").invoke(null), args);
					events.add("returned" + (m.getReturnType() == void.class ? "" : ": " + (r instanceof byte[] ? new String((byte[]) r) : r)));
				} catch (InvocationTargetException e) {
					events.add("threw: " + e.getCause());
				}
				return;
			}
		}
		throw new IllegalArgumentException("no public method " + w[0] + " takes " + (w.length - 1) + " numbers or texts");
	}

	/** Arguments for parameters p from the words after w[0]: the shown activity for a Context, the signed-in user for a TaplerOwner, else the next number or text (its bytes for a byte[]); null when they don't fit. */
	private Object[] args(Class<?>[] p, String[] w) {
		Object[] args = new Object[p.length];
		int next = 1;
		for (int i = 0; i < p.length; i++) {
			if (p[i] == Context.class) {
				args[i] = current();
			} else if (p[i] == TaplerOwner.class) {
				args[i] = TaplerCredentialManager.getInstance().getCurrentUser();
			} else if (next < w.length && Arrays.asList(int.class, long.class, String.class, byte[].class).contains(p[i])) {
				String a = w[next++];
				args[i] = p[i] == String.class ? a : p[i] == byte[].class ? a.getBytes() : p[i] == int.class ? (Object) Integer.decode(a) : Long.decode(a);
			} else {
				return null;
			}
		}
		return next == w.length ? args : null;
	}

	/** The activity whose window has the keys: the top one, or the tab it shows, down to the innermost (its menu defaults to its parent's). */
	private Activity current() {
		Activity a = stack.peek().get();
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getCurrentActivity();
		}
		return a;
	}

	/**
	 * Each call builds a new menu and runs both onCreateOptionsMenu and onPrepareOptionsMenu on
	 * it, whereas a device creates an activity's options menu once, until it is invalidated, and
	 * only prepares it again before each showing.
	 */
	private Menu optionsMenu() {
		Activity a = current();
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m;
	}

	private void menu(String title) {
		Menu m = optionsMenu();
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				// The selection goes straight to the activity, so a click listener or intent set
				// on the item itself is not run first, as it would be on a device.
				current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		throw new IllegalArgumentException("no menu item " + title);
	}

	/** The game view: the first surface view of the top activity, else its whole window. */
	private View gameView() {
		View root = stack.peek().get().getWindow().getDecorView();
		View gl = surface(root);
		return gl != null ? gl : root;
	}

	private static SurfaceView surface(View v) {
		if (v instanceof SurfaceView) {
			return (SurfaceView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SurfaceView s = surface(((ViewGroup) v).getChildAt(i));
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	private void touch(String what, String[] xy) {
		long now = SystemClock.uptimeMillis();
		int action = what.equals("down") ? MotionEvent.ACTION_DOWN : what.equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent e = MotionEvent.obtain(downTime, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
		gameView().dispatchTouchEvent(e);
		e.recycle();
	}

	// ---- what the phone shows

	private void screen() {
		out.println("== " + (stack.isEmpty() ? "(no activity: the app has ended)" : stack.peek().get().getLocalClassName()));
		if (!stack.isEmpty()) {
			List<View> roots = roots();
			View decor = stack.peek().get().getWindow().getDecorView();
			show(decor, "  ");
			if (surface(decor) != null) {
				out.println("  " + ShadowGL1Lib.describe());
			}
			if (roots.get(0) != decor) {
				PopupWindow p = shadowOf(app).getLatestPopupWindow();
				int g = ((WindowManager.LayoutParams) roots.get(0).getRootView().getLayoutParams()).gravity;
				out.println("== " + (p == null || p.getContentView() != roots.get(0) ? "dialog" : "popup at the "
						+ ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? "bottom"
						: (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "left" : (g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "right" : "centre")));
				show(roots.get(0), "  ");
			}
		}
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
			out.println("toast: " + (text != null ? text : texts(shown.get(toasts).getView())));
		}
		StatusBarNotification[] ns = notifications();
		for (int i = 0; i < ns.length; i++) {
			Bundle x = ns[i].getNotification().extras;
			out.println("notification " + i + ": " + x.getCharSequence(Notification.EXTRA_TITLE) + " - " + x.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (!ShadowHostSoundPool.PLAYED.isEmpty()) {
			events.add("sounds: " + ShadowHostSoundPool.PLAYED);
			ShadowHostSoundPool.PLAYED.clear();
		}
		File[] prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		for (int i = 0; prefs != null && i < prefs.length; i++) {
			String file = prefs[i].getName().replaceFirst("\\.xml$", "");
			for (Map.Entry<String, ?> e : app.getSharedPreferences(file, 0).getAll().entrySet()) {
				if (!Objects.equals(saved.put(file + "." + e.getKey(), e.getValue()), e.getValue())) {
					events.add("saved " + file + "." + e.getKey() + "=" + e.getValue());
				}
			}
		}
		events.forEach(out::println);
		events.clear();
		out.flush();
	}

	private void show(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			out.println(indent + "list " + name(v) + " (" + list.getCount() + " rows)");
			for (int i = 0; i < list.getChildCount(); i++) {
				out.println(indent + "  " + (list.getFirstVisiblePosition() + i) + ": " + texts(list.getChildAt(i)) + links(list.getChildAt(i)));
			}
			return;
		}
		if (v instanceof EditText) {
			out.println(indent + "edit " + name(v) + ": " + ((EditText) v).getText() + (((EditText) v).length() == 0 ? "(" + ((EditText) v).getHint() + ")" : ""));
		} else if (v instanceof TextView && ((TextView) v).length() > 0) {
			String kind = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]") : v.isClickable() ? "button" : "text";
			out.println(indent + kind + " " + name(v) + ": " + ((TextView) v).getText());
		} else if (v.isClickable() && !(v instanceof ViewGroup && texts(v).length() > 0)) {
			out.println(indent + (v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? "[x] " : "[ ] " : "button ") + name(v));
		} else if (v instanceof SurfaceView) {
			out.println(indent + "surface " + name(v) + " " + v.getWidth() + "x" + v.getHeight());
		}
		if (v instanceof TextView && !links(v).isEmpty()) {
			out.println(indent + "  links" + links(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			show(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	private static String texts(View v) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			s.append(s.length() > 0 && !t.isEmpty() ? " | " : "").append(t);
		}
		return s.toString();
	}

	/** " [text -> url]" for each link (clickable span) in the shown texts under v. */
	private static String links(View v) {
		StringBuilder s = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
			Spanned t = (Spanned) ((TextView) v).getText();
			for (ClickableSpan span : t.getSpans(0, t.length(), ClickableSpan.class)) {
				s.append(" [").append(t.subSequence(t.getSpanStart(span), t.getSpanEnd(span)));
				s.append(span instanceof URLSpan ? " -> " + ((URLSpan) span).getURL() : "").append(']');
			}
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(links(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private String name(View v) {
		return unnamed(v) ? v.getClass().getSimpleName() : app.getResources().getResourceEntryName(v.getId());
	}

	/** Whether v has no resource id (none, or a number the code gave it), so that screen and click know it by its class name. */
	private static boolean unnamed(View v) {
		return v.getId() == View.NO_ID || (v.getId() & 0xff000000) == 0;
	}

	private StatusBarNotification[] notifications() {
		return app.getSystemService(NotificationManager.class).getActiveNotifications();
	}

	private static String describe(Intent i) {
		StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
		if (i.getData() != null) {
			s.append(' ').append(i.getData());
		}
		if (i.getType() != null) {
			s.append(" type=").append(i.getType());
		}
		Bundle x = i.getExtras();
		for (String k : x == null ? new ArrayList<String>() : x.keySet()) {
			s.append(' ').append(k).append('=').append(x.get(k));
		}
		return s.toString();
	}
}
