package com.tormerio.device.accessibility.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/** The ids in the R classes of the first commit open the same resources in the app's table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // resources only: the app itself is not needed
public class ResourcePinsTest {

    @Test
    public void accessibilityServiceIdsOpenTheAppsResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(res.getString(com.bridazo.test.R.string.app_name), res.getString(R.string.app_name));
        XmlResourceParser parser = res.getXml(R.xml.accessibility_service_config);
        while (parser.next() != XmlPullParser.START_TAG) { }
        assertEquals("accessibility-service", parser.getName());
    }

    @Test
    public void everyPinnedIdNamesTheSameResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {com.bravoria.adadapter.R.class,
                com.bravoria.libloadcontroller.R.class, R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                if (type.getSimpleName().equals("styleable")) continue;
                for (Field field : type.getFields()) {
                    String name = field.getName();
                    int id = res.getIdentifier(name, type.getSimpleName(), "com.bridazo.test");
                    if (id == 0) id = res.getIdentifier(name.replace('_', '.'), type.getSimpleName(), "com.bridazo.test");
                    if (id == 0) continue; // not a resource of the app
                    assertEquals(type.getSimpleName() + "/" + name, field.getInt(null), id);
                    checked++;
                }
            }
        }
        assertTrue(checked > 0);
    }
}
