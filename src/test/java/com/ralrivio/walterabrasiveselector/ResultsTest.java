/*
 * Checks the screens that follow the questions: the product list, a single product, the solutions
 * browser, PDF opening and the bottom-bar actions. cuttingResults and steelSolutions replay a full
 * answer chain from the home screen and open the result screen from the intent the last question
 * started. openProduct and chosen then read what a result screen starts in turn. Mail, share and
 * link actions are checked through the intents Robolectric records, so no other app is launched.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.UI.other.Contact_Activity;
import com.ralrivio.walterabrasiveselector.UI.other.HomeMenu_Activity;
import com.ralrivio.walterabrasiveselector.UI.other.WebView_Activity;
import com.ralrivio.walterabrasiveselector.UI.product.Products_Activity;
import com.ralrivio.walterabrasiveselector.UI.product.SingleProduct_Activity;
import com.ralrivio.walterabrasiveselector.UI.query.Query_Activity;
import com.ralrivio.walterabrasiveselector.UI.solutions.Solutions_Activity;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

/** Jobs 8 to 12: the result screens and the bottom bar's extras. */
public class ResultsTest extends TestSupport {
    /**
     * The prefix the app puts before the encoded PDF address when no app can view a PDF;
     * pdfOpensInAPdfAppOrElseInTheWebView compares against it.
     */
    private static final String VIEWER = "http://docs.google.com/viewer?url=";
    private HomeMenu_Activity home;

    @Before
    public void launchApp() throws Exception {
        home = launch().get();
    }

    /**
     * The same four cutting answers that QueryFlowTest checks, which match two products.
     */
    private Products_Activity cuttingResults() {
        Query_Activity last = answer(home, R.id.home_cutting, "Carbon steel", "Angle grinder", "Type 1", "Straight cut");
        return open(Products_Activity.class, started(last, Products_Activity.class));
    }

    private SingleProduct_Activity openProduct(Products_Activity results, int position) {
        ListView list = results.findViewById(R.id.a_recommendedproducts_table);
        // The position is passed as both position and id, and the list's item-click listener
        // responds by starting SingleProduct_Activity.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(SingleProduct_Activity.class, started(results, SingleProduct_Activity.class));
    }

    /** The intent inside the chooser that an activity started. */
    private static Intent chosen(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so each action must be read right
        // after it fires. The app wraps mail and share intents in a chooser, and the intent that
        // carries the data is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productResultsListTheMatchesOpenOneAndMailThemAll() {
        Products_Activity results = cuttingResults();
        ListView list = results.findViewById(R.id.a_recommendedproducts_table);
        // Two rows for two products, with no header row in this list.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cut-off wheel XL", text(list.getAdapter().getView(1, null, list), R.id.tc_product_name));

        // The layout's click handler is called directly with a null view.
        results.startSave(null);
        String mail = chosen(results).getStringExtra(Intent.EXTRA_TEXT);
        // The mail lists one "Label : answer" line per question, then a blank line, the match
        // count and each product. The mail is passed as the assertion message so that a failure
        // prints it.
        assertTrue(mail, mail.startsWith("Application : Cutting\nMaterial : Carbon steel\nTool : Angle grinder\n"
                + "Type : Type 1\nType of cut : Straight cut\n\n2 products match your selection\n\n"));
        assertTrue(mail, mail.contains("Cut-off wheel & more\nCuts steel and stainless steel fast.\n\n• Diameter : 4 1/2 in\n• Grit : A-60"));
        // The second product's name is in the mail, but the text "5 in" appears nowhere in it.
        assertTrue(mail, mail.contains("Cut-off wheel XL") && !mail.contains("5 in"));

        assertEquals("Cut-off wheel & more", text(openProduct(results, 0).findViewById(android.R.id.content), R.id.tc_recommendedproduct_Title));
    }

    @Test
    public void singleProductShowsItsSectionsValidPackagingsAndActions() {
        SingleProduct_Activity product = openProduct(cuttingResults(), 0);
        ExpandableListView table = product.findViewById(R.id.a_singleproduct_table);
        // The first product's table has four groups. Only one child is shown under group 2, which
        // holds the packagings, and its order number is read below.
        assertEquals(4, table.getExpandableListAdapter().getGroupCount());
        assertEquals(1, table.getExpandableListAdapter().getChildrenCount(2));
        View packaging = table.getExpandableListAdapter().getChildView(2, 0, true, null, table);
        assertEquals("Order number : 11-T 042", text(packaging, R.id.tc_product_package_ordernumber));
        for (int id : new int[]{R.id.tb_product_sds_ll, R.id.tb_product_sheet_ll, R.id.tb_product_video_ll}) {
            assertEquals(View.VISIBLE, product.findViewById(id).getVisibility());
        }
        // The SDS, sheet and video actions are visible on a single product, while save is hidden.
        assertEquals(View.INVISIBLE, product.findViewById(R.id.tb_product_save_ll).getVisibility());

        product.findViewById(R.id.tb_product_video_ll).performClick();
        // The video button starts a view intent on the product's video page.
        assertEquals(Uri.parse("http://www.youtube.com/watch?v=cutvideo01"), shadowOf(product).getNextStartedActivity().getData());
        product.findViewById(R.id.tb_product_sds_ll).performClick();
        // The SDS button opens the PDF inside WebView_Activity through its "url" extra.
        assertTrue(started(product, WebView_Activity.class).getStringExtra("url").contains("zip-cut-sds.pdf"));
        product.startMoreInfo(null);
        // More info sends a mail to the contact address through a chooser.
        assertArrayEquals(new String[]{"info@vendor.example"}, chosen(product).getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Group 3 lists related products. Clicking its first child makes that product
        // WASession.selectedProduct and opens it in another SingleProduct_Activity.
        table.getExpandableListAdapter().getChildView(3, 0, true, null, table).performClick();
        SingleProduct_Activity related = open(SingleProduct_Activity.class, started(product, SingleProduct_Activity.class));
        assertEquals("Chop saw wheel", WASession.selectedProduct.name);
        ExpandableListView relatedTable = related.findViewById(R.id.a_singleproduct_table);
        // For this related product, the table has a single group and all three document actions
        // are hidden.
        assertEquals(1, relatedTable.getExpandableListAdapter().getGroupCount());
        for (int id : new int[]{R.id.tb_product_sds_ll, R.id.tb_product_sheet_ll, R.id.tb_product_video_ll}) {
            assertEquals(View.INVISIBLE, related.findViewById(id).getVisibility());
        }
    }

    private Solutions_Activity steelSolutions() {
        // Three finishing answers for carbon steel lead to the two solutions counted in
        // QueryFlowTest.
        Query_Activity last = answer(home, R.id.home_finishing, "Carbon steel", "Satin", "Mill scale");
        return open(Solutions_Activity.class, started(last, Solutions_Activity.class));
    }

    /**
     * The row is rebuilt from the adapter on every call, so it reflects the solution shown at that
     * moment.
     */
    private static View row(Solutions_Activity solutions, int position) {
        ListView list = solutions.findViewById(R.id.a_recommendedsolution_table);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void solutionsBrowseRoundWithStepsVideoSaveAndPdf() {
        Solutions_Activity solutions = steelSolutions();
        ListView list = solutions.findViewById(R.id.a_recommendedsolution_table);
        // Solution 1 has six rows: its title at 0, a step at 1 and that step's product number at
        // 2, followed by further rows.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Solution 1", text(row(solutions, 0), R.id.tc_recommendedsolution_Title));
        assertEquals("Step 1", text(row(solutions, 1), R.id.tc_solution_step_title));
        assertEquals("15-Q_045", text(row(solutions, 2), R.id.tc_solution_stepproduct_number));
        assertEquals(View.VISIBLE, solutions.findViewById(R.id.tb_solution_showpdf_ll).getVisibility());

        View step = row(solutions, 1);
        // The step's video web view is visible while a network is up. After goOffline, a freshly
        // built row hides it with GONE.
        assertEquals(View.VISIBLE, step.findViewById(R.id.webView).getVisibility());
        step.findViewById(R.id.video_fullscreen).performClick();
        // The fullscreen button starts a view intent with the app's video scheme, not a web page.
        assertEquals(Uri.parse("vnd.youtube:solvideo01"), shadowOf(solutions).getNextStartedActivity().getData());

        solutions.startSave(null);
        // Save shares the solution's PDF address as plain text, and show PDF opens that same file.
        assertEquals("https://www.vendor.example/docs/SOL-0001.pdf", chosen(solutions).getStringExtra(Intent.EXTRA_TEXT));
        solutions.startShowPdf(null);
        assertTrue(started(solutions, WebView_Activity.class).getStringExtra("url").contains("SOL-0001.pdf"));

        // Browsing wraps around two solutions: next from 1 gives 2, next from 2 gives 1, and
        // previous from 1 gives 2. Solution 2 has no PDF, so save and show PDF are hidden.
        solutions.nextProduct(null);
        assertEquals("Solution 2", text(row(solutions, 0), R.id.tc_recommendedsolution_Title));
        assertEquals(View.INVISIBLE, solutions.findViewById(R.id.tb_solution_save_ll).getVisibility());
        assertEquals(View.INVISIBLE, solutions.findViewById(R.id.tb_solution_showpdf_ll).getVisibility());
        solutions.nextProduct(null);
        assertEquals("Solution 1", text(row(solutions, 0), R.id.tc_recommendedsolution_Title));
        solutions.previousProduct(null);
        assertEquals("Solution 2", text(row(solutions, 0), R.id.tc_recommendedsolution_Title));

        // Moving back to solution 1 makes row 1 a step row again before connectivity is dropped.
        solutions.previousProduct(null);
        goOffline();
        assertEquals(View.GONE, row(solutions, 1).findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void pdfOpensInAPdfAppOrElseInTheWebView() throws Exception {
        String pdf = "https://www.vendor.example/docs/zip-cut.pdf";

        // No activity is registered for PDFs yet, so startPDF falls back to WebView_Activity. It
        // passes the viewer prefix, the UTF-8 encoded address and "&embedded=true".
        FlowManager.startPDF(home, null, pdf);
        Intent web = started(home, WebView_Activity.class);
        assertEquals(VIEWER + URLEncoder.encode(pdf, "UTF-8") + "&embedded=true", web.getStringExtra("url"));
        WebView view = open(WebView_Activity.class, web).findViewById(R.id.a_webview);
        // The web view loads exactly the "url" extra it received.
        assertEquals(web.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());

        // A resolvable PDF viewer is registered for a view intent with the PDF type. startPDF then
        // starts that view intent on the raw address instead of the web view.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.pdf";
        viewer.activityInfo.name = "Viewer";
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdf)).setType("application/pdf");
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(pdfIntent, viewer);
        FlowManager.startPDF(home, null, pdf);
        assertEquals(Uri.parse(pdf), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void bottomBarExtrasOpenFromTheirButtons() {
        // With no answers given, answer returns the first question screen, which has the bottom
        // bar.
        Query_Activity query = answer(home, R.id.home_cutting);
        query.startNotice(null);
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(terms).getMessage().toString().startsWith("The recommendations of this application"));

        query.startWalterSafety(null);
        // The safety action starts a view intent whose data holds a "details?id=" query.
        assertTrue(shadowOf(query).getNextStartedActivity().getData().toString().contains("details?id="));

        query.startSocialDialog(null);
        AlertDialog social = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The social dialog lists names in the same order as R.array.social_addresses, so clicking
        // item 0 opens the first address.
        assertEquals("YouTube", social.getListView().getAdapter().getItem(0));
        shadowOf(social).clickOnItem(0);
        assertEquals(Uri.parse(query.getResources().getStringArray(R.array.social_addresses)[0]), shadowOf(query).getNextStartedActivity().getData());

        // The contact screen mails the same address as a product's more-info action, and its home
        // button starts the home screen.
        query.startContact(null);
        Contact_Activity contact = open(Contact_Activity.class, started(query, Contact_Activity.class));
        contact.startMoreInfo(null);
        assertArrayEquals(new String[]{"info@vendor.example"}, chosen(contact).getStringArrayExtra(Intent.EXTRA_EMAIL));
        contact.startGoHome(null);
        started(contact, HomeMenu_Activity.class);
    }
}
