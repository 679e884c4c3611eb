package com.melsarix.studio.kaka.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.dormerex.SdkTestCase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The code looks resources up by name, and R.java's numbers are compiled in: each resource that
 * ships must have the id R.java gives it (res/values/public.xml pins them).
 */
public class ResourcesTest extends SdkTestCase {

    @Test
    public void shippedResourcesHaveTheIdsOfR() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        int shipped = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = res.getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
                if (id != 0) {
                    shipped++;
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                }
            }
        }
        assertTrue("only " + shipped + " resources found", shipped > 400);
    }
}
