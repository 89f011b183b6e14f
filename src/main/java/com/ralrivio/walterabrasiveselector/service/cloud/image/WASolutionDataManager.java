/*
 * Keeps local PNG copies of solution images, and of the product images inside each solution's
 * steps, all in the "solutions" folder of the app's files directory. getImages walks
 * WASession.allSolutions and then each step's stepProductArray. It schedules a download when the
 * owning solution's id is in newIds or the cached copy can't be opened. Solution downloads and
 * step product downloads share the solutionImagesToFetch and solutionImagesFetched counters. Each
 * download's callbacks end in one checkIfComplete call, which posts SOLUTIONS_GET_DATA_COMPLETE
 * once Fetched reaches ToFetch.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WASolution;
import com.ralrivio.walterabrasiveselector.model.WASolutionStep;
import com.ralrivio.walterabrasiveselector.model.WASolutionStepProduct;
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

public class WASolutionDataManager {

	private static final String CLASSTAG = WASolutionDataManager.class.getSimpleName();

	/**
	 * Holds solutionIDs. Listing one redownloads both the solution's image and every one of its
	 * step product images.
	 */
	public static ArrayList<String> newIds = new ArrayList<String>();
	
	public static Context context;
	
	private static boolean didPostImagesComplete;
	
	/**
	 * Resets the shared counters and the completion flag. If nothing needs fetching, ToFetch stays
	 * 0 and no download calls checkIfComplete, so this class posts no completion notice for that
	 * run.
	 */
	public static synchronized void getImages() {
		WASession waSession = WASession.getSharedInstance();
		waSession.solutionImagesToFetch = 0;
		waSession.solutionImagesFetched = 0;
		didPostImagesComplete = false;
		
		for ( WASolution solutionMIG : WASession.allSolutions ) {
			if (solutionMIG.imageURL != null) {
			                                    

				String encodedSolutionId = Uri.encode( solutionMIG.solutionID );

				// The outer try also catches a malformed URL from the catch branch. new URL runs
				// before the counter is raised, so that image is logged and not counted.
				try {
					try {
						if ( WASolutionDataManager.newIds.contains( solutionMIG.solutionID ) ) {
							Log.d("[" + CLASSTAG + "]", "Redownloading image for solution " + solutionMIG.solutionID);
							URL url = new URL( solutionMIG.imageURL );
							waSession.solutionImagesToFetch++;
							WASolutionDataManager.getImageFile( url, solutionMIG.solutionID, "solutions" );
						} else {
							// Opens the file named by the URL-encoded solutionID. If it is missing
							// or unreadable, the IOException sends control to the catch, which
							// schedules the download.
							File imageFile = new File(WASession.context.getFilesDir() + "/solutions", encodedSolutionId);
							FileInputStream fis = new FileInputStream(imageFile);
							fis.close();
						}
					} catch (IOException e) {
						URL url = new URL( solutionMIG.imageURL );
						waSession.solutionImagesToFetch++;
						WASolutionDataManager.getImageFile( url, solutionMIG.solutionID, "solutions" );
					}
				} catch (MalformedURLException e) {
					AMLog.error( AMLog.CATEGORY_NONE, "Error : " + e, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
				}
			} else {
				// A solution without an imageURL is only logged; the step loop below still runs
				// for it.
				AMLog.error( AMLog.CATEGORY_NONE, "Error : Missing WASolution image for solution " + solutionMIG.name, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
			}
			
            // Get step products for this solution
            for ( WASolutionStep stepMIG : solutionMIG.stepArray ) {
				// Step product images share the solutions folder and the counters with solution
				// images, and are saved under their productNumber.
				for ( WASolutionStepProduct prodMIG : stepMIG.stepProductArray ) {
					if (prodMIG.imageURL != null) {
	                                                
		                     
        				String encodedProductId = Uri.encode( prodMIG.productNumber );
        	
        				try {
        	                try {
        	                	// The redownload test checks the parent solution's id, not
        	                	// productNumber, so a listed solution refreshes all of its step
        	                	// product images.
        	                	if (WASolutionDataManager.newIds.contains( solutionMIG.solutionID )) {
        	                		Log.d("[" + CLASSTAG + "]", "Redownloading image for solution product step " + solutionMIG.solutionID);
        	                		URL url = new URL( prodMIG.imageURL );
        	                		waSession.solutionImagesToFetch++;
        	                		// Two step products with the same productNumber are both
        	                		// counted and both downloaded into the same file. Each
        	                		// callback still counts once, so the totals still match.
        	                		WASolutionDataManager.getImageFile( url, prodMIG.productNumber, "solutions" );
        	                	} else {
        	                		File imageFile = new File(WASession.context.getFilesDir() + "/solutions", encodedProductId);
        	                		FileInputStream fis = new FileInputStream( imageFile );
        	                		fis.close();
        	                	}
        	                } catch (IOException e) {
        	                	URL url = new URL( prodMIG.imageURL );
        	                	waSession.solutionImagesToFetch++;
        	                	WASolutionDataManager.getImageFile( url, prodMIG.productNumber, "solutions" );
        	                }
        				} catch (MalformedURLException e) {
        					AMLog.error( AMLog.CATEGORY_NONE, "Error : " + e, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
        				}
                    } else {
                    	AMLog.error( AMLog.CATEGORY_NONE, "Error : Missing WASolutionStepProduct image for step product" + prodMIG.productNumber, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
                    }
                }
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
                        // The canonical path must sit inside the solutions folder. "../x" resolves
                        // to filesDir/x and is rejected, and the trailing separator also rejects a
                        // sibling folder such as "solutionsX". The thrown IOException is logged
                        // and still counted in finally.
                        if ( !outputFile.getCanonicalPath().startsWith( directory.getCanonicalPath() + File.separator ) ) {
                        	throw new IOException( "Invalid image file name " + fileName );
                        }

                        if ( !directory.exists() ) {
                        	directory.mkdirs();
                        }

                        if ( !outputFile.exists() ) {
                        	outputFile.createNewFile();
                        }

                        // FileOutputStream truncates an existing file, so a redownload overwrites
                        // the old image.
                        FileOutputStream fOutStream = new FileOutputStream( outputFile );

						imageMIG.compress( Bitmap.CompressFormat.PNG, 100, fOutStream );
						fOutStream.close();

					} catch (IOException e) {
						AMLog.error( AMLog.CATEGORY_NONE, "Error : " + e, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
					} finally {
	                    // One checkIfComplete call per finished download, whatever happens while
	                    // saving.
	                    checkIfComplete();
					}
				} else {
	                // A null bitmap means the bytes did not decode. Counting it still lets Fetched
	                // reach ToFetch.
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
		// Example: a solution with its own image and two step product images, none cached, gives
		// ToFetch 3. The third callback raises Fetched to 3 and posts SOLUTIONS_GET_DATA_COMPLETE
		// once.
		waSession.solutionImagesFetched++;
		
		AMLog.info("[" + CLASSTAG + "]", "Solutions Image Fetched " + waSession.solutionImagesFetched + "/" + waSession.solutionImagesToFetch);
		// The >= comparison allows completion even if Fetched passes ToFetch. This method and
		// getImages share one lock, so no fetch is counted before the loop has counted them all.
		if ( waSession.solutionImagesFetched >= waSession.solutionImagesToFetch ) {
			// getImages resets the flag, so SOLUTIONS_GET_DATA_COMPLETE is posted once per update.
			if (!didPostImagesComplete) {
				AMLog.info( CLASSTAG, "Solutions Images Retrieval complete" );
				AMNotificationCenter.postNotification( "com.ralrivio.SOLUTIONS_GET_DATA_COMPLETE", null, null );
				didPostImagesComplete = true;
        	}
        }
	}
}
