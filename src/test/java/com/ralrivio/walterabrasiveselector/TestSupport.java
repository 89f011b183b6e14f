/*
 * Base class of all the app's tests. It starts one catalogue server process per JVM and resets the
 * static state the app keeps in WASession, WAUpdateManager, the three image data managers, WAQuery
 * and AMLog, so each test begins like a newly started app. launch opens the home screen and waits
 * for its update. answer, pick and nextQuestion walk the questions, started reads the intent an
 * activity started, and open builds that next activity. started consumes each recorded intent
 * once, so every action that starts a screen needs exactly one started call.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralrivio.walterabrasiveselector.UI.other.HomeMenu_Activity;
import com.ralrivio.walterabrasiveselector.UI.query.Query_Activity;
import com.ralrivio.walterabrasiveselector.UI.query.Query_ArrayItem;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WAFilterDataManager;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WAProductDataManager;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WASolutionDataManager;
import com.ralrivio.walterabrasiveselector.service.storage.WAUpdateManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Base of the app's tests: the catalogue stand-in (stubs/CatalogueServer.java) running in its own
 * JVM on a copy of stubs/catalogue, and each test starting as a new process of the app would.
 */
@RunWith(AppTestRunner.class)
public abstract class TestSupport {
    /**
     * The server is given this copy to serve, not stubs/catalogue itself.
     */
    public static final Path CATALOGUE = Paths.get("target/stub-catalogue");
    public static final Path SERVER_LOG = Paths.get("target/stub-server.log");
    /**
     * Static, so a single server process is shared by every test class in the JVM.
     */
    private static Process server;

    @Before
    public void newProcess() throws Exception {
        // After the first call, startServer returns at once.
        startServer();
        // Null collections make the app load the catalogue again on the next launch.
        WASession.allFilters = null;
        WASession.allProducts = null;
        WASession.allSolutions = null;
        WASession.selectedProduct = null;
        // The counters are reset so that updateEnded waits for this launch's three tasks, not the
        // counts left by the previous test.
        WAUpdateManager.nTaskComplete = 0;
        WAUpdateManager.completionPercentage = 0;
        for (Class<?> manager : new Class<?>[]{WAProductDataManager.class, WAFilterDataManager.class, WASolutionDataManager.class}) {
            // These fields are private, so they are set by reflection.
            setStatic(manager, "didPostImagesComplete", false);
            setStatic(manager, "newIds", new ArrayList<String>());
        }
        WAQuery.selectedQuestionSteps.clear();
        AMLog.getLogs().clear();
    }

    /**
     * Passing null as the target means the named field must be static.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the stand-in once for the whole run, and stops it when the JVM ends. */
    public static synchronized void startServer() throws Exception {
        if (server != null) return;
        copyCatalogue();
        // The java binary of the running JVM executes the server's single source file directly.
        // Its output and errors both go to SERVER_LOG.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/CatalogueServer.java", CATALOGUE.toString())
                .redirectErrorStream(true).redirectOutput(SERVER_LOG.toFile()).start();
        // The hook stops the server when the JVM exits, since nothing else stops it after the last
        // test.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Port 443 on the local host is polled every 100 ms for up to 60 seconds. The wait fails
        // early if the process has died, and the failure message includes the server log.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                    fail("The catalogue stand-in did not start: " + serverLog());
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Kills the process and waits for it to end. Clearing the field makes the next startServer
     * copy the catalogue and start a new process.
     */
    public static void stopServer() throws InterruptedException {
        if (server != null) server.destroyForcibly().waitFor();
        server = null;
    }

    /**
     * Files.walk visits each directory before its contents, so target folders exist before files
     * are copied into them. REPLACE_EXISTING overwrites files from an earlier copy, but files
     * deleted from the source stay in the copy.
     */
    private static void copyCatalogue() throws IOException {
        Path source = Paths.get("stubs/catalogue");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = CATALOGUE.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static String serverLog() throws IOException {
        return new String(Files.readAllBytes(SERVER_LOG));
    }

    /** Runs the main looper until the condition holds, as the app's broadcasts and tasks need. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The main looper is idled and the thread sleeps 10 ms per round, so background work can
        // post results that the next idle runs. The final idle runs anything posted just as the
        // condition became true. The wait fails after 60 seconds.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The update has ended: each set reported complete and every image fetch has finished. */
    public static boolean updateEnded() {
        WASession s = WASession.getSharedInstance();
        // Three tasks cover products, filters and solutions. Each image count must reach its
        // target, and a set with nothing to fetch passes at 0 >= 0.
        return WAUpdateManager.nTaskComplete >= 3 && s.productImagesFetched >= s.productImagesToFetch
                && s.filterImagesFetched >= s.filterImagesToFetch && s.solutionImagesFetched >= s.solutionImagesToFetch;
    }

    /** Launches the home screen and waits until the catalogue update that it starts has ended. */
    public static ActivityController<HomeMenu_Activity> launch() throws InterruptedException {
        // setup runs the home screen through create, start and resume, and that is where the
        // update begins.
        ActivityController<HomeMenu_Activity> home = Robolectric.buildActivity(HomeMenu_Activity.class).setup();
        waitFor("the catalogue update", TestSupport::updateEnded);
        return home;
    }

    public static void goOffline() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static File filesDir(String folder) {
        return new File(context().getFilesDir(), folder);
    }

    /**
     * The activity is built from the intent and run through setup, so its views are ready when it
     * is returned.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen that an activity started, checked to be of the given class. */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        // Idling first records any start the app posted to the looper. A null intent or a
        // different class fails, and the message shows what was actually started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("Expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** The names of the filters that a question screen offers. */
    public static List<String> offered(Query_Activity query) {
        ListView list = query.findViewById(R.id.a_propertyselection_table);
        List<String> names = new ArrayList<>();
        // The loop starts at 1 to skip the header row; every later item wraps the WAFilter it
        // shows.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((WAFilter) ((Query_ArrayItem) list.getAdapter().getItem(i)).object).name);
        }
        return names;
    }

    /** Picks a filter by its name on a question screen, as a tap on its row does. */
    public static void pick(Query_Activity query, String name) {
        ListView list = query.findViewById(R.id.a_propertyselection_table);
        // indexOf returns -1 for a missing name, and adding one gives position 0, which is the
        // header, so 0 means the name is not offered. For example, "Chop saw" at offered index 1
        // is list position 2.
        int position = offered(query).indexOf(name) + 1;
        if (position == 0) fail(name + " is not offered: " + offered(query));
        // The row is built by the adapter, so the click runs the same listener a tap on the list
        // would.
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a product line from the home screen and answers its questions, one screen each;
     * returns the screen of the last answer, whose next screen the caller checks.
     */
    public static Query_Activity answer(HomeMenu_Activity home, int productLineButton, String... answers) {
        home.findViewById(productLineButton).performClick();
        Query_Activity query = open(Query_Activity.class, started(home, Query_Activity.class));
        // The first answer is picked on the screen opened from home, and each later answer on the
        // screen the previous pick started. The screen the last answer started is left for the
        // caller to read. With no answers, the first question screen is returned.
        for (int i = 0; i < answers.length; i++) {
            if (i > 0) query = open(Query_Activity.class, started(query, Query_Activity.class));
            pick(query, answers[i]);
        }
        return query;
    }

    public static Query_Activity nextQuestion(Query_Activity query) {
        return open(Query_Activity.class, started(query, Query_Activity.class));
    }
}
