/*
 * Starts an HTTP image download and passes its progress on to a caller's ImageHandler. getImage
 * wraps the handler in an HttpImageRequest.HttpImageHandler adapter, starts the request, and
 * returns it as an AsyncOperation. Each of the adapter's four methods forwards to the matching
 * ImageHandler method.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.image;

import android.graphics.Bitmap;

import com.ralrivio.walterabrasiveselector.service.cloud.AsyncOperation;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;

import java.net.URL;

public class GetImageFromURL {

	private static final String CLASSTAG = GetImageFromURL.class.getSimpleName();

	public interface ImageHandler {
		public void didStart();
		public void didCancel();
		public void didFinish( Bitmap imageMIG );
		public void didFailWithErrorCode( HttpError.EErrorCode errorCodeMIG, String errorMessageMIG );
	}

	public static AsyncOperation getImage( URL urlMIG, final ImageHandler handlerMIG ) {
		HttpImageRequest imageRequest = new HttpImageRequest( urlMIG );
		imageRequest.start( new HttpImageRequest.HttpImageHandler() {
			@Override
			public void didStartRequest() {
				// Each forwarding method checks for null, so a caller may pass no handler. The
				// adapter given to start is a new object, so it is never null.
				if ( handlerMIG != null ) {
					handlerMIG.didStart();
				}
			}
			@Override
			public void didCancel() {
				if ( handlerMIG != null ) {
					handlerMIG.didCancel();
				}
			}
			@Override
			public void didFinishRequest( Bitmap imageMIG ) {
				if ( handlerMIG != null ) {
					handlerMIG.didFinish( imageMIG );
				}
			}
			@Override
			public void didFailWithErrorCode( HttpError.EErrorCode errorCodeMIG, String errorMessageMIG ) {
				if ( handlerMIG != null ) {
					handlerMIG.didFailWithErrorCode( errorCodeMIG, errorMessageMIG );
				}
			}
		});
		return imageRequest;
	}
}
