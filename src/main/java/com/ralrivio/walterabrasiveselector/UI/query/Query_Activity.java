package com.ralrivio.walterabrasiveselector.UI.query;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.UI.other.SocialDialog;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;

import java.util.ArrayList;

public class Query_Activity extends Activity {
    private static final String CLASSTAG = "Query_Activity";

    private ListView m_ListView;
    private ArrayList<Query_ArrayItem> items = new ArrayList<Query_ArrayItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log Flow Message
        AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());

        setContentView(R.layout.activity_query);

        // Get ListView object
        m_ListView = findViewById(R.id.a_propertyselection_table);

        items.clear();
        // Position 0 is always the header row; every row after it is one filter, in the order the
        // caller passed them.
        items.add(new Query_ArrayItem(Query_ArrayItem.EItemType.Query_Header, null));
        // The caller must put an ArrayList of WAFilter under this key. If the extra is missing,
        // iterating it throws.
        for (WAFilter filter : (ArrayList<WAFilter>) getIntent().getSerializableExtra("com.ralrivio.INTENT_FILTERS_OBJECT")) {
            items.add(new Query_ArrayItem(Query_ArrayItem.EItemType.Query_Item, filter));
        }


        // Set up our adapter
        Query_ListAdapter adapter = new Query_ListAdapter(this, items);
        m_ListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Log Flow Message
        AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());

        // Go back to the previous step if one exists, otherwise go home.
        if (WAQuery.selectedFilters.size() > 0) {
            // The filter list and the step list are popped together so each selected filter stays
            // paired with the step it was picked in.
            WAQuery.selectedFilters.remove(WAQuery.selectedFilters.size() - 1);
            // After this removal at least one step must remain, because the next line reads the
            // new last entry.
            WAQuery.selectedQuestionSteps.remove(WAQuery.selectedQuestionSteps.size() - 1);

            // Return questionStep to the correct point
            int lastQuestionStepIndex = WAQuery.selectedQuestionSteps.get(WAQuery.selectedQuestionSteps.size() - 1).getValue();
            // The current step goes back to the last step still recorded, so refreshQueryData
            // recomputes filters for that step.
            WAQuery.questionStep = WAQuery.EQuestionStep.typeMap.get(lastQuestionStepIndex);

            refreshQueryData();
        } else {
            FlowManager.startGoHome(this, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Log Flow Message
        AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());

        // The flag is cleared before removing, so one return from the results drops only one
        // filter. Later resumes leave the selection alone.
        if (WAQuery.fromResultsSection) {
            // Coming back from the results: drop the last selected filter
            // and rebuild the query.
            WAQuery.fromResultsSection = false;
            WAQuery.selectedFilters.remove(WAQuery.selectedFilters.size() - 1);

            // Refresh our Query Data
            refreshQueryData();
        }
    }

    /**
     * Recomputes the candidates from the current selection, then opens a new query step only when
     * that step has filters. With none, nothing happens and this screen stays.
     */
    private void refreshQueryData() {
        // Get list of possible products/solutions based on selected filters.
        if (WAQuery.productLine == WAQuery.EProductLine.Finishing) {
            WAQuery.possibleSolutions = WAQuery.solutionsContainingFilters(WAQuery.selectedFilters);
        } else {
            WAQuery.possibleProducts = WAQuery.productsContainingFilters(WAQuery.selectedFilters);
        }

        // Return a list of filters possible based off currently selected filters for the specified question step.
        ArrayList<WAFilter> possibleFilters;
        if (WAQuery.productLine == WAQuery.EProductLine.Finishing) {
            possibleFilters = WAQuery.possibleSolutionFiltersForQuestionStep(WAQuery.possibleSolutions, WAQuery.questionStep);
        } else {
            possibleFilters = WAQuery.possibleProductFiltersForQuestionStep(WAQuery.possibleProducts, WAQuery.questionStep);
        }

        // Only continue when there are filters for this step.
        if (possibleFilters.size() > 0) {
            // Continue with QueryStep
            FlowManager.startQueryStep(this, FlowManager.ETransitionType.Left, possibleFilters);
        }
    }

    /////////////////////////////////////////////////////////////////////
    ////  OnClick Methods
    /////////////////////////////////////////////////////////////////////

    public void startGoHome(View v) {
        FlowManager.startGoHome(this, null);
    }

    public void startSocialDialog(View v) {
        // Open social dialog
        SocialDialog.showSocialDialog(this);
    }

    public void startNotice(View v) {
        // Open notice section
        FlowManager.startTerms(this);
    }

    public void startContact(View v) {
        // Open contact section
        FlowManager.startContact(this, null);
    }

    public void startWalterSafety(View v) {
        // Open walter safety section
        FlowManager.startSafety(this, null);
    }
}
