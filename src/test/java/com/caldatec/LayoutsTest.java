/*
 * Inflates every file in the module's layout folder under Robolectric with the app theme, failing
 * on the first layout that throws or yields null.
 */
package com.caldatec;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    /** Each of the app's own layouts (src/main/res/layout) inflates. */
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The relative path resolves against the test's working directory; if the folder is
        // missing, list() returns null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            // A layout file with no matching R.layout field makes getField throw, so the files on
            // disk and the generated ids must stay in step.
            Field layout = R.layout.class.getField(file.replace(".xml", ""));
            // Only view_editselect is inflated into a throwaway FrameLayout parent and attached;
            // every other layout gets a null parent.
            if (layout.getName().equals("view_editselect")) {
                assertNotNull(inflater.inflate(layout.getInt(null), new FrameLayout(RuntimeEnvironment.getApplication()), true));
            } else {
                assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
            }
        }
    }
}
