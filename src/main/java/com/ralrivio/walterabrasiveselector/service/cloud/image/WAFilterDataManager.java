/*
 * Keeps a local PNG copy of each filter image from WASession.allFilters in the "filters" folder of
 * the app's files directory. getImages starts a download for each filter whose itemGUID is in
 * newIds or whose cached copy can't be opened, and counts it in filterImagesToFetch. Each
 * download's callbacks save the bitmap and end in one checkIfComplete call. checkIfComplete raises
 * filterImagesFetched and posts FILTERS_GET_DATA_COMPLETE when the two counts meet.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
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

public class WAFilterDataManager {

	private static final String CLASSTAG = WAFilterDataManager.class.getSimpleName();

	/**
	 * An itemGUID listed here is downloaded again even when its cached file already opens.
	 */
	public static ArrayList<String> newIds = new ArrayList<String>();
	
	public static Context context;
	
	private static boolean didPostImagesComplete;
	
	/**
	 * Resets both session counters, then counts one pending fetch per download started. If nothing
	 * needs fetching, checkIfComplete is never called, so CloudService posts the completion
	 * notification.
	 */
	public static synchronized void getImages() {
		WASession waSession = WASession.getSharedInstance();
		waSession.filterImagesToFetch = 0;
		waSession.filterImagesFetched = 0;
		didPostImagesComplete = false;
		
		for ( ArrayList<WAFilter> filterListMIGArray : WASession.allFilters.values()) {
			for ( WAFilter filterMIG : filterListMIGArray ) {
				if (filterMIG.imageURL != null) {
					                                    

					String encodedFilterId = Uri.encode(filterMIG.itemGUID);

					// The outer try also covers the new URL call inside the inner catch. A
					// malformed URL throws before the counter is raised, so that filter is logged
					// and never counted.
					try {
		                try {
		                	if ( WAFilterDataManager.newIds.contains( filterMIG.itemGUID ) ) {
		                		Log.d("[" + CLASSTAG + "]", "Redownloading image for filter " + filterMIG.itemGUID);
		                		URL url = new URL(filterMIG.imageURL);
		                		waSession.filterImagesToFetch++;
								WAFilterDataManager.getImageFile( url, filterMIG.itemGUID, "filters" );
		                	} else {
		                		// Opening and closing the file only tests that the cached copy,
		                		// named by the URL-encoded id, exists and is readable. If it is
		                		// not, the IOException lands in the catch below, which schedules
		                		// the download.
		                		File imageFile = new File(WASession.context.getFilesDir() + "/filters", encodedFilterId);
		
								FileInputStream fis = new FileInputStream( imageFile );
								fis.close();
		                	}
		                } catch (IOException e) {
		                	URL url = new URL(filterMIG.imageURL);
		                	waSession.filterImagesToFetch++;
		                	WAFilterDataManager.getImageFile( url, filterMIG.itemGUID, "filters" );
		                }
					} catch (MalformedURLException e) {
						AMLog.error( AMLog.CATEGORY_NONE, "Error : " + e, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
					}
				}
			}
		}
	}
	
	private static void getImageFile( URL urlMIG, final String fileName, final String type ) {
		
		GetImageFromURL.getImage(urlMIG, new GetImageFromURL.ImageHandler() {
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
                        // The trailing separator stops a sibling folder such as "filtersX" from
                        // passing the prefix test. An id like "../x" resolves to filesDir/x and
                        // fails the test. The IOException is thrown into the catch, so nothing is
                        // written, but the fetch is still counted.
                        if ( !outputFile.getCanonicalPath().startsWith( directory.getCanonicalPath() + File.separator ) ) {
                        	throw new IOException( "Invalid image file name " + fileName );
                        }

                        if ( !directory.exists() ) {
                        	// If mkdirs fails, the FileOutputStream constructor throws
                        	// IOException, which is logged and counted like any other save
                        	// failure.
                        	directory.mkdirs();
                        }

                        if ( !outputFile.exists() ) {
                        	outputFile.createNewFile();
                        }

                        FileOutputStream fOutStream = new FileOutputStream( outputFile );

						imageMIG.compress(Bitmap.CompressFormat.PNG, 100, fOutStream);

						fOutStream.close();

					} catch (IOException e) {
						AMLog.error( AMLog.CATEGORY_NONE, "Error : " + e, CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
					} finally {
	                    // Calling checkIfComplete in finally gives exactly one count per finished
	                    // download, whether the save succeeds or throws.
	                    checkIfComplete();
					}
				} else {
	                // A bitmap that failed to decode still counts as fetched; otherwise
	                // filterImagesFetched could not reach filterImagesToFetch.
	                checkIfComplete();
				}
			}
			@Override
			public void didCancel() {
			}
		});
	}
	
	private static synchronized void checkIfComplete() {
		WASession waSession = WASession.getSharedInstance();
		// Example: three downloads started, so ToFetch is 3. The third callback takes Fetched from
		// 2 to 3 and posts completion. The first two callbacks only post DID_GET_IMAGE_FILE.
		waSession.filterImagesFetched++;
		
    	AMNotificationCenter.postNotification( "com.ralrivio.DID_GET_IMAGE_FILE", null, null );
    	
        // This method and getImages share one lock, so no fetch is counted before the loop has
        // counted them all.
        if (waSession.filterImagesFetched == waSession.filterImagesToFetch) {
        	// getImages resets didPostImagesComplete, so the completion notice is posted once per
        	// update.
        	if (!didPostImagesComplete) {
        		AMLog.info( CLASSTAG, "Filter Images Retrieval complete" );
        		AMNotificationCenter.postNotification( "com.ralrivio.FILTERS_GET_DATA_COMPLETE", null, null );
        		didPostImagesComplete = true;
        	}
        }
	}
}
