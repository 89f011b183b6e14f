/*
 * Drives the question screens of each product line in Robolectric, starting from a home screen
 * that launchApp opens only after the catalogue update has ended. Each test taps a product-line
 * button and then moves from one Query_Activity to the next with the shared helpers answer, pick
 * and nextQuestion. At each step it compares the filter names offered and a header summary built
 * by header. The answers land in WAQuery's static state: productLine, selectedFilters,
 * possibleProducts and possibleSolutions. The tests check that state and the class of the screen
 * each activity started next.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.UI.other.HomeMenu_Activity;
import com.ralrivio.walterabrasiveselector.UI.product.Products_Activity;
import com.ralrivio.walterabrasiveselector.UI.query.Query_Activity;
import com.ralrivio.walterabrasiveselector.UI.solutions.Solutions_Activity;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAQuery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 5 to 7: the questions of each product line, from the home screen. */
public class QueryFlowTest extends TestSupport {
    /**
     * A new home screen for every test; each flow begins by clicking one of its product-line
     * buttons.
     */
    private HomeMenu_Activity home;

    @Before
    public void launchApp() throws Exception {
        // launch blocks until the update has ended, so the filters, products and solutions are
        // loaded before any button is clicked.
        home = launch().get();
    }

    /** Title, question, then the dots: how many are lit and how many show. */
    private static String header(Query_Activity query) {
        // The header is the adapter's row 0, which is why offered and pick count filter rows from
        // position 1.
        ListView list = query.findViewById(R.id.a_propertyselection_table);
        View header = list.getAdapter().getView(0, null, list);
        int lit = 0, shown = 0;
        // The seven dots are looked up by resource name. shown counts the visible dots, which is
        // the number of questions in the line. lit counts the dots filled with the primary colour.
        // On the first cutting screen, one lit dot out of four visible gives "1/4".
        for (int i = 1; i <= 7; i++) {
            ImageView dot = header.findViewById(query.getResources().getIdentifier("a_progress_dot" + i, "id", query.getPackageName()));
            if (dot.getVisibility() == View.VISIBLE) shown++;
            // The cast relies on each dot's drawable being a GradientDrawable; the colour is
            // compared as its default state colour.
            if (((GradientDrawable) dot.getDrawable()).getColor().getDefaultColor() == query.getColor(R.color.primary)) lit++;
        }
        return ((TextView) header.findViewById(R.id.tc_propertyselectheader_title)).getText() + " | "
                + ((TextView) header.findViewById(R.id.tc_propertyselectheader_question)).getText() + " | " + lit + "/" + shown;
    }

    @Test
    public void eachProductLineStartsAtItsFirstQuestionWithAllItsFilters() {
        // The button order must match EProductLine's declaration order, because the loop index
        // selects values()[line] and firstStepForProductLine[line].
        int[] buttons = {R.id.home_cutting, R.id.home_grinding, R.id.home_blending, R.id.home_sanding, R.id.home_finishing};
        String[] headers = {"Cutting | What material are you working on? | 1/4", "Grinding | What material are you working on? | 1/5",
                "Blending | What material are you working on? | 1/3", "Sanding | What tool are you using? | 1/3",
                "Finishing | What material are you working on? | 1/3"};
        // Every iteration clicks on the same home screen; started consumes one started intent per
        // click, so the loops stay in step.
        for (int line = 0; line < buttons.length; line++) {
            home.findViewById(buttons[line]).performClick();
            Query_Activity query = open(Query_Activity.class, started(home, Query_Activity.class));

            assertEquals(WAQuery.EProductLine.values()[line], WAQuery.productLine);
            // The first question of a line offers every filter of its first step, so the counts
            // must be equal before any answer narrows them.
            ArrayList<WAFilter> all = WASession.allFilters.get(WAQuery.firstStepForProductLine[line]);
            assertEquals(all.size(), offered(query).size());
            assertEquals(headers[line], header(query));
        }
    }

    @Test
    public void cuttingNarrowsItsFourQuestionsToTheProducts() {
        // answer returns the screen where "Carbon steel" was picked; nextQuestion opens the screen
        // that pick started.
        Query_Activity material = answer(home, R.id.home_cutting, "Carbon steel");
        Query_Activity query = nextQuestion(material);
        assertEquals("Cutting | What tool are you using? | 2/4", header(query));
        assertEquals(Arrays.asList("Angle grinder", "Chop saw"), offered(query));
        // The first screen, still in the back stack, keeps its own rows.
        assertTrue(offered(material).contains("Carbon steel"));
        pick(query, "Angle grinder");
        query = nextQuestion(query);
        assertEquals("Cutting | What type of wheel do you need? | 3/4", header(query));
        assertEquals(Arrays.asList("Type 1"), offered(query));
        pick(query, "Type 1");
        query = nextQuestion(query);
        assertEquals("Cutting | What type of cut are you making? | 4/4", header(query));
        pick(query, "Straight cut");

        // After the fourth cutting answer, the next screen is the product list rather than another
        // question.
        started(query, Products_Activity.class);
        assertEquals(2, WAQuery.possibleProducts.size());
        assertEquals("Cut-off wheel & more", WAQuery.possibleProducts.get(0).name);
    }

    @Test
    public void grindingGeometryLeadsToItsShapesOrToTheType() {
        Query_Activity shape = nextQuestion(answer(home, R.id.home_grinding, "Carbon steel", "Pipe"));
        assertEquals("Grinding | What is the shape of the part? | 3/5", header(shape));
        assertEquals(Arrays.asList("Round"), offered(shape));
        pick(shape, "Round");
        Query_Activity tool = nextQuestion(shape);
        assertEquals("Grinding | What tool are you using? | 4/5", header(tool));
        pick(tool, "Angle grinder");
        Query_Activity removal = nextQuestion(tool);
        assertEquals("Grinding | What removal rate do you need? | 5/5", header(removal));
        pick(removal, "Medium");
        started(removal, Products_Activity.class);
        assertEquals("Pipe flap disc", WAQuery.possibleProducts.get(0).name);

        Query_Activity type = nextQuestion(answer(home, R.id.home_grinding, "Carbon steel", "Flat surface"));
        assertEquals("Grinding | What type of abrasive do you need? | 3/5", header(type));
        assertEquals(Arrays.asList("Type 27"), offered(type));
        // The whole grinding chain, including the type answer, ends on the product list.
        started(answer(home, R.id.home_grinding, "Carbon steel", "Flat surface", "Type 27", "Angle grinder", "High"), Products_Activity.class);
        assertEquals("Grinding disc", WAQuery.possibleProducts.get(0).name);
    }

    @Test
    public void blendingAndSandingAnswerThreeQuestions() {
        // Three answers are enough for blending and for sanding; sanding asks for the tool first.
        started(answer(home, R.id.home_blending, "Stainless steel", "Weld seam", "Mirror"), Products_Activity.class);
        assertEquals("Polishing disc", WAQuery.possibleProducts.get(0).name);
        started(answer(home, R.id.home_sanding, "Orbital sander", "Belt", "Fine"), Products_Activity.class);
        assertEquals("Sanding belt", WAQuery.possibleProducts.get(0).name);
    }

    @Test
    public void finishingEndsAtTheStartingPointUnlessStainlessSteel() {
        Query_Activity start = nextQuestion(answer(home, R.id.home_finishing, "Carbon steel", "Satin"));
        assertEquals("Finishing | What is your starting point? | 3/3", header(start));
        pick(start, "Mill scale");
        started(start, Solutions_Activity.class);
        assertEquals(2, WAQuery.possibleSolutions.size());

        Query_Activity geometry = nextQuestion(answer(home, R.id.home_finishing, "Stainless steel", "Satin", "Weld seam"));
        assertEquals("Finishing | What is the geometry of the part to finish? | 4/4", header(geometry));
        assertEquals(Arrays.asList("Flat surface", "Tube"), offered(geometry));
        pick(geometry, "Tube");
        started(geometry, Solutions_Activity.class);
        assertEquals("Satin on stainless tubes", WAQuery.possibleSolutions.get(0).name);
    }

    @Test
    public void aPickWithNoMatchShowsTheErrorAndGoesHome() {
        // "Aluminium" leaves no cutting product, so the pick shows the alert instead of starting a
        // next question.
        Query_Activity query = answer(home, R.id.home_cutting, "Aluminium");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No match", shadowOf(dialog).getTitle().toString());
        // The positive button sends the user back to the home screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(query, HomeMenu_Activity.class);
    }

    @Test
    public void backGoesToThePreviousQuestionThenHome() {
        Query_Activity second = nextQuestion(answer(home, R.id.home_cutting, "Carbon steel"));
        // Going back starts a new Query_Activity for the previous question. That screen again
        // offers all three materials, and the earlier answer has been removed from
        // selectedFilters.
        second.onBackPressed();
        Query_Activity first = nextQuestion(second);
        assertEquals("Cutting | What material are you working on? | 1/4", header(first));
        assertEquals(3, offered(first).size());
        assertEquals(0, WAQuery.selectedFilters.size());

        // Back on the first question starts the home screen.
        first.onBackPressed();
        started(first, HomeMenu_Activity.class);
    }

    @Test
    public void comingBackFromTheResultsDropsTheLastAnswer() {
        Query_Activity last = answer(home, R.id.home_cutting, "Carbon steel", "Angle grinder", "Type 1", "Straight cut");
        // The product screen is built from the intent the last pick started and taken through
        // setup and teardown. The question screen is then resumed, as happens when the user
        // returns from the results.
        ActivityController<Products_Activity> results = Robolectric.buildActivity(Products_Activity.class,
                started(last, Products_Activity.class)).setup();
        results.pause().stop().destroy();
        last.onResume();

        // Four answers were given and three remain: the resumed screen drops the fourth and starts
        // its question again.
        assertEquals(3, WAQuery.selectedFilters.size());
        Query_Activity again = nextQuestion(last);
        assertEquals("Cutting | What type of cut are you making? | 4/4", header(again));
    }
}
