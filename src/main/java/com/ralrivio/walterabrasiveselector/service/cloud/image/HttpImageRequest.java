/*
 * Downloads and decodes one image over HTTP on a background task, and reports start, finish,
 * failure and cancel to a handler. start adds the request to the static runningOperations list,
 * stores the handler, and runs the inner AsyncTask on the session's executor service. onPreExecute
 * reports the start, doInBackground fetches and decodes the image, and onPostExecute removes the
 * request from the list. cancel calls the handler's didCancel and removes the request from the
 * list.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.service.cloud.AsyncOperation;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class HttpImageRequest extends AsyncOperation {
	private static final String CLASSTAG = HttpImageRequest.class.getSimpleName();
	
	/**
	 * Read when the task runs. If it is null, performHTTPRequest does not connect; it reports
	 * ERROR_CODE_IMAGE_LOAD_PROBLEM with the message "URL == null".
	 */
	public URL url;
	
	public interface HttpImageHandler {
		public void didStartRequest();
		public void didCancel();
		public void didFinishRequest( Bitmap imageMIG );
		public void didFailWithErrorCode( HttpError.EErrorCode errorCodeMIG, String errorMessageMIG );
	}
	
	/**
	 * Holds every started request until it finishes or cancel removes it, which keeps the request
	 * reachable while its task runs.
	 */
	static ArrayList<HttpImageRequest> runningOperations = new ArrayList<HttpImageRequest>();
	public HttpImageHandler handler = null;
	
	/** Self-reference */
	public HttpImageRequest currentInstance = this;

	public HttpImageRequest( URL urlMIG ) {
		super();
		url = urlMIG;
	}

	public void start( HttpImageHandler handlerMIG ) {
		HttpImageRequest.runningOperations.add( this.currentInstance );
		// The handler is stored before the task is submitted, so onPreExecute already sees it.
		handler = handlerMIG;
        
		WASession waSession = WASession.getSharedInstance();
        new HTTPImageRequestAsyncTask().executeOnExecutor( waSession.executorService );
	}
	
	@Override
	public void cancel() {
		if (this.handler != null) {
			this.handler.didCancel();
		}
		HttpImageRequest.runningOperations.remove( this.currentInstance );
	}
	
    public class HTTPImageRequestAsyncTask extends AsyncTask<String, Integer, Double> {
        @Override
        protected void onPreExecute() {
        	if (HttpImageRequest.this.handler != null) {
            	HttpImageRequest.this.handler.didStartRequest();
            }
        }

        @Override
        protected Double doInBackground( String... params ) {
        	// This runs on the worker thread, so didFinishRequest and didFailWithErrorCode are
        	// called on that thread. Only didStartRequest comes from onPreExecute.
        	this.performHTTPRequest();
            return null;
        }

        @Override
        protected void onPostExecute( Double result ) {
        	// The request is over: unregister it, without a didCancel callback.
        	HttpImageRequest.runningOperations.remove( HttpImageRequest.this.currentInstance );
        }
        
        public void performHTTPRequest() {
        	try {
        		if ( HttpImageRequest.this.url != null ) {
			        HttpURLConnection urlConnection = (HttpURLConnection) HttpImageRequest.this.url.openConnection();
			        
			        InputStream in = new BufferedInputStream( urlConnection.getInputStream() );
			        
			        // decodeStream returns null when the bytes are not a decodable image. That
			        // null is passed on to didFinishRequest, not reported as a failure.
			        Bitmap imageMIG = BitmapFactory.decodeStream( in );
			        in.close();
			        
			        urlConnection.disconnect();
			        // Calls made through GetImageFromURL always have a non-null adapter as the
			        // handler on this path.
			        HttpImageRequest.this.handler.didFinishRequest( imageMIG );
        		} else {
        			HttpImageRequest.this.handler.didFailWithErrorCode( HttpError.EErrorCode.ERROR_CODE_IMAGE_LOAD_PROBLEM, "URL == null" );
        		}
        		
        	} catch ( MalformedURLException e ) {
        		e.printStackTrace();
        		// MalformedURLException is a subclass of IOException, so this clause has to stay
        		// ahead of the IOException clause to keep its own message.
        		HttpImageRequest.this.handler.didFailWithErrorCode( HttpError.EErrorCode.ERROR_CODE_IMAGE_LOAD_PROBLEM, "MalformedURLException" );
        	} catch ( IOException e ) {
        		e.printStackTrace();
        		HttpImageRequest.this.handler.didFailWithErrorCode( HttpError.EErrorCode.ERROR_CODE_IMAGE_LOAD_PROBLEM, "IOException" );
        	}
        }
    }

}
