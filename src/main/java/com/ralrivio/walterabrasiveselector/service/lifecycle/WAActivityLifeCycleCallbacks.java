/*
 * Tracks whether the app is in the foreground by counting activities that have started and not yet
 * stopped. It calls pause on the shared session when the count falls to zero, and resume when the
 * count rises from zero again after the first launch. applicationStatus keeps a text label of the
 * last transition, and applicationBundleID supplies the log tag from the package name once context
 * is set.
 */
package com.ralrivio.walterabrasiveselector.service.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ralrivio.walterabrasiveselector.application.WASession;

public final class WAActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks{

    /**
     * Started minus stopped activities; zero means no activity is visible.
     */
    public int counter = 0;
    /**
     * Stays true until the first onActivityStarted, so the launch itself is not reported as a
     * resume.
     */
    private Boolean applicationStart = true;
    public Context context = null;
    public String applicationStatus = "didFinishLaunching";

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: at launch counter is 0 and applicationStart is true, so the else branch runs
        // and no resume happens. After every activity has stopped and one starts again, counter is
        // 0 and applicationStart is false, so the session resumes.
        if(counter == 0 && applicationStart == false) {
            Log.i(applicationBundleID(),"applicationDidBecomeActive");
            WASession.getSharedInstance().resume();
            applicationStatus = "applicationDidBecomeActive";
        }else{
            applicationStatus = "applicationRunning";
            applicationStart = false;
        }
        counter++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the app moves from one activity to another, Android starts the new activity before
        // it stops the old one, so the counter goes 1, 2, 1 and never reaches zero; only the last
        // stop pauses the session.
        counter--;
        if(counter == 0) {
            Log.i(applicationBundleID(),"applicationDidEnterBackground");
            WASession.getSharedInstance().pause();
            applicationStatus = "applicationDidEnterBackground";
        }else{
            applicationStatus = "applicationRunning";
        }

    }

    public boolean isInBackground(){
        // Using <= also treats a negative count as background.
        return counter <= 0;
    }

    public String applicationBundleID() {
        // Without a context, a fixed placeholder is returned. The package name is taken from
        // WASession.context, and the package manager from this context. If the lookup fails, the
        // result is an empty string.
        if(context == null) return "UNKNOWN APP";
        String appName = "";
        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(WASession.context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.packageName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
