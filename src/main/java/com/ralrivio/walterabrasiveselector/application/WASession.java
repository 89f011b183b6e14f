/*
 * Acts as the Android Application subclass. Its onCreate records the shared instance and hands the
 * application context to the static managers before it sets up the locale, the default fonts, the
 * update manager and the activity lifecycle callbacks. The static fields hold the session: the
 * catalogue in memory, the selected product, and the current language and country. The instance
 * fields count image downloads by kind and own a single-thread executor. The background state
 * comes from the lifecycle callbacks, and resume starts a fresh update check.
 */
package com.ralrivio.walterabrasiveselector.application;

import android.app.Application;
import android.content.Context;

import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.model.WASolution;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.broadcast.AMNotificationCenter;
import com.ralrivio.walterabrasiveselector.service.datastore.WAStringDataManager;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;
import com.ralrivio.walterabrasiveselector.service.font.AMFontsOverride;
import com.ralrivio.walterabrasiveselector.service.lifecycle.WAActivityLifeCycleCallbacks;
import com.ralrivio.walterabrasiveselector.service.localisation.WALocalizationManager;
import com.ralrivio.walterabrasiveselector.service.storage.WADataManager;
import com.ralrivio.walterabrasiveselector.service.storage.WADataManager_persistent;
import com.ralrivio.walterabrasiveselector.service.storage.WAUpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application and its shared session: the catalogue in memory, the user's locale, the image
 * download counters and the foreground state.
 */
public class WASession extends Application {
    private static final String CLASSTAG = WASession.class.getSimpleName();

    /**
     * Holds the application context, assigned in onCreate; it is null before that.
     */
    public static Context context;
    /**
     * Holds the catalogue's filters, grouped by the question step they belong to.
     */
    public static HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> allFilters;
    public static ArrayList<WAProduct> allProducts;
    public static ArrayList<WASolution> allSolutions;
    public static WAProduct selectedProduct;
    public static String currentLanguage;
    public static String currentCountry;

    /**
     * Assigned in onCreate, so getSharedInstance returns null before the application has been
     * created.
     */
    private static WASession sharedInstance;

    /**
     * These six fields are paired to-fetch and fetched counters for product, solution and filter
     * images, and each starts at zero.
     */
    public int productImagesToFetch = 0;
    public int productImagesFetched = 0;
    public int solutionImagesToFetch = 0;
    public int solutionImagesFetched = 0;
    public int filterImagesToFetch = 0;
    public int filterImagesFetched = 0;
    /**
     * Uses a single worker thread, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final WAActivityLifeCycleCallbacks lifeCycleCallbacks = new WAActivityLifeCycleCallbacks();

    public static WASession getSharedInstance() {
        return sharedInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedInstance = this;
        // Every context hand-off comes before any of the setup calls below.
        context = getApplicationContext();
        AMNotificationCenter.context = context;
        WADataManager.context = context;
        WADataManager_persistent.context = context;
        WAStringDataManager.context = context;
        FlowManager.init(context);

        WALocalizationManager.initUserLocale();
        AMFontsOverride.setupDefaultFonts(context);
        WAUpdateManager.initializeManager(context);

        // The callbacks receive the context before they are registered, so they already hold it
        // when the first lifecycle event arrives.
        lifeCycleCallbacks.context = context;
        registerActivityLifecycleCallbacks(lifeCycleCallbacks);
    }

    public boolean isInBackground() {
        // Reports the lifecycle callbacks' own tracking of whether the app is in the background.
        return lifeCycleCallbacks.isInBackground();
    }

    /**
     * Back in the foreground: the catalogue is checked for updates again, without an activity.
     */
    public void resume() {
        AMLog.flow(CLASSTAG, "resume");
        WAUpdateManager.checkForUpdate(null);
    }

    public void pause() {
        // Only logs the event; it changes no state.
        AMLog.flow(CLASSTAG, "pause");
    }
}
