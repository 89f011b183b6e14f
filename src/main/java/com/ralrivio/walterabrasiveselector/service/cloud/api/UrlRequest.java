/*
 * Performs one GET on a fixed URL in an AsyncTask and reports the parsed JSON body, or an error,
 * to an HttpHandler. start registers the request in the shared runningOperations list, stores the
 * handler and launches the task. onPreExecute signals the start, doInBackground fetches, reads,
 * parses and dispatches the result, and either onPostExecute or cancel removes the request from
 * the list.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.api;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <p>
 * UrlRequest class manages instance of a request to a server.
 * </p>
 */
public class UrlRequest {

    public UrlRequest currentInstance = this;
    public HttpHandler handler = null;
    public String urlString = null;


    public UrlRequest(String urlString){
        this.urlString = urlString;
    }

    /**
     * Shared by every UrlRequest; holds each started request until it finishes or is cancelled.
     */
    static ArrayList<UrlRequest> runningOperations = new ArrayList<>();

    public void start(HttpHandler handler){
        // Calling start twice adds the request twice, while each removal takes out only one
        // occurrence.
        runningOperations.add(currentInstance);
        this.handler = handler;
        new HTTPRequestAsyncTask().execute();
    }
    /**
     * Calls didCancel and unregisters the request; the started task is not stopped here.
     */
    public void cancel(){
        if (handler != null)
            this.handler.didCancel();
        runningOperations.remove(currentInstance);
    }

    public class HTTPRequestAsyncTask extends AsyncTask<String,Integer,String> {

        @Override
        protected void onPreExecute() {
            if (handler != null)
                handler.didStartRequest();
        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                // didFinishRequest and didFailWithErrorCode are called from this background
                // thread, unlike didStartRequest, which runs in onPreExecute.
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(urlString);
                HttpResponse httpResponse = httpClient.execute(httpget);
                InputStream inputStream = httpResponse.getEntity().getContent();
                String finalResult = convertInputStreamToString(inputStream);
                // The stream and the request's own client are done with.
                inputStream.close();
                httpClient.getConnectionManager().shutdown();
                // Parsing comes before the status check, so an error response whose body is not
                // JSON is reported with the exception text rather than its status code.
                JsonElement jsonElement = new JsonParser().parse(finalResult);
                // Only a 200 is a success; the handler is called without a null check.
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200)
                    handler.didFinishRequest(jsonElement);
                else
                    handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_400, "HTTP " + statusCode + " " + finalResult);
            }
            catch(IOException | JsonSyntaxException e)
            {
                handler.didFailWithErrorCode(HttpError.EErrorCode.ERROR_CODE_400,""+e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            // Unregisters the request, without a didCancel callback after the result.
            runningOperations.remove(currentInstance);
        }
    }


    static String convertInputStreamToString(InputStream inputStream)
    {
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token; an empty stream gives "".
        return scanner.hasNext() ? scanner.next() : "";
    }

    public interface HttpHandler {
        void didStartRequest();

        void didFinishRequest(JsonElement element);

        void didCancel();

        void didFailWithErrorCode(HttpError.EErrorCode errCode,String errorMessage);
    }
}
