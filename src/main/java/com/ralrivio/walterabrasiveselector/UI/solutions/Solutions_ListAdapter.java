/*
 * Turns the flat item list into list rows, inflating a fresh layout for each position and filling
 * it according to the item's kind. Header rows read shared static state:
 * WAQuery.possibleSolutions, WAQuery.selectedFilters, and Solutions_Activity's solutions and
 * current index. That state must be set before the list draws. Step rows show a title, an optional
 * description and, when a video id exists and the network is online, an embedded YouTube player
 * sized to the screen width. Product rows show an image or placeholder, a name, a number and a
 * detail text built from the description and RPM.
 */
package com.ralrivio.walterabrasiveselector.UI.solutions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.application.WAUtils;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.model.WASolution;
import com.ralrivio.walterabrasiveselector.model.WASolutionStep;
import com.ralrivio.walterabrasiveselector.model.WASolutionStepProduct;

import java.util.ArrayList;

public class Solutions_ListAdapter extends ArrayAdapter<Solutions_ArrayItem>
{
    /**
     * Each adapter keeps its own list and context, which go with its screen.
     */
    private ArrayList< Solutions_ArrayItem > items;
    private Context context;
    private LayoutInflater inflater;


    /**
     * Keeps the caller's list itself, not a copy; the activity clears and refills that list and
     * then builds a new adapter. The context is cast to Activity in initVideo, so it must be one.
     */
    public Solutions_ListAdapter( Context aContext, ArrayList< Solutions_ArrayItem > objects ) {
        super( aContext, R.layout.tablecell_basic, objects );
        items = objects;
		context = aContext;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * Overridden methods
	 */

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return; the three kinds map to 0, 1 and 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The returned value must stay below getViewTypeCount, so adding a fourth kind also needs
		// a higher count.
		return items.get(position).type.getValue(); // Our type is actually set by its value, being that its ints
	}

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Solutions_ArrayItem getItem(int i) {
        return items.get( i );
    }

    /**
     * Ids are positions, so they stay stable only while the list is not changed under this
     * adapter; the activity sets a new adapter each time it rebuilds the list.
     */
    @Override
    public long getItemId(int i) { return i; }
	@Override
	public final boolean hasStableIds() { return true; }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

		// convertView is not used; each call inflates a new row, so visibility or colour set on
		// one row never carries over to another.
		View v = null;
		Solutions_ArrayItem.EItemType type = items.get(i).type;

		// Solution header
		if (type == Solutions_ArrayItem.EItemType.Solution_Header) {
			v = inflater.inflate(R.layout.tablecell_solution_header_multi, null);
			ImageView titleImage = v.findViewById(R.id.tc_recommendedsolution_Image);
			TextView titleTextView = v.findViewById(R.id.tc_recommendedsolution_Title);
			TextView subTitleTextView = v.findViewById(R.id.tc_recommendedsolution_Subtitle);

			// Show the solution

			WASolution solObj = (WASolution) items.get(i).object;

			// Image
			if (solObj.getImage() == null) {
				titleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.object_placeholder));
			} else {
				titleImage.setImageBitmap(solObj.getImage());
			}

			// The escaped name shows only when the solution's ID is not found in
			// WAQuery.possibleSolutions; otherwise the loop below overwrites it.
			titleTextView.setText(Html.escapeHtml(solObj.name) );

			// Title
			int indexSol = 1;
			String solS = context.getString(R.string.solution);
			// indexSol counts from 1 across the whole list without stopping early. A solution
			// third in the list gets the solution string followed by 3. With duplicate IDs, the
			// last match wins.
			for (WASolution s : WAQuery.possibleSolutions) {
				if (solObj.solutionID.equals(s.solutionID)) {
					titleTextView.setText(solS + " " + indexSol);
				}
				indexSol++;
			}

			// Description
			subTitleTextView.setText(solObj.solutionDescription);


			// Breadcrumb, Dots, Buttons
			setupBreadcrumb(v);
			// The activity's index is zero-based while the dots expect a 1-based position, hence
			// the +1.
			setupProgressDots(Solutions_Activity.currentSolutionIndex + 1, Solutions_Activity.solutions.size(), v);
			setupButtonsVisibility(v);

			ImageButton btnLeft = v.findViewById(R.id.tc_recommendedsolution_BtnLeft);
			ImageButton btnRight = v.findViewById(R.id.tc_recommendedsolution_BtnRight);

			// This runs after setupButtonsVisibility and overrides its GONE with INVISIBLE, so with
			// a single solution the arrows still take up space.
			if (WAQuery.possibleSolutions.size() > 1) {
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.VISIBLE);
			} else {
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			}
		}

		// Solution step
		if (type == Solutions_ArrayItem.EItemType.Solution_Step) {
			v = inflater.inflate(R.layout.tablecell_solution_step, null);

			WASolutionStep solutionStep = (WASolutionStep) items.get(i).object;
			TextView stepTitle = v.findViewById(R.id.tc_solution_step_title);
			// The title uses the step's own position field, not the row's position in the list.
			stepTitle.setText(context.getResources().getString(R.string.solutions_step) + " " + solutionStep.position);

			// Step description
			TextView stepDescription = v.findViewById(R.id.tc_solution_step_description);
			// An empty description is removed with GONE, so it leaves no blank gap in the row.
			if (solutionStep.stepDescription == null || solutionStep.stepDescription.length() <= 0) {
				stepDescription.setVisibility(View.GONE);
			} else {
				stepDescription.setVisibility(View.VISIBLE);
				stepDescription.setText(solutionStep.stepDescription);
			}

			// Youtube video
			WebView webView = v.findViewById(R.id.webView);
			ImageButton vfullscreenBtn = v.findViewById(R.id.video_fullscreen);
			// The player shows only with a non-empty id and while WAUtils reports the network
			// online; otherwise both the WebView and its fullscreen button are removed.
			if (solutionStep.youtubeId == null ||
					solutionStep.youtubeId.length() == 0 ||
					!WAUtils.isNetworkOnline()) {
				webView.setVisibility(View.GONE);
				vfullscreenBtn.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.VISIBLE);
				vfullscreenBtn.setVisibility(View.VISIBLE);
				initVideo(webView,vfullscreenBtn,solutionStep.youtubeId);
			}
		}

		if (type == Solutions_ArrayItem.EItemType.Solution_Product) {
			v = inflater.inflate(R.layout.tablecell_solution_stepproduct, null);

			ImageView productImage = v.findViewById(R.id.tc_solution_stepproduct_image );
			TextView productName = v.findViewById(R.id.tc_solution_stepproduct_name);
			TextView productNumber = v.findViewById(R.id.tc_solution_stepproduct_number);
			TextView productDescription = v.findViewById(R.id.tc_solution_stepproduct_description);


			WASolutionStepProduct stepProduct = (WASolutionStepProduct) items.get(i).object;

			// Image
			if (stepProduct.getImage() == null) {
				productImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.object_placeholder));
			} else {
				productImage.setImageBitmap(stepProduct.getImage());
			}

			// The trade name is parsed as HTML, so tags and entities in it are rendered, unlike
			// the header name, which is escaped.
			productName.setText(Html.fromHtml(stepProduct.tradeName));
			productDescription.setText(getDetailText(stepProduct));
			productNumber.setText(stepProduct.productNumber);
		}

        return v;
    }

	@SuppressLint("SetJavaScriptEnabled")
	public void initVideo(final WebView webView, final ImageButton vfullscreenBtn , final String youTubeId){
		// An Activity is needed both for the display size and to start the YouTube intent; a
		// context of any other kind fails this cast with a ClassCastException.
		final Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int margins = 0;
		// margins is zero, so the player spans the full display width.
		int widthFinal = width - margins;
		//height is always 9/16 of width for 16:9 video ratio
		int heightFinal = (widthFinal*9)/16;
		Log.d("SIZE", "Width : " + width + " Height : " + size.y);
		// Height follows width at 16:9 with integer division: a display 1080 pixels wide gives
		// 1080 × 9 / 16 = 607 pixels high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthFinal, heightFinal);
		params.setMargins(0, 0, 0, 0);
		// A plain WebViewClient makes navigation load inside this WebView instead of being handed
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setLayoutParams(params);
		WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// The embedded player page needs JavaScript to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setBackgroundColor(Color.BLACK);
		// The URL asks for autoplay with controls hidden, and passes the same id as playlist next
		// to loop=1 so the single video repeats.
		webView.loadUrl("http://www.youtube.com/embed/" + youTubeId + "?version=3&rel=0&autohide=1&showinfo=0&controls=0&autoplay=1&loop=1&playlist="+youTubeId);
		vfullscreenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The inline player is emptied and stopped before the YouTube app takes over, so
				// it does not keep playing behind the fullscreen video.
				webView.loadUrl("");
				webView.stopLoading();
				// The vnd.youtube scheme passes the id to an app that handles it; the extras ask
				// that app for fullscreen playback.
				final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youTubeId));
				i.putExtra("force_fullscreen", true);
				i.putExtra("VIDEO_ID", youTubeId);
				activity.startActivity(i);
			}
		});
	}

	/**
	 * Utilities for the step product
	 */

	private Spanned getDetailText( WASolutionStepProduct stepProduct ) {
		// Joins the description and the RPM with a line break; when both are empty, the result is
		// empty text.
		String detailString = "";
		// Counts the parts already added, so the separator goes in only when a description comes
		// before the RPM.
		int detailCount = 0;
		if (stepProduct.stepProductDescription != null && stepProduct.stepProductDescription.length() > 0 )
		{
			detailCount++;
			detailString += stepProduct.stepProductDescription;
		}
		if (stepProduct.optimumRPM != null && stepProduct.optimumRPM.length() > 0 )
		{
			if ( detailCount > 0)
				detailString += "<br>";
			// Example: description "Fine" and RPM "8000" give "Fine<br>RPM : 8000"; RPM alone
			// gives "RPM : 8000" with no leading break.
			detailString += "RPM : " + stepProduct.optimumRPM;
		}

		// The text goes through Html.fromHtml, so the line break is written as <br>.
		return Html.fromHtml(detailString);
	}

	/**
	 * Utility methods
	 */

    public void setupProgressDots( Integer currentIndex, Integer totalItems, View view )
    {
        // Handles at most seven dots, a_progress_dot1 to a_progress_dot7, looked up by name. With
        // currentIndex 2 and totalItems 4, dots 1–2 are primary, dots 3–4 dark grey and dots 5–7
        // removed.
        for ( int i = 1; i <= 7; i++ )
        {
            String searchCrit = "a_progress_dot"+i;

            ImageView dot = view.findViewById(context.getResources().getIdentifier(searchCrit, "id", context.getPackageName()));

            // Mutated first, so the colour change does not reach the other dots that share the
            // drawable's state.
            GradientDrawable bgShape = (GradientDrawable)dot.getDrawable().mutate();
            if ( i > currentIndex ) {
                bgShape.setColor( context.getResources().getColor(R.color.dark_grey) );
            } else {
                bgShape.setColor( context.getResources().getColor(R.color.primary) );
            }

            // Dots hidden here are never made visible again, which works because each header row
            // is freshly inflated.
            if ( i > totalItems )
                dot.setVisibility(View.GONE);
        }
    }

	// Setup the breadcrumb
	public void setupBreadcrumb( View v )
	{
		TextView breadcrumb = v.findViewById( R.id.tc_recommendedsolution_breadcrumb );
		String tmpStr = "";
		// filterCounter puts " > " only between names: filters A, B, C give "A > B > C", one
		// filter gives just its name, and no filters give empty text.
		int filterCounter = 0;

		for ( WAFilter filter : WAQuery.selectedFilters )
		{
			if ( filterCounter > 0 )
				tmpStr += " > ";

			filterCounter++;
			tmpStr += filter.name;
		}

		breadcrumb.setText(tmpStr);
	}

	// Setups the visibility of the left and right buttons : never show the ones that don't matter.
	public void setupButtonsVisibility( View v )
	{
		ImageButton btnLeft = v.findViewById( R.id.tc_recommendedsolution_BtnLeft );
		ImageButton btnRight = v.findViewById( R.id.tc_recommendedsolution_BtnRight );

		// With one solution the arrows get GONE here, but getView checks the same count right
		// after this call and sets its own visibility on the same buttons.
		if ( WAQuery.possibleSolutions.size() > 1 ) {
			btnLeft.setVisibility( View.VISIBLE );
			btnRight.setVisibility( View.VISIBLE );
		}
		else {
			btnLeft.setVisibility( View.GONE );
			btnRight.setVisibility( View.GONE );
		}

	}

}
