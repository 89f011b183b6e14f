/*
 * Refreshes products, filters and solutions from the cloud and signals when the session data is
 * ready. initializeManager must run first: it keeps the context and registers a receiver for three
 * data-complete broadcasts and one image-fetched broadcast. checkForUpdate starts a cloud update
 * when the network is online. When offline, it restores from saved files if an earlier update has
 * completed, and shows a blocking dialog otherwise. The receiver counts finished tasks and image
 * progress in static fields, then calls completeUpdate once per update, which records a timestamp,
 * marks the launch as completed and posts DB_UPDATE_COMPLETE.
 */
package com.ralrivio.walterabrasiveselector.service.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.application.WAUtils;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.broadcast.AMNotificationCenter;
import com.ralrivio.walterabrasiveselector.service.cloud.api.CloudService;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WAFilterDataManager;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WAProductDataManager;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WASolutionDataManager;

import java.util.ArrayList;

public class WAUpdateManager {
    private static final String CLASSTAG = "WAUpdateManager";
    /**
     * Counts data-complete broadcasts since the last startUpdate. Duplicates count too, and
     * reaching three triggers completion.
     */
    public static int nTaskComplete = 0;
    /**
     * Image download progress from 0 to 100, recomputed on every image broadcast.
     */
    public static int completionPercentage = 0;
    /**
     * Stops the receiver from calling completeUpdate more than once per update; startUpdate sets
     * it back to false.
     */
    private static boolean updateComplete = false;
    public static Context context;

    public static void initializeManager(Context ctxt){
        AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName() );
        context = ctxt;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralrivio.PRODUCTS_GET_DATA_COMPLETE");
        intentFilter.addAction("com.ralrivio.FILTERS_GET_DATA_COMPLETE");
        intentFilter.addAction("com.ralrivio.SOLUTIONS_GET_DATA_COMPLETE");
        intentFilter.addAction("com.ralrivio.DID_GET_IMAGE_FILE");
        // The receiver listens on this context, which is also kept for checkForUpdate and
        // completeUpdate.
        context.registerReceiver(mMIGNotificationReceiver, intentFilter);
    }

    public static void checkForUpdate(Activity activity){
        Boolean networkOnline = WAUtils.isNetworkOnline();
        SharedPreferences pref = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // True once completeUpdate has stored 1, that is, after an earlier update has finished.
        Boolean firstLaunch = pref.getInt("com.ralrivio.FIRST_LAUNCH_COMPLETE", 0) == 1;


        if(networkOnline){
            startUpdate();
        }else{
            // When offline and no activity is given, nothing happens: no restore and no dialog.
            if(activity == null) return;
            //Networkd non disponible
            //Tenter demarrage a partir du systeme de fichier
            if(firstLaunch) {
                restoreFromFiles();
            }else{
                //Erreur : Network requis
                new AlertDialog.Builder(activity)
                        .setTitle("Network Error")
                        .setMessage("This application requires a network connection")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // The dialog cannot be cancelled, so its only button, which
                                // finishes the activity, is the only way out.
                                activity.finish();
                            }})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            return;
        }
    }



    /**
     * Offline after a full update, or without an answer to the update request, the session is
     * filled from the files saved earlier; any file that cannot be read leaves its field null.
     */
    public static void restoreFromFiles(){
        WASession.allFilters = WADataManager.restoreFilters();
        WASession.allProducts = WADataManager.restoreProducts();
        WASession.allSolutions = WADataManager.restoreSolutions();
        // Posted whether or not the reads succeeded, so listeners may find null session fields.
        AMNotificationCenter.postNotification("com.ralrivio.DB_UPDATE_COMPLETE", null, null);
    }

    /*
    * Envoi requetes cloud
    * */
    public static void startUpdate(){
        AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName() );
        //Initialiser variables
        nTaskComplete = 0;
        completionPercentage = 0;
        updateComplete = false;
        //Start
        AMNotificationCenter.postNotification("com.ralrivio.DB_UPDATE_START", null, null);
        //Variables
        SharedPreferences pref = WASession.context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        Boolean firstLaunch = pref.getInt("com.ralrivio.FIRST_LAUNCH_COMPLETE", 0) == 1;

        //Reset Nouvelle Image Buffer
        WASolutionDataManager.newIds = new ArrayList<>();
        WAProductDataManager.newIds = new ArrayList<>();
        WAFilterDataManager.newIds = new ArrayList<>();

        //Cloud Update
        if(firstLaunch){
            //Update des nouvelles donnees
            AMLog.info("["+CLASSTAG+"]", "Not First Launch, updating data");
            // Once an update has completed before, the three full fetches below are replaced by
            // this single getNewData request.
            CloudService.getNewData();
        }else{
            AMLog.info("["+CLASSTAG+"]", "First Launch, initializing data");
            //Update de tous les produits
            CloudService.getAllProducts();
            //Update de tous les filters
            CloudService.getAllFilters();
            //Update de toutes les solutions
            CloudService.getAllSolutions();
        }
    }

    public static void completeUpdate(){
        AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName() );
        AMLog.info("["+CLASSTAG+"]", "Loading completed");
        //Updating last global launch completed timestamp
        SharedPreferences pref = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= pref.edit();
        // commit writes synchronously, so the flag is stored before DB_UPDATE_COMPLETE goes out,
        // and a later offline start can restore from files.
        editor.putString("com.ralrivio.LAST_UPDATE_TIMESTAMP", String.valueOf(System.currentTimeMillis()));
        editor.putInt("com.ralrivio.FIRST_LAUNCH_COMPLETE", 1);
        editor.commit();
        updateComplete = true;
        //Notification
        AMNotificationCenter.postNotification("com.ralrivio.DB_UPDATE_COMPLETE", null, null);
    }

    /*
    * Suivi de la progression des images et des taches completees
    * */
    public static BroadcastReceiver mMIGNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            // Each action is tested on its own, and the completion check at the end runs after
            // every broadcast, including image broadcasts.
            if (intent.getAction().equals("com.ralrivio.DID_GET_IMAGE_FILE")) {
                //Notification interne
                WASession sess = WASession.getSharedInstance();
                // Example: 40 product, 10 solution and 0 filter images to fetch, with 45 fetched,
                // gives (100*45)/50 = 90. Integer division rounds down, and a total of zero counts
                // as 100 instead of dividing by zero.
                int totalImages = (sess.productImagesToFetch + sess.solutionImagesToFetch + sess.filterImagesToFetch);
                int totalFetched = (sess.productImagesFetched + sess.solutionImagesFetched + sess.filterImagesFetched);
                if(totalImages == 0) completionPercentage = 100;
                else completionPercentage = (100 * totalFetched) / totalImages;
                AMLog.error("[" + CLASSTAG + "]", "Loading progress : " + completionPercentage + "%", null, null, null);
                AMNotificationCenter.postNotification("com.ralrivio.DOWNLOAD_IMAGES_PROGRESS", completionPercentage, null);
            }
            if (intent.getAction().equals("com.ralrivio.PRODUCTS_GET_DATA_COMPLETE")) {
                //Notification interne de fetch new products now finished
                AMLog.error("[" + CLASSTAG + "]", "PRODUCTS_GET_DATA_COMPLETE", null, null, null);
                nTaskComplete++;
            }
            if (intent.getAction().equals("com.ralrivio.FILTERS_GET_DATA_COMPLETE")) {
                //Notification interne de fetch new filters now finished
                AMLog.error("[" + CLASSTAG + "]", "FILTERS_GET_DATA_COMPLETE", null, null, null);
                nTaskComplete++;
            }
            if (intent.getAction().equals("com.ralrivio.SOLUTIONS_GET_DATA_COMPLETE")) {
                //Notification interne de fetch new solutions now finished
                AMLog.error("[" + CLASSTAG + "]", "SOLUTIONS_GET_DATA_COMPLETE", null, null, null);
                nTaskComplete++;
            }
            //Si les trois taches sont completees ou les images presque toutes telechargees, une seule fois par mise a jour
            if(updateComplete) return;
            // Image progress of 99 or more also completes the update even if fewer than three
            // tasks have reported. For example, with zero images to fetch, the first image
            // broadcast sets 100 and completes at once.
            if(nTaskComplete >= 3){
                completeUpdate();
            }else if(completionPercentage >= 99){
                completeUpdate();
            }
        }
    };

}
