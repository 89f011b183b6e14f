/*
 * Keeps a local PNG copy of each product image from WASession.allProducts in the "products" folder
 * of the app's files directory. getImages starts a download for every product whose productID is
 * in newIds or whose cached copy can't be opened, and counts each one in productImagesToFetch. A
 * product without an imageURL is logged as an error and skipped. Each download's callbacks end in
 * one checkIfComplete call, which posts DID_GET_IMAGE_FILE, raises productImagesFetched, logs
 * progress, and posts PRODUCTS_GET_DATA_COMPLETE once the count is reached.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.broadcast.AMNotificationCenter;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WAProductDataManager {

	private static final String CLASSTAG = WAProductDataManager.class.getSimpleName();

	public static ArrayList<String> newIds = new ArrayList<String>();
	
	public static Context context;
	
	private static boolean didPostImagesComplete;

	/**
	 * Resets both counters and the completion flag before counting. If no product needs fetching,
	 * ToFetch stays 0 and no download reaches checkIfComplete, so this class posts no completion
	 * notice for that run.
	 */
	public static synchronized void getImages() {
		WASession waSession = WASession.getSharedInstance();
		waSession.productImagesToFetch = 0;
		waSession.productImagesFetched = 0;
		didPostImagesComplete = false;
		
		for ( WAProduct prodMIG : WASession.allProducts ) {
			if (prodMIG.imageURL != null) {
	             
	             
				String encodedProductId = Uri.encode(prodMIG.productID);
	
				// The inner try turns an unreadable cache into a download. The outer try catches a
				// malformed URL from either branch before the counter is raised, so that product
				// is logged and left uncounted.
				try {
	                try {
	                	if (WAProductDataManager.newIds.contains(prodMIG.productID)) {
	                		Log.d("[" + CLASSTAG + "]", "Redownloading image for product " + prodMIG.productID);
	                		URL url = new URL(prodMIG.imageURL);
	                		waSession.productImagesToFetch++;
	                		WAProductDataManager.getImageFile( url, prodMIG.productID, "products" );
	                	} else {
	                		// The cache is looked up by the URL-encoded productID. A missing file
	                		// throws FileNotFoundException, which is an IOException, and control
	                		// passes to the download in the catch below.
	                		File imageFile = new File(WASession.context.getFilesDir() + "/products", encodedProductId);
	                		FileInputStream fis = new FileInputStream(imageFile);
	                		fis.close();
	                	}
	                } catch (IOException e) {
	                	URL url = new URL(prodMIG.imageURL);
	                	waSession.productImagesToFetch++;
	                	WAProductDataManager.getImageFile( url, prodMIG.productID, "products" );
	                }
				} catch (MalformedURLException e) {
					AMLog.error( AMLog.CATEGORY_NONE, "Error : " + e, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
				}
			} else {
				// A product with no imageURL adds nothing to either counter.
				AMLog.error( AMLog.CATEGORY_NONE, "Error : Missing WAProduct image for product name " + prodMIG.name, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
			}
		}
	}
	
	private static void getImageFile( URL urlMIG, final String fileName, final String type ) {
		
		GetImageFromURL.getImage( urlMIG, new GetImageFromURL.ImageHandler() {
			@Override
			public void didStart() {}
			@Override
			public void didFailWithErrorCode( HttpError.EErrorCode errorCodeMIG, String errorMessageMIG ) {
				AMLog.info("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName() + " ERROR : " + errorCodeMIG.name() + " MESSAGE " + errorMessageMIG );
				checkIfComplete();
			}
			@Override
			public void didFinish( Bitmap imageMIG ) {
				if (imageMIG != null) {
					try {

                        // create a File object for the parent directory
                        File directory = new File(WASession.context.getFilesDir() + "/" + type);

                        // create a File object for the output file
                        File outputFile = new File(directory, fileName);
                        // Rejects a productID whose canonical path leaves the products folder; for
                        // example, "../x" resolves to filesDir/x. The thrown IOException is
                        // logged, and the finally block still counts the fetch.
                        if ( !outputFile.getCanonicalPath().startsWith( directory.getCanonicalPath() + File.separator ) ) {
                        	throw new IOException( "Invalid image file name " + fileName );
                        }

                        if ( !directory.exists()) {
                        	directory.mkdirs();
                        }

                        if ( !outputFile.exists()) {
                        	outputFile.createNewFile();
                        }

                        // FileOutputStream truncates an existing file, so a downloaded image
                        // replaces the old copy.
                        FileOutputStream fOutStream = new FileOutputStream( outputFile );

						imageMIG.compress( Bitmap.CompressFormat.PNG, 100, fOutStream );
						fOutStream.close();

					} catch (IOException e) {
						AMLog.error( AMLog.CATEGORY_NONE, "Error : " + e, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
					} finally {
	                    // Every path out of didFinish and didFailWithErrorCode calls
	                    // checkIfComplete once, which keeps Fetched in step with ToFetch.
	                    checkIfComplete();
					}
				} else {
	                checkIfComplete();
				}
			}
			@Override
			public void didCancel() {}
		});
	}
	
	private static synchronized void checkIfComplete() {
    	AMNotificationCenter.postNotification( "com.ralrivio.DID_GET_IMAGE_FILE", null, null );
    	
    	WASession waSession = WASession.getSharedInstance();
		// Example: with ToFetch 2, the second callback raises Fetched to 2, the check passes, and
		// PRODUCTS_GET_DATA_COMPLETE is posted. Any later callback finds the flag set and posts
		// nothing more.
		waSession.productImagesFetched++;
		
		AMLog.info("[" + CLASSTAG + "]", "Product Image Fetched " + waSession.productImagesFetched + "/" + waSession.productImagesToFetch);
		// The >= comparison allows completion even if Fetched passes ToFetch. This method and
		// getImages share one lock, so no fetch is counted before the loop has counted them all.
		if ( waSession.productImagesFetched >= waSession.productImagesToFetch ) {
			// getImages resets the flag, so PRODUCTS_GET_DATA_COMPLETE is posted once per update.
			if (!didPostImagesComplete) {
				AMLog.info( CLASSTAG, "Product Images Retrieval complete" );
				AMNotificationCenter.postNotification( "com.ralrivio.PRODUCTS_GET_DATA_COMPLETE", null, null );
				didPostImagesComplete = true;
        	}
        }
	}
}
