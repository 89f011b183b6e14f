package com.ralrivio.walterabrasiveselector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.UI.other.HomeMenu_Activity;
import com.ralrivio.walterabrasiveselector.application.WASession;

import org.junit.Test;

/**
 * The app's start in its host (README "Start"): the Application from the manifest, then the
 * launcher HomeMenu_Activity against the catalogue stand-in; prints what the home screen shows once
 * the first update has ended. Run with: mvn test -Dtest=AppHost
 */
public class AppHost extends TestSupport {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so it stops even when the launch or the printing
        // fails.
        try {
            HomeMenu_Activity home = launch().get();
            System.out.println("== Home screen, catalogue: " + WASession.allProducts.size() + " products, "
                    + WASession.allFilters.size() + " questions, " + WASession.allSolutions.size() + " solutions");
            print(home.getWindow().getDecorView().findViewById(android.R.id.content));
        } finally {
            stopServer();
        }
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with their children. Once the lines are
        // enabled, the hidden progress text does not print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // Only clickable TextViews, such as buttons, carry an [enabled] or [disabled] mark.
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\""
                    + (view.isClickable() ? (view.isEnabled() ? " [enabled]" : " [disabled]") : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
