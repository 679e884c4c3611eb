package com.dormerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;

import host.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the Robolectric tests: extend it (the runner comes with it).
 * <ul>
 * <li>The game-services server stand-in (host.GameServer) is started before the first Application
 * of the class is created, so "dormerex.server" points at it when GameApplication.initSdk runs.</li>
 * <li>The SDK and the ad library keep first-call-wins singletons and cached configs in statics, while
 * every test gets a new Application. Before a class's first test and after every test, each non-final
 * static field of com.dormerex.*, com.melderex.* and com.solrelix.* is cleared (collections emptied,
 * other references set to null; primitives, strings and URIs stay), so each test's Application
 * initialises the SDK afresh.</li>
 * <li>The server's state lasts for the whole run, in any order of the classes: a test reads what
 * another test may change (credits, feeds) from the server or the signed-in user, not from the seed.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    private static List<Field> sStatics;

    @BeforeClass
    public static void startServerAndReset() throws Exception {
        GameServer.start();
        resetSdk();
    }

    /** A device has an ANDROID_ID (Robolectric's is null); the server binds device accounts to it. */
    @Before
    public void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void resetSdkAfterTest() throws Exception {
        resetSdk();
    }

    public static void resetSdk() throws Exception {
        for (Field field : statics()) {
            Object value;
            try {
                value = field.get(null);
            } catch (LinkageError e) {
                continue; // a class that cannot be initialised on this host holds nothing
            }
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof SparseArray) {
                ((SparseArray<?>) value).clear();
            } else {
                field.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds (background work reports through it), for up to 20 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;
                Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper until no AsyncTask is queued or running (the serial one included) for a while. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 10; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null
                    || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Signs a seed player in with email and password, as Switch account does. */
    public static void signIn(String player) throws InterruptedException {
        TaplerCredentialManager.getInstance().signIn(player + "@players.example", player + "-pass");
        settle();
        assertEquals(player, TaplerCredentialManager.getInstance().getCurrentUser().getEmail().split("@")[0]);
    }

    /** Signs in with the device's own account (made on the server when new), as the Welcome screen does. */
    public static void signInDevice() throws InterruptedException {
        TaplerCredentialManager.getInstance().generateNewAccount();
        idleUntil(TaplerCredentialManager.getInstance()::isSigninSuccess);
    }

    /** The view of this id name in the screen (an Activity) or row (a View). */
    public static View view(Object in, String id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    /** The text the view of this id name shows. */
    public static String text(Object in, String id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /** Clicks the view of this id name (something must handle it), then lets the work it starts finish. */
    public static void click(Activity a, String id) throws InterruptedException {
        assertTrue(view(a, id).performClick());
        settle();
    }

    private static List<Field> statics() throws Exception {
        if (sStatics == null) {
            List<Field> fields = new ArrayList<Field>();
            ClassLoader loader = SdkTestCase.class.getClassLoader();
            File root = new File(loader.getResource("com/dormerex/sdk/SdkModule.class").toURI())
                    .getParentFile().getParentFile().getParentFile().getParentFile();
            for (String pkg : new String[] { "com/dormerex", "com/melderex", "com/solrelix" }) {
                collect(root, new File(root, pkg), loader, fields);
            }
            sStatics = fields;
        }
        return sStatics;
    }

    private static void collect(File root, File dir, ClassLoader loader, List<Field> fields)
            throws ClassNotFoundException, URISyntaxException {
        for (File file : dir.listFiles()) {
            String path = file.getPath();
            if (file.isDirectory()) {
                collect(root, file, loader, fields);
            } else if (path.endsWith(".class")) {
                String name = path.substring(root.getPath().length() + 1, path.length() - 6)
                        .replace(File.separatorChar, '.');
                for (Field field : Class.forName(name, false, loader).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    Class<?> type = field.getType();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()
                            && !type.isPrimitive()
                            && type != String.class && type != android.net.Uri.class) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
        }
    }
}
