package com.ralrivio.walterabrasiveselector.UI.solutions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.UI.other.SocialDialog;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.model.WASolution;
import com.ralrivio.walterabrasiveselector.model.WASolutionStep;
import com.ralrivio.walterabrasiveselector.model.WASolutionStepProduct;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;

import java.util.ArrayList;

/**
 * Shows the solutions from the last query one at a time, as a list of a header row, then each step
 * followed by its products.
 */
public class Solutions_Activity extends Activity {

    public static ArrayList< WASolution > solutions; /** These are essentially the results from a Query */
    public static int currentSolutionIndex;

    private static final String CLASSTAG = Solutions_Activity.class.getSimpleName();
    private ArrayList< Solutions_ArrayItem > items = new ArrayList<Solutions_ArrayItem>();
    private WASolution solution; /** the solution that is currently set up for display within the UI */


    private ListView m_ListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_solution);

        // Every new launch starts at the first solution; the index is static, so the adapter reads
        // it while drawing the progress dots.
        currentSolutionIndex = 0;

        // Get the list view
        m_ListView = findViewById(R.id.a_recommendedsolution_table);

        // Takes the list by reference from WAQuery; setupTable then needs at least one entry,
        // because get(0) on an empty list throws.
        solutions = WAQuery.possibleSolutions;
        WAQuery.fromResultsSection = true;
        setupTable();
    }


    /**
     * Rebuilds the rows for the solution at currentSolutionIndex and sets a new adapter, so
     * switching solutions redraws the whole list.
     */
    public void setupTable() {
        // Gets the current solution
        solution = solutions.get(currentSolutionIndex);
        // Clear the array
        items.clear();

        // Add the solution header item
        Solutions_ArrayItem item = new Solutions_ArrayItem(Solutions_ArrayItem.EItemType.Solution_Header, solution);
        items.add(item);

        // Add the Steps
        for (WASolutionStep step : solution.stepArray) {

            // Add the step
            Solutions_ArrayItem stepItem = new Solutions_ArrayItem(Solutions_ArrayItem.EItemType.Solution_Step, step);
            items.add(stepItem);

            // Add the products to each step
            for (WASolutionStepProduct product : step.stepProductArray) {
                Solutions_ArrayItem itemProduct = new Solutions_ArrayItem(Solutions_ArrayItem.EItemType.Solution_Product, product);
                items.add(itemProduct);
            }
        }

        // Setup our listAdapter, sending in the data
        Solutions_ListAdapter adapter = new Solutions_ListAdapter(this, items);
        // The header row reads Solutions_Activity.solutions and currentSolutionIndex, so both must
        // be set before the adapter draws.
        m_ListView.setAdapter(adapter);

        refreshBottomBarVisibility();
    }

    /**
     * The save and PDF buttons both depend on a PDF link, so they are hidden together when pdfURL
     * is null or empty.
     */
    public void refreshBottomBarVisibility() {
        // If there is no solution, don't do anything
        if (solution == null) {
            return;
        }

        LinearLayout saveButton = findViewById(R.id.tb_solution_save_ll);
        LinearLayout showPdfButton = findViewById(R.id.tb_solution_showpdf_ll);

        if (solution.pdfURL == null || solution.pdfURL.length() == 0) {
            // INVISIBLE keeps the space the buttons take, so the bar layout stays the same between
            // solutions.
            saveButton.setVisibility(View.INVISIBLE);
            showPdfButton.setVisibility(View.INVISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            showPdfButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Methods that deal with navigating between products
     */

    // Button Next
    public void nextProduct(View v) {
        // Wraps around: with 3 solutions, index 2 goes back to 0, and in previousProduct index 0
        // goes to 2.
        currentSolutionIndex++;
        if (currentSolutionIndex >= solutions.size()) {
            currentSolutionIndex = 0;
        }
        setupTable();
    }

    // Button Previous
    public void previousProduct(View v) {
        currentSolutionIndex--;
        if (currentSolutionIndex < 0) {
            currentSolutionIndex = solutions.size() - 1;
        }
        setupTable();
    }

    public void startGoHome( View v ) {
        FlowManager.startGoHome(this, null);
    }

    public void startSocialDialog( View v ) {
        SocialDialog.showSocialDialog(this);
    }

    /**
     * Sub-activities
     */
    // Start moreInfo
    public void startMoreInfo(View v) {
        // Transition to the moreInfo activity
        FlowManager.startMoreInfo(this, null);
    }
    // Start save
    public void startSave(View v) {
        // Transition to the save solution activity
        FlowManager.startSaveSolution(this, null, solution.pdfURL);
    }
    // Start show pdf
    public void startShowPdf(View v) {
        // Transition to the pdf activity
        FlowManager.startPDF(this, null, solution.pdfURL);
    }
}
