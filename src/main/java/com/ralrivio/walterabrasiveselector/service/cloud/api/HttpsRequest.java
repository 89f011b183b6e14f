package com.ralrivio.walterabrasiveselector.service.cloud.api;

import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * HttpsRequest class will handle HTTPS connection and returns the request's response
 */
public class HttpsRequest {
    private final static String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    private final static String CLASSTAG = HttpsRequest.class.getSimpleName();

    private String protocol;
    private String host;
    private String contentType;
    private String charSet;

    public enum HttpMethod{
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE"),
        OPTIONS("OPTIONS");

        private String method;

        HttpMethod(String method) {
            this.method = method;
        }

        @Override
        public String toString() {
            return this.method;
        }
    }

    public HttpsRequest(String protocol, String host, String contentType, String encoding) {
        this.host = host;
        this.protocol = protocol;
        this.contentType = contentType;
        this.charSet = encoding;
    }

    /**
     * Make HTTPS request
     * @param path Specified path to do HTTPS query
     * @param method GET, POST, PUT or others
     * @param body Content to send into request
     * @return the response content
     * @throws MalformedURLException
     * @throws ProtocolException
     * @throws IOException
     */
    public String makeServiceCall(String path, HttpMethod method, String body) throws MalformedURLException, ProtocolException, IOException{
        URL url = null;
        HttpURLConnection httpConnection = null;
        StringBuilder responseContent = new StringBuilder();
        byte[] bodyBytesStream = null;

        // Creating an URl instance
        url = new URL(this.protocol, this.host, path);
        // Open a new HttpURLConnection
        httpConnection = (HttpURLConnection) url.openConnection();
        // A null body throws NullPointerException before any request is made; an unknown charset
        // throws UnsupportedEncodingException.
        bodyBytesStream = body.getBytes(this.charSet);

        int n;
        InputStream inputStream = null;
        BufferedInputStream bin = null;
        BufferedOutputStream bos = null;
        OutputStream outstr = null;
        InputStreamReader inputStreamReader = null;
        char[] fileByteContent = null;

        // Logged before the connection is actually used; openConnection does not contact the
        // server.
        AMLog.info(CLASSTAG,"Established connexion to " + url.toString());

        // Setup the created HttpURLConnection
        httpConnection.setRequestMethod(method.toString());

        httpConnection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, this.contentType);


        // Output is enabled for every method but GET, which sends no body.
        httpConnection.setDoOutput(method != HttpMethod.GET);

        // The body length is used as the chunk size; an empty body gives length 0, which lets the
        // connection choose its default chunk length. A GET streams no body.
        if (httpConnection.getDoOutput())
            httpConnection.setChunkedStreamingMode(bodyBytesStream.length);

        try {
            // Write the body on the stream
            if (httpConnection.getDoOutput()) {
                outstr = httpConnection.getOutputStream();
                bos = new BufferedOutputStream(outstr);
                bos.write(bodyBytesStream);
                // Closing the output stream finishes the request body before the response is read.
                bos.close();
                outstr.close();
            }

            // A status of 400 or above makes getInputStream throw IOException, so error bodies are
            // never returned.
            inputStream = httpConnection.getInputStream();

            bin = new BufferedInputStream(inputStream);

            inputStreamReader = new InputStreamReader(bin, this.charSet);

            // Read input stream
            fileByteContent = new char[8];
            n = inputStreamReader.read(fileByteContent, 0, fileByteContent.length);
            while (n != -1) {
                responseContent.append(fileByteContent, 0, n);
                n = inputStreamReader.read(fileByteContent, 0, fileByteContent.length);
            }

            // Close input stream
            inputStreamReader.close();
            bin.close();
            inputStream.close();
        } finally {
            // Runs even when writing or reading throws, but the streams are closed only on
            // success.
            httpConnection.disconnect();
        }
        return responseContent.toString();
    }
}
