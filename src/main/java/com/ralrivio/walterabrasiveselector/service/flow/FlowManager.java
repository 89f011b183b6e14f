/*
 * Static navigation helper. Each start method launches a screen or an external app from the
 * caller's activity, then applies one of the transition animation pairs. Data reaches the next
 * screen either through static session fields, as with the selected product, or through intent
 * extras, as with the filter list and the web view URL. The mail helpers build ACTION_SEND
 * choosers, and startSaveProducts assembles its body from the shared query state. init must run
 * first, since the PDF, mail, terms, safety and one-argument product methods read the static
 * context.
 */
package com.ralrivio.walterabrasiveselector.service.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.UI.other.Contact_Activity;
import com.ralrivio.walterabrasiveselector.UI.other.HomeMenu_Activity;
import com.ralrivio.walterabrasiveselector.UI.other.WebView_Activity;
import com.ralrivio.walterabrasiveselector.UI.product.Products_Activity;
import com.ralrivio.walterabrasiveselector.UI.product.SingleProduct_Activity;
import com.ralrivio.walterabrasiveselector.UI.query.Query_Activity;
import com.ralrivio.walterabrasiveselector.UI.solutions.Solutions_Activity;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAProductPackaging;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.datastore.WAStringDataManager;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FlowManager 
{
	private static final String CLASSTAG = FlowManager.class.getSimpleName();
	
	/**
	 * Null until init is called. It supplies the package manager and string resources, while
	 * launches go through the caller's activity.
	 */
	private static Context context;
	public static enum ETransitionType
	{
		Down,
		Up,
		Left,
		Right,
		Zoom		
	}

	public static void init(Context c)
	{
		context = c;
	}
	
	/**
	 * overridePendingTransition only affects a launch when called right after startActivity, which
	 * is why every caller invokes it last. A null or unmatched value leaves the system default
	 * animation.
	 */
	public static void setActivityTransition(Activity activity, ETransitionType transition)
	{
		if(transition == ETransitionType.Down)
		{
			activity.overridePendingTransition(R.anim.push_down_in,
			        R.anim.push_down_out);
		}
		else if(transition == ETransitionType.Up)
		{
			activity.overridePendingTransition(R.anim.push_up_in,
			        R.anim.push_up_out);
		}
		else if(transition == ETransitionType.Left)
		{
			activity.overridePendingTransition(R.anim.push_left_in,
			        R.anim.push_left_out);
		}
		else if(transition == ETransitionType.Right)
		{
			activity.overridePendingTransition(R.anim.push_right_in,
			        R.anim.push_right_out);
		}
		else if(transition == ETransitionType.Zoom)
		{
			activity.overridePendingTransition(R.anim.fadein_slow,
			        R.anim.zoom_in);
		}
	}
	
	public static void startGoHome(Activity activity, ETransitionType transition)
	 {		
		AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());
		
		Intent intent = new Intent(activity, HomeMenu_Activity.class);
		
		// If the home screen is already in the task, the activities above it are finished and it
		// is brought forward instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activity.startActivity(intent);
		
		FlowManager.setActivityTransition(activity, transition);
	 }
	
	public static void startVideo(Activity activity, ETransitionType transition, String videoUrl)
	{
		Log.e("CurrentMethod", new Exception().getStackTrace()[0].getMethodName());
		
		// A null id opens the channel page. Otherwise the id is appended, so "abc" gives
		// ...watch?v=abc.
		String itemLink = videoUrl == null ? "http://www.youtube.com/user/TheWalterNetwork" : 
			"http://www.youtube.com/watch?v=" + videoUrl;
		
		// The system picks whichever app handles the http URL.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(itemLink)));		
		
		FlowManager.setActivityTransition(activity, transition);
	}
	
	public static void startContact(Activity activity, ETransitionType transition)
	{
		Log.e("CurrentMethod", new Exception().getStackTrace()[0].getMethodName());
		
		activity.startActivity(new Intent(activity, Contact_Activity.class));
		
		FlowManager.setActivityTransition(activity, transition);		
	}
	
	public static void startSingleProduct(Activity activity, ETransitionType transition, WAProduct selectedProduct)
	{
		AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());
		
		// Set before the launch so the product is already in place when the new screen starts.
		WASession.selectedProduct = selectedProduct;
		
		activity.startActivity(new Intent(activity, SingleProduct_Activity.class));
		
		FlowManager.setActivityTransition(activity, transition);
	}
	
	public static void startRecommendedProducts(Activity activity, ETransitionType transition)
	{
		AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());
		
		activity.startActivity(new Intent(activity, Products_Activity.class));
		
		FlowManager.setActivityTransition(activity, transition);
	}
	
	public static void startRecommendedSolutions(Activity activity, ETransitionType transition)
	{
		AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());
		
		activity.startActivity(new Intent(activity, Solutions_Activity.class));
		
		FlowManager.setActivityTransition(activity, transition);
	}
	
	public static void startQueryStep(Activity activity, ETransitionType transition, ArrayList<WAFilter> applyFilters)
	{
		AMLog.flow(CLASSTAG, new Exception().getStackTrace()[0].getMethodName());
		
		Intent intent = new Intent(activity, Query_Activity.class);		
			
		// An ArrayList binds to the Serializable overload of putExtra, so the filters travel
		// serialized under this key, which the receiving screen must read unchanged.
		intent.putExtra("com.ralrivio.INTENT_FILTERS_OBJECT", applyFilters);
		
		activity.startActivity(intent);
		
		FlowManager.setActivityTransition(activity, transition);
	}
	
	public static void startPDF(Activity activity, ETransitionType transition, String pdfPath)
	{		
		Intent webIntent = null;
	    // This intent is used only to ask whether any installed activity handles application/pdf.
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfPath));
	    intent.setType("application/pdf");
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	        
	    // At least one viewer exists, so the path itself is parsed as an intent URI and opened
	    // with SINGLE_TOP.
	    if (list.size() > 0) {
	        try {
	        	webIntent = Intent.parseUri(pdfPath, Intent.URI_INTENT_SCHEME);
	            webIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        } 
	        catch (URISyntaxException e) {
	            Log.e("PDF Link Tag", e.getMessage());
	        }
	        activity.startActivity(webIntent);
	        FlowManager.setActivityTransition(activity, transition);
	    } 
	    else
	    {
	        // No PDF viewer installed: show the document through the online viewer
	        String url = "";
	        
			try {
				url = "http://docs.google.com/viewer?url=" + URLEncoder.encode(pdfPath, "UTF-8") + "&embedded=true";
			} catch (Exception e) {
				e.printStackTrace();
			}

	        // Shown inside the app's own web view screen, which takes the address from the "url"
	        // extra.
	        webIntent = new Intent(activity, WebView_Activity.class);
	        webIntent.putExtra("url", url);
	        
	        activity.startActivity(webIntent);
	        FlowManager.setActivityTransition(activity, transition);
	    }				
	}
	
	public static void startMoreInfo(Activity activity, ETransitionType transition)
	{		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that accept mail. The transition runs
		// only if the chooser starts; otherwise a short toast is shown.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				context.getString(R.string.cf_emailaddress)});
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.cf_email_subject));

		try
		{
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			FlowManager.setActivityTransition(activity, transition);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(activity, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}	
	
	public static void startSaveSolution(Activity activity, ETransitionType transition, String emailBody)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");		
		// No recipient is set, so the user enters one. The body comes ready-made from the caller.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.cf_email_saveproduct));
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		
		try
		{
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			FlowManager.setActivityTransition(activity, transition);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(activity, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void startSaveProducts(Activity activity, ETransitionType transition, WAProduct onlySelectedProduct)
	{		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.cf_email_saveproduct));
		
		String emailBody = "";
		
		// The summary opens with the application label for the product line currently held in
		// WAQuery.
		emailBody += context.getString(R.string.psave_application) + " : " + WAStringDataManager.stringForProductLine(WAQuery.productLine) + "\n";
		
		// Step ids for a product line are contiguous, so the count is last minus first plus one;
		// for example first 4 and last 8 give 5 steps read, ids 4 to 8.
		int numStepsToRead = WAQuery.lastStepForProductLine[WAQuery.productLine.getValue()].getValue() - WAQuery.firstStepForProductLine[WAQuery.productLine.getValue()].getValue() + 1;
		int firstStepForCurrentLine = WAQuery.firstStepForProductLine[WAQuery.productLine.getValue()].getValue();
		
		for (int i = 0; i < numStepsToRead; i++)
		{
			// Step i maps to step id first+i through typeMap and is paired with the i-th selected
			// filter. selectedFilters must therefore be ordered by step and hold at least
			// numStepsToRead entries.
			emailBody += WAStringDataManager.stringForQuestionStep(WAQuery.EQuestionStep.typeMap.get(firstStepForCurrentLine + i)) + " : " + WAQuery.selectedFilters.get(i).name + "\n";
		}
		
		emailBody += "\n";
		
		// Counts of 0 or 1 use the singular string; only 2 or more use the plural.
		if (WAQuery.possibleProducts.size() > 1)
		{
			emailBody += WAQuery.possibleProducts.size() + " " + context.getString(R.string.psave_match) + "\n\n";
		}
		else
		{
			emailBody += WAQuery.possibleProducts.size() + " " + context.getString(R.string.psave_match_single) + "\n\n";
		}
		
		// Null means every possible product is listed with its description, packagings and a
		// separator line; otherwise only the given product is written.
		if (onlySelectedProduct==null)
		{
			for (WAProduct product : WAQuery.possibleProducts)
			{
				emailBody += product.name + "\n" + product.longDesc + "\n\n";
				
				for (WAProductPackaging pack : product.validPackagings)
				{
					// Packaging strings are appended as-is, with no separator added here.
					emailBody += pack.packagingString;
				}
				
				emailBody += "--------------------------------\n\n";
			}
			
			emailBody += "\n";
		}
		else
		{
			emailBody += onlySelectedProduct.name + "\n" + onlySelectedProduct.longDesc + "\n";
			
			for (WAProductPackaging pack : onlySelectedProduct.validPackagings)
			{
				emailBody += pack.packagingString;
			}
			
			emailBody += "\n\n";
		}
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
		
		try
		{
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			FlowManager.setActivityTransition(activity, transition);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(activity, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Plain dialog with no transition. The back key or the Ok button dismisses it.
	 */
	public static void startTerms(Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setMessage(context.getResources().getString(R.string.terms_of_use_text));
		builder.setCancelable(true);
		builder.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void startSafety(Activity activity, ETransitionType transition)
	{
		// getLaunchIntentForPackage returns null when the package is not installed, which selects
		// the store fallback. Both paths add NEW_TASK so the external app runs in its own task.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("org.openteam.walterapp");
		
		if(launchIntent != null)
		{
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(launchIntent);
		}
		else
		{// Walter Safety app not installed, send to play store
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.walter.waltersafety&hl=en"));
			activity.startActivity(intent);
		}
	}
	
	/**
	 * This overload always shows the first product in WASession.allProducts, so it throws
	 * IndexOutOfBoundsException when that list is empty. It applies a fixed left push animation
	 * instead of an ETransitionType.
	 */
	public static void startSingleProduct(Activity activity)
	{
		WASession.selectedProduct = WASession.allProducts.get(0);
		
		Intent intent = new Intent(context, SingleProduct_Activity.class);
		
		activity.startActivity(intent);
		
		activity.overridePendingTransition(R.anim.push_left_in,
		        R.anim.push_left_out);
	}
}
