package com.dormerex;

import android.provider.Settings;
import android.util.SparseArray;

import host.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the Robolectric tests: extend it (the runner comes with it).
 * <ul>
 * <li>The game-services server stand-in (host.GameServer) is started before the first Application
 * of the class is created, so "dormerex.server" points at it when GameApplication.initSdk runs.</li>
 * <li>The SDK keeps first-call-wins singletons in statics, while every test gets a new Application.
 * Before a class's first test and after every test, each non-final static field of com.dormerex.*
 * is cleared (collections emptied, other references set to null; primitives, strings and URIs
 * stay), so each test's Application initialises the SDK afresh.</li>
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

    private static List<Field> statics() throws Exception {
        if (sStatics == null) {
            List<Field> fields = new ArrayList<Field>();
            ClassLoader loader = SdkTestCase.class.getClassLoader();
            File root = new File(loader.getResource("com/dormerex/sdk/SdkModule.class").toURI())
                    .getParentFile().getParentFile().getParentFile().getParentFile();
            collect(root, new File(root, "com/dormerex"), loader, fields);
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
