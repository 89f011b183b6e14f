/*
 * Launches HomeMenu_Activity under Robolectric and checks what the catalogue update loads, saves
 * and requests. It uses the TestSupport helpers launch, newProcess, stopServer, goOffline and
 * waitFor, and marks in the server log so each test sees only its own requests. The cases cover a
 * first launch online, a later launch that fetches only a changed set, restoring from saved files
 * without an answer, after a broken download and while offline, the offline first-launch error,
 * the background and foreground lifecycle, the French Canadian catalogue, and the locale mapping
 * table.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.ralrivio.walterabrasiveselector.UI.other.HomeMenu_Activity;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.service.localisation.WALocalizationManager;
import com.ralrivio.walterabrasiveselector.service.storage.WAUpdateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Locale;

/** Jobs 1 to 4 and 13: the start, the catalogue update at launch, offline, the lifecycle, the locale. */
public class LaunchTest extends TestSupport {

    /**
     * Must match the ids HomeMenu_Activity toggles, or the enabled-state checks test the wrong
     * views.
     */
    private static final int[] PRODUCT_LINE_BUTTONS = {
            R.id.home_cutting, R.id.home_grinding, R.id.home_blending, R.id.home_sanding, R.id.home_finishing};

    /**
     * The preferences file name must match the one the app writes its launch flag and timestamp
     * to.
     */
    private static SharedPreferences prefs() {
        return context().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    private static void assertProductLinesEnabled(HomeMenu_Activity home, boolean enabled) {
        for (int id : PRODUCT_LINE_BUTTONS) assertEquals(enabled, home.findViewById(id).isEnabled());
    }

    @Test
    public void firstLaunchOnlineSavesTheCatalogueAndEnablesTheHomeScreen() throws Exception {
        ActivityController<HomeMenu_Activity> controller = Robolectric.buildActivity(HomeMenu_Activity.class).setup();
        // Checked right after setup, before the update has finished, when the buttons must still
        // be disabled.
        assertProductLinesEnabled(controller.get(), false);

        // Waits for the update to end, then separately for the receiver to enable the buttons,
        // since the broadcast can arrive later than that end.
        waitFor("the catalogue update", TestSupport::updateEnded);
        waitFor("DB_UPDATE_COMPLETE", () -> controller.get().findViewById(R.id.home_cutting).isEnabled());

        assertProductLinesEnabled(controller.get(), true);
        // The full catalogue has 9 products, 4 solutions and filters for 20 question steps.
        assertEquals(9, WASession.allProducts.size());
        assertEquals(4, WASession.allSolutions.size());
        assertEquals(20, WASession.allFilters.size());
        for (String data : new String[]{"products.data", "filters.data", "solutions.data"}) {
            assertTrue(data, new File(filesDir("data"), data).isFile());
        }
        assertEquals(9, filesDir("products").list().length);
        assertTrue(new File(filesDir("products"), "https___www.vendor.example_en-ca_products_zip-cut").isFile());
        assertTrue(new File(filesDir("filters"), "FBFB0E5680FC4D78E043C0A8011F4D78_STEEL").isFile());
        // Solution ids are cleaned into file names as step product numbers are.
        assertTrue(new File(filesDir("solutions"), "SOL_0001").isFile());
        assertTrue(new File(filesDir("solutions"), "15-Q_045").isFile());
        // A first launch that completes stores the flag 1 and a last-update timestamp.
        assertEquals(1, prefs().getInt("com.ralrivio.FIRST_LAUNCH_COMPLETE", 0));
        assertNotNull(prefs().getString("com.ralrivio.LAST_UPDATE_TIMESTAMP", null));
    }

    @Test
    public void laterLaunchFetchesOnlyTheChangedSetAgain() throws Exception {
        launch();
        Path productsFile = CATALOGUE.resolve("webservice/version3/getAllProducts_CA_EN.json");
        FileTime before = Files.getLastModifiedTime(productsFile);
        File productImage = new File(filesDir("products"), "https___www.vendor.example_en-ca_products_zip-cut");
        // Setting the image's time to 0 means a later time above 0 proves the image was written
        // again.
        productImage.setLastModified(0);
        int mark = serverLog().length();
        try {
            // Moving the products list's file time five seconds ahead makes only that set count as
            // changed; the finally block restores the time for the other tests.
            Files.setLastModifiedTime(productsFile, FileTime.fromMillis(System.currentTimeMillis() + 5000));
            newProcess();
            launch();
        } finally {
            Files.setLastModifiedTime(productsFile, before);
        }

        String requests = serverLog().substring(mark);
        // Only the products list is requested again: the filters and solutions lists are not, and
        // neither is the filter image, while the product image is rewritten.
        assertTrue(requests.contains("POST /_ws/products/update/getNewData"));
        assertTrue(requests.contains("GET /webservice/version3/getAllProducts_CA_EN.json"));
        assertFalse(requests.contains("productLineAbrasives"));
        assertFalse(requests.contains("getAllSolutions"));
        assertTrue(productImage.lastModified() > 0);
        assertFalse(requests.contains("/images/filter.png"));
        // After the partial refetch, the totals are the same as after the full first update.
        assertEquals(20, WASession.allFilters.size());
        assertEquals(4, WASession.allSolutions.size());
        assertEquals(9, WASession.allProducts.size());
    }

    @Test
    public void laterLaunchWithoutAnAnswerRestoresTheCatalogueFromFiles() throws Exception {
        launch();
        newProcess();
        // The server is stopped after the new process starts, so the update gets no answer and the
        // catalogue must come from the saved files.
        stopServer();

        HomeMenu_Activity home = Robolectric.buildActivity(HomeMenu_Activity.class).setup().get();
        waitFor("DB_UPDATE_COMPLETE", () -> home.findViewById(R.id.home_cutting).isEnabled());

        assertEquals(9, WASession.allProducts.size());
        assertEquals(20, WASession.allFilters.size());
        assertEquals(4, WASession.allSolutions.size());
    }

    @Test
    public void laterLaunchKeepsTheSavedProductsWhenTheirDownloadFails() throws Exception {
        launch();
        Path productsFile = CATALOGUE.resolve("webservice/version3/getAllProducts_CA_EN.json");
        byte[] products = Files.readAllBytes(productsFile);
        try {
            // Replaces the products list with text that is not JSON and marks it newer; the saved
            // 9 products must survive. The original bytes are written back in finally.
            Files.write(productsFile, "Not a list".getBytes());
            Files.setLastModifiedTime(productsFile, FileTime.fromMillis(System.currentTimeMillis() + 5000));
            newProcess();
            HomeMenu_Activity home = Robolectric.buildActivity(HomeMenu_Activity.class).setup().get();
            waitFor("DB_UPDATE_COMPLETE", () -> home.findViewById(R.id.home_cutting).isEnabled());
        } finally {
            Files.write(productsFile, products);
        }

        assertEquals(9, WASession.allProducts.size());
        assertEquals(20, WASession.allFilters.size());
    }

    @Test
    public void offlineAfterAFullUpdateRestoresTheCatalogueFromFiles() throws Exception {
        launch();
        newProcess();
        // Offline, the update sends no request at all, which the empty log slice after the mark
        // confirms, and the files still restore the whole catalogue.
        goOffline();
        int mark = serverLog().length();

        HomeMenu_Activity home = Robolectric.buildActivity(HomeMenu_Activity.class).setup().get();
        waitFor("DB_UPDATE_COMPLETE", () -> home.findViewById(R.id.home_cutting).isEnabled());

        assertEquals(9, WASession.allProducts.size());
        assertEquals(20, WASession.allFilters.size());
        assertEquals(4, WASession.allSolutions.size());
        assertEquals("", serverLog().substring(mark));
    }

    @Test
    public void offlineOnAFirstLaunchShowsTheNetworkErrorAndCloses() throws Exception {
        // With no saved catalogue and no network, a dialog titled "Network Error" appears, and its
        // positive button finishes the activity.
        goOffline();
        HomeMenu_Activity home = Robolectric.buildActivity(HomeMenu_Activity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the activity to finish", home::isFinishing);
    }

    @Test
    public void backFromBackgroundChecksForUpdatesAndNetworkNoticesOnlyInForeground() throws Exception {
        ActivityController<HomeMenu_Activity> controller = launch();
        Intent connectivityChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // Pausing and stopping the only activity puts the app in the background, where a
        // connectivity change produces no network notice.
        controller.pause().stop();
        assertTrue(WASession.getSharedInstance().isInBackground());
        context().sendBroadcast(connectivityChange);
        waitFor("the broadcast", () -> true);
        assertEquals(0, networkNotices());

        int mark = serverLog().length();
        // Reset to zero so that the update's completion count covers only the check triggered by
        // this return to the foreground.
        WAUpdateManager.nTaskComplete = 0;
        // Returning to the foreground must trigger a POST to getNewData and an update that runs to
        // its end.
        controller.restart().resume();
        waitFor("the update check", () -> {
            try {
                return serverLog().substring(mark).contains("POST /_ws/products/update/getNewData") && updateEnded();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Back in the foreground, the same connectivity broadcast now produces exactly one network
        // notice.
        context().sendBroadcast(connectivityChange);
        waitFor("the network notice", () -> networkNotices() == 1);
    }

    private static long networkNotices() {
        // Counts the broadcasts sent through the application whose action is the network-change
        // notice.
        return shadowOf(WASession.getSharedInstance()).getBroadcastIntents().stream()
                .filter(i -> "com.ralrivio.ACTION_NOTIF_NETWORK_CHANGE".equals(i.getAction())).count();
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void frenchCanadianDeviceGetsTheFrenchCatalogue() throws Exception {
        int mark = serverLog().length();
        launch();

        assertTrue(serverLog().substring(mark).contains("GET /webservice/version3/getAllProducts_CA_FR.json"));
        assertEquals("Meule à tronçonner", WASession.allProducts.get(0).name);
        // Each set reports once, its single product image included.
        Thread.sleep(500);
        waitFor("late notices", () -> true);
        assertEquals(3, WAUpdateManager.nTaskComplete);
    }

    @Test
    public void localeMapping() {
        Locale device = Locale.getDefault();
        // Each row holds the device language and country followed by the expected ones: pt-BR,
        // en-US and fr-CA are kept, es-MX becomes en-US, and de-DE becomes en-CA.
        String[][] cases = {{"pt", "BR", "pt", "BR"}, {"en", "US", "en", "US"}, {"es", "MX", "en", "US"},
                {"fr", "CA", "fr", "CA"}, {"de", "DE", "en", "CA"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                WALocalizationManager.initUserLocale();
                // The assertion message names the device locale, so a failure shows which case
                // broke.
                assertEquals(c[0] + "-" + c[1], c[2] + "-" + c[3], WASession.currentLanguage + "-" + WASession.currentCountry);
            }
        } finally {
            // Restores the device locale and reruns the mapping, so later tests see the session
            // language and country that match it.
            Locale.setDefault(device);
            WALocalizationManager.initUserLocale();
        }
    }
}
