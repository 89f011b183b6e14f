package com.ralrivio.walterabrasiveselector.service.cloud.api;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpRequest class will handle HTTP connection and offers a handler
 * to get request's response
 */
public class HttpRequest {
    private static final String CLASSTAG = HttpRequest.class.getSimpleName();

    /**
     * Self-reference used by the inner async task and by the running-operations list to add and
     * remove this request.
     */
    public HttpRequest currentInstance = this;
    public HttpHandler handler = null;
    private HTTPRequestAsyncTask task;
    public Map<String, String> dicoParams;
    public Map<String, String> dicoBody;
    public String urlString;
    /**
     * Shared by every instance and only applied to GET requests; when null no extra header is
     * added.
     */
    static Map<String, String> dicoHeader;

    /**
     *  HTTP Request configuration
     * @param params query parameters used for HTTPGet requests
     * @param paramsBody body content; when not null a HTTPPost request is done
     * @param urlString specified server url
     */
    public HttpRequest(Map<String, String> params, Map<String, String> paramsBody, String urlString){
        this.dicoParams = params;
        this.dicoBody = paramsBody;
        this.urlString = urlString;
    }

    /**
     * Holds started requests until their task finishes or cancel is called; an ArrayList is not
     * synchronized, so start and cancel are expected on the same thread.
     */
    static ArrayList<HttpRequest> runningOperations = new ArrayList<>();

    /**
     * Start a HTTP asynchronous request
     * @param handler HTTP callback
     */
    public void start(HttpHandler handler){
        // Registered before the task runs so a cancel during execution finds it in the list.
        runningOperations.add(currentInstance);
        this.handler = handler;
        task = new HTTPRequestAsyncTask();
        task.execute();
    }

    /**
     * Cancel a HTTP request
     */
    public void cancel(){
        // The task is cancelled too, so no result callback follows didCancel.
        if (task != null)
            task.cancel(true);
        if (handler != null)
            this.handler.didCancel();
        runningOperations.remove(currentInstance);
    }

    /**
     * Asynchronous processing to do HTTP request
     */
    public class HTTPRequestAsyncTask extends AsyncTask<String,Integer,Double> {

        @Override
        protected void onPreExecute() {
            // Call handler method to notify that the HTTP request execution has started
            if (handler != null)
                handler.didStartRequest();
        }

        @Override
        protected Double doInBackground(String... strings) {
            // Handler callbacks for the result are fired from this background thread, not from the
            // UI thread.
            performHTTPRequest();

            return null;
        }

        @Override
        protected void onPostExecute(Double d) {
            // The request is over: unregister it, without a didCancel callback
            runningOperations.remove(currentInstance);
        }

        /**
         * Handler HTTP request
         */
        public void performHTTPRequest(){
            // A new client per request, with the timeouts of generateHttpParamsWithTimeout.
            HttpClient httpClient = new DefaultHttpClient(generateHttpParamsWithTimeout());
            HttpResponse httpResponse = null;
            String finalResult = null;
            String failure = null;
            try
            {
                //if dicoBody is null httpGet else httpPost
                if(dicoBody == null)
                {
                    HttpGet httpget = createHttpGet();
                    httpResponse = httpClient.execute(httpget);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    finalResult = convertInputStreamToString(inputStream);
                }else{
                    HttpPost httppost = createHttpPost(urlString,dicoBody);
                    httpResponse = httpClient.execute(httppost);
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    finalResult = convertInputStreamToString(inputStream);

                }
            }
            catch(IOException e)
            {
                AMLog.info("ERROR", "" + e);
                failure = "" + e;
            }
            // A cancelled request reports nothing more.
            if (isCancelled())
                return;
            // No response, or one whose body could not be read, is reported as a failure.
            if (failure != null) {
                if (handler != null)
                    handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_400, failure);
                return;
            }
            if (httpResponse != null){

                // Statuses other than those listed below, such as 201, 204 or 302, reach no
                // handler callback.
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                // Handler connection code
                switch (statusCode) {

                    // STATUS REPLY OK
                    case 200:
                        // Call handler method to get the datas returned by HTTP request
                        if (handler != null) {
                            // The body is parsed even when empty; a malformed body is reported
                            // as a failure.
                            JsonElement jsonElement;
                            try {
                                jsonElement = new JsonParser().parse(finalResult);
                            } catch (JsonParseException e) {
                                handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_400, finalResult);
                                break;
                            }
                            handler.didFinishRequest(jsonElement);
                        }
                        break;

                    case 400: // Bad Request
                        if (handler != null) {
                            handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_400,finalResult);
                        }
                        break;

                    case 401: // Unauthorized
                        if (handler != null) {
                            handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_401,finalResult);
                        }
                        break;

                    case 403: // Forbidden
                        if (handler != null) {
                            handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_403,finalResult);
                        }
                        break;

                    case 404: // Not Found
                        if (handler != null) {
                            handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_404,finalResult);
                        }
                        break;

                    case 500: // Internal Server Error
                        if (handler != null) {
                            handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_500,finalResult);
                        }
                        break;

                    default:

                        break;
                }
            }
        }

    }

    /**
     * Convert HTTP response to string format
     * @param inputStream HTTP response in inputStream format
     * @return HTTP response in STRING FORMAT
     */
    static String convertInputStreamToString(InputStream inputStream)
    {
        // "\A" matches only at input start, so the whole stream becomes one token; an empty stream
        // returns "".
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Setup TimeOut connection timer
     * @return parameters with connection and socket timeouts
     */
    public static HttpParams generateHttpParamsWithTimeout(){
        // Timeouts are in milliseconds: 10 s to connect, 20 s between socket reads.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        return httpParams;
    }

    /**
     * Initialize a new HTTP request to do a HTTPPost request
     * @param urlstring specified server url
     * @param paramsBody body to put inside a HTTPPost body
     * @return an instance of HTTPPost and parameters
     */
    public HttpPost createHttpPost(String urlstring,Map<String, String> paramsBody){
        // Query parameters are never appended to POST urls; the shared headers are not added
        // either.
        String url = getUrl(urlstring,null);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type","application/json");
        try{
            // Counter used only to put a comma before every pair after the first, e.g.
            // {"a":"1","b":"2"}.
            int i = 1;
            String body = "{";

            for(Map.Entry<String, String> entry: paramsBody.entrySet()){
                if(i > 1){
                    body+=",";
                }
                // All values are sent as JSON strings, so numbers and booleans arrive quoted.
                body += "\""+escapeJson(entry.getKey()) + "\":\"" + escapeJson(entry.getValue()) +"\"";
                i++;
            }
            body += "}";

            // The JSON body is sent in UTF-8.
            httpPost.setEntity(new ByteArrayEntity(body.getBytes("UTF-8")));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return httpPost;
    }

    /**
     * Escape a text to be put inside a JSON string literal
     */
    private static String escapeJson(String text) {
        // String.valueOf turns a null key or value into the text "null". Backslash, quote and the
        // control characters that have a short escape are escaped; backslash goes first so the
        // added escapes are not doubled.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
                .replace("\b", "\\b").replace("\f", "\\f");
    }

    /**
     * Initialize a new HTTP request to do HTTPGet request
     * @return an instance of HTTPGet with the query parameters and headers
     */
    public HttpGet createHttpGet()
    {
        // Logs the current method name, taken from the first frame of a fresh stack trace.
        AMLog.flow(CLASSTAG,new Exception().getStackTrace()[0].getMethodName());
        String url = getUrl(urlString,dicoParams);
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Content-Type","application/json");
        if(dicoHeader == null){
            return httpGet;
        }
        for(Map.Entry<String,String> entry:dicoHeader.entrySet()){
            httpGet.addHeader(entry.getKey(),entry.getValue());
        }

        return httpGet;
    }

    /**
     * Build the request url
     * @param urlstring specified server url
     * @param params query parameters appended to the url
     * @return the url with its encoded query parameters
     */
    private String getUrl(String urlstring,Map<String,String> params){
        AMLog.flow(CLASSTAG,new Exception().getStackTrace()[0].getMethodName());
        String url = urlstring;
        // Null or empty params leave the url unchanged.
        if ((params != null) && (params.size() > 0)) {
            String urlEncodedParameters = getUrlEncodedParameters(params);
            // Null means every pair failed to encode, so no "?" is appended.
            if (urlEncodedParameters != null)
                url += "?" + urlEncodedParameters;
        }
        return url;
    }

    /**
     * Encode parameters as a url query string
     * @return the query string, or null when there is no parameter
     */
    protected static String getUrlEncodedParameters(Map<String, String> params) {
        StringBuffer result = new StringBuffer();
        // Pair order follows the map's iteration order.
        for (String key : params.keySet()) {

            String param = getUrlEncodedParameter(key, params.get(key));
            if (param != null) {
                if (result.length() > 0)
                    result.append("&");
                result.append(param);
            }

        }

        return (result.length() > 0 ? result.toString() : null);
    }

    /**
     * Encode a single key/value pair
     * @return "key=value" url encoded, or null when encoding fails
     */
    protected static String getUrlEncodedParameter(String key, String value) {
        try {
            // A null value makes URLEncoder throw NullPointerException, which is not caught here.
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Null makes the caller skip this pair rather than abort the query.
            return null;
        }
    }


    public interface HttpHandler {
        void didStartRequest();

        void didFinishRequest(JsonElement element);

        void didCancel();

        void didFailWithErrorCode(HttpError.EErrorCode errCode,String errorMessage);
    }
}
