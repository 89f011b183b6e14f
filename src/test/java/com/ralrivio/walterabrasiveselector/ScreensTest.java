/*
 * Checks the app's layout resources without walking a user flow. Every layout in R.layout must
 * inflate. Every android:onClick found in the layout XML files must name a public method with a
 * View parameter on the activity that uses that layout. A layout with a handler but no entry in
 * the screens map fails the test, so a new layout with handlers needs a map entry.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrivio.walterabrasiveselector.UI.other.Contact_Activity;
import com.ralrivio.walterabrasiveselector.UI.other.HomeMenu_Activity;
import com.ralrivio.walterabrasiveselector.UI.product.Products_Activity;
import com.ralrivio.walterabrasiveselector.UI.product.SingleProduct_Activity;
import com.ralrivio.walterabrasiveselector.UI.query.Query_Activity;
import com.ralrivio.walterabrasiveselector.UI.solutions.Solutions_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every screen's resources: each layout inflates, and each android:onClick names a handler. */
public class ScreensTest extends TestSupport {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The activity only supplies a themed context for inflation.
        Activity activity = Robolectric.buildActivity(Contact_Activity.class).setup().get();
        // Each static field of R.layout holds one layout id, read with getInt(null). The field
        // name becomes the failure message.
        for (Field layout : R.layout.class.getFields()) {
            assertNotNull(layout.getName(), LayoutInflater.from(activity).inflate(layout.getInt(null), null));
        }
    }

    @Test
    public void everyOnClickHandlerExistsOnItsActivity() throws Exception {
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("activity_home_menu", HomeMenu_Activity.class);
        screens.put("activity_query", Query_Activity.class);
        screens.put("activity_recommended_products", Products_Activity.class);
        screens.put("activity_single_product", SingleProduct_Activity.class);
        screens.put("activity_recommended_solution", Solutions_Activity.class);
        // This table-cell layout belongs to no screen of its own, but its handlers are looked up
        // on Solutions_Activity, the screen that shows it.
        screens.put("tablecell_solution_header_multi", Solutions_Activity.class);
        screens.put("activity_contact", Contact_Activity.class);

        // The relative path resolves against the working directory, so the test must run from the
        // module directory.
        for (File layout : new File("src/main/res/layout").listFiles()) {
            // The group captures the handler name, made of word characters only.
            Matcher onClick = Pattern.compile("android:onClick=\"(\\w+)\"").matcher(new String(Files.readAllBytes(layout.toPath())));
            String name = layout.getName().replace(".xml", "");
            while (onClick.find()) {
                assertTrue(name + " has a handler but no activity", screens.containsKey(name));
                // getMethod finds only public methods, inherited ones included, and throws
                // NoSuchMethodException when no match exists, which fails the test.
                assertNotNull(screens.get(name).getMethod(onClick.group(1), View.class));
            }
        }
    }
}
