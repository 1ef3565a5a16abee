/*
 * Boots the app from its manifest under Robolectric and checks what a build must wire up: the
 * created Application is SuperBoostApplication, AppContext holds that same instance, and the app's
 * R and the framework's R resolve copy_text to identical text.
 */
package com.talrobex.gallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.talrobex.gallara.application.SuperBoostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {

    @Test
    public void manifestApplicationStartsAndResourcesResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SuperBoostApplication);
        assertEquals(app, AppContext.getContext());
        assertEquals("Gallara", app.getString(R.string.app_name));
        // com.talrobex.framework.R keeps its given ids: they must name the same resources.
        assertEquals(app.getString(R.string.copy_text), app.getString(com.talrobex.framework.R.string.copy_text));
    }
}
