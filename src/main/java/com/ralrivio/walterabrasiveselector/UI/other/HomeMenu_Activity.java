/*
 * Keeps the five product-line buttons disabled until the in-memory catalogue exists, then starts
 * the question flow for the line the user picks. onCreate registers a receiver for two broadcast
 * actions: the update-complete action enables the buttons and hides the progress text, and the
 * image-progress action rewrites the progress percentage. If WASession.allProducts is already
 * loaded, the buttons start enabled and no update check runs; otherwise
 * WAUpdateManager.checkForUpdate is called with this activity. A product-line click seeds WAQuery
 * with the line and reads the filters of its first question before FlowManager opens the query
 * step.
 */
package com.ralrivio.walterabrasiveselector.UI.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;
import com.ralrivio.walterabrasiveselector.service.storage.WAUpdateManager;

import java.util.ArrayList;

/**
 * Home screen: waits for the catalogue, then lets the user pick the product line of the query.
 */
public class HomeMenu_Activity extends Activity {
    private static final String CLASSTAG = "HomeMenu_Activity";

    /**
     * Each id must exist in activity_home_menu, because setProductLinesEnabled calls setEnabled on
     * whatever findViewById returns, with no null check.
     */
    private static final int[] productLineButtons = {
            R.id.home_cutting, R.id.home_grinding, R.id.home_blending, R.id.home_sanding, R.id.home_finishing
    };

    private TextView progressText;

    /**
     * Built with the activity, registered in onCreate and unregistered in onDestroy, so it only
     * reacts while this activity exists.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ralrivio.DB_UPDATE_COMPLETE")) {
                setProductLinesEnabled(true);
            } else {
                // Any action other than update-complete is read as progress, and the
                // "NotificationObject" extra is appended as it is: an extra of 40 shows the
                // loading text followed by " 40%".
                progressText.setText(getString(R.string.home_loading) + " " + intent.getSerializableExtra("NotificationObject") + "%");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first frame of a freshly created exception's stack trace is this method, so the
        // logged name is "onCreate".
        AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());

        setContentView(R.layout.activity_home_menu);
        progressText = findViewById(R.id.home_progress);

        // The receiver is registered before checkForUpdate is called below, so a completion
        // broadcast sent during that call is not missed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralrivio.DB_UPDATE_COMPLETE");
        intentFilter.addAction("com.ralrivio.DOWNLOAD_IMAGES_PROGRESS");
        registerReceiver(updateReceiver, intentFilter);

        // A null catalogue means nothing has loaded it in this process yet, so the buttons stay
        // off until the update-complete broadcast arrives.
        if (WASession.allProducts == null) {
            setProductLinesEnabled(false);
            WAUpdateManager.checkForUpdate(this);
        } else {
            setProductLinesEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is torn down.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    private void setProductLinesEnabled(boolean enabled) {
        for (int id : productLineButtons) {
            findViewById(id).setEnabled(enabled);
        }
        // The progress text is visible exactly while the buttons are disabled, and hidden once
        // they are enabled.
        progressText.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the query of a product line at its first question, with all of that question's
     * filters.
     */
    private void startProductLine(WAQuery.EProductLine productLine) {
        // Sets the product line and the question step that the filter lookups below read from
        // WAQuery, so it must run first.
        WAQuery.initializeQueryWithProductLine(productLine);
        ArrayList<WAFilter> possibleFilters;
        // Finishing works on solutions instead of products: its first filters come from
        // WAQuery.possibleSolutions, while every other line takes them from
        // WAQuery.possibleProducts.
        if (productLine == WAQuery.EProductLine.Finishing) {
            possibleFilters = WAQuery.possibleSolutionFiltersForQuestionStep(WAQuery.possibleSolutions, WAQuery.questionStep);
        } else {
            possibleFilters = WAQuery.possibleProductFiltersForQuestionStep(WAQuery.possibleProducts, WAQuery.questionStep);
        }
        FlowManager.startQueryStep(this, FlowManager.ETransitionType.Left, possibleFilters);
    }

    /////////////////////////////////////////////////////////////////////
    ////  OnClick Methods
    /////////////////////////////////////////////////////////////////////

    public void startCutting(View v) {
        // Each product-line handler passes one fixed enum constant to startProductLine, which does
        // the actual work.
        startProductLine(WAQuery.EProductLine.Cutting);
    }

    public void startGrinding(View v) {
        startProductLine(WAQuery.EProductLine.Grinding);
    }

    public void startBlending(View v) {
        startProductLine(WAQuery.EProductLine.Blending);
    }

    public void startSanding(View v) {
        startProductLine(WAQuery.EProductLine.Sanding);
    }

    public void startFinishing(View v) {
        startProductLine(WAQuery.EProductLine.Finishing);
    }

    public void startSocialDialog(View v) {
        SocialDialog.showSocialDialog(this);
    }

    public void startNotice(View v) {
        FlowManager.startTerms(this);
    }

    public void startContact(View v) {
        FlowManager.startContact(this, null);
    }

    public void startWalterSafety(View v) {
        FlowManager.startSafety(this, null);
    }
}
