/*
 * Shows the contact layout and routes its two buttons through FlowManager, one to the more-info
 * screen and one back home, passing null as the second argument of each call.
 */
package com.ralrivio.walterabrasiveselector.UI.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;

/**
 * The vendor's contact details, with a button that writes to the contact address.
 */
public class Contact_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }

    /**
     * The public signature with a single View parameter is the one Android requires for a click
     * handler named in a layout's onClick attribute.
     */
    public void startMoreInfo(View v) {
        FlowManager.startMoreInfo(this, null);
    }

    public void startGoHome(View v) {
        FlowManager.startGoHome(this, null);
    }
}
