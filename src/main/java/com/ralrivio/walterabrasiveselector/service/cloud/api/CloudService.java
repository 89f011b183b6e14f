/*
 * Refreshes the product catalogue from a web service. getNewData starts a background task that
 * POSTs the session's country, language and last update timestamp. processNewDataFromJson then
 * checks filters, products and solutions separately for new data. When the server reports new
 * data, the new ids go to the matching image data manager, and the full list is downloaded, parsed
 * into WASession, saved through WADataManager, and its images are requested. Otherwise, or when
 * the download fails, the saved copy is restored. A GET_DATA_COMPLETE broadcast for each kind
 * marks it done, and it is sent here only when no images are pending. WASession and
 * AMNotificationCenter.context must be set up before any call.
 */
package com.ralrivio.walterabrasiveselector.service.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.model.WASolution;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.broadcast.AMNotificationCenter;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WAFilterDataManager;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WAProductDataManager;
import com.ralrivio.walterabrasiveselector.service.cloud.image.WASolutionDataManager;
import com.ralrivio.walterabrasiveselector.service.storage.WADataManager;
import com.ralrivio.walterabrasiveselector.service.storage.WAUpdateManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * API calls toward the cloud service
 */
public class CloudService {

    /**
     * Used as the bracketed tag, "[CloudService]", in the debug logs below.
     */
    private final static String CLASSTAG = CloudService.class.getSimpleName();

    /**
     * Create the dictionary used with the backend API
     *
     * @return Map with country code, language code and company name
     */
    public static Map<String, String> initDicoBody() {
        // Country and language are uppercased, so "ca" and "fr" become "CA" and "FR"; a null
        // currentCountry or currentLanguage throws a NullPointerException here.
        Map<String, String> newDico = new HashMap<>();

        newDico.put("countryCode", WASession.currentCountry.toUpperCase());
        newDico.put("langCode", WASession.currentLanguage.toUpperCase());
        newDico.put("companyName", "Vendor");

        return newDico;
    }

    // Get new data

    public static class HTTPRequestAsyncTask extends AsyncTask<String, Integer, Double> {
        /**
         * Runs on a worker thread, ignores params, and always returns null, so the task reports
         * nothing through its result.
         */
        @Override
        protected Double doInBackground(String... params) {
            // The request targets the service host over https, with JSON content in UTF-8.
            HttpsRequest request = new HttpsRequest("https",
                    "www.vendor.example",
                    "application/json",
                    "UTF-8");

            String service = "/_ws/products/update/getNewData";

            String body = "";

            // The stored timestamp defaults to "0" when no update was ever saved.
            try {
                // Get the last save date from preferences
                String lastUpdateTimeStamp = WASession
                        .context
                        .getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)
                        .getString("com.ralrivio.LAST_UPDATE_TIMESTAMP", "0");

                // The timestamp is inserted unquoted, as a JSON number, and country and language
                // keep their stored case here, unlike in initDicoBody. For country "ca", language
                // "fr" and timestamp 12345 the body is {"countryCode": "ca","langCode":
                // "fr","lastUpdate": 12345}.
                body = "{\"countryCode\": \"" + WASession.currentCountry + "\"," +
                        "\"langCode\": \"" + WASession.currentLanguage + "\"," +
                        "\"lastUpdate\": " + lastUpdateTimeStamp + "}";

                // A network failure surfaces as IOException and falls into the catch below.
                String responseString = request.makeServiceCall(service, HttpsRequest.HttpMethod.POST, body);

                // A response that is not a JSON object makes the parse or the cast below throw.
                JsonElement jsonResponse = new JsonParser().parse(responseString);
                Log.d("New Data JsonObject : ", jsonResponse.toString());

                // The processing runs on this worker thread, so its direct broadcasts and restores
                // happen off the main thread. A ClassCastException raised inside it also reaches
                // the catch below and triggers restoreFromFiles.
                processNewDataFromJson((JsonObject) jsonResponse);

            } catch (IOException | JsonParseException | ClassCastException e) {
                System.err.println(e.getMessage());
                e.printStackTrace(System.err);

                // Without an answer, the catalogue saved by the last update is used, as offline.
                WAUpdateManager.restoreFromFiles();
            }

            return null;
        }
    }

    /**
     * Returns at once; AsyncTask requires execute to be called from the main thread, and the empty
     * execute gives doInBackground an empty params array.
     */
    public static void getNewData() {
        // Element 0 of a fresh stack trace is the current method, so this logs "getNewData" under
        // "[CloudService]".
        Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName());

        new HTTPRequestAsyncTask().execute();
    }

    /**
     * Update app based on new data results
     *
     * @param rawData JsonObject from the server
     */
    public static void processNewDataFromJson(JsonObject rawData) {
        // Process filters

        JsonObject filtersJSON = (JsonObject) rawData.get("filters");
        // rawData must hold a "filters" object with "newData"; a missing key gives null from
        // JsonObject.get and then a NullPointerException. A JSON boolean true also reads as "true"
        // here, and any other value takes the restore branch.
        if (filtersJSON.get("newData").getAsString().equals("true")) {
            // Filter ids are kept exactly as sent, unlike product and solution ids, which are
            // rewritten below.
            JsonArray results = filtersJSON.get("newIds").getAsJsonArray();
            int resultsSize = results.size();

            ArrayList<String> filterIDs = new ArrayList<>();
            for (int i = 0; i < resultsSize; i++) {
                filterIDs.add(results.get(i).getAsString());
            }

            // The ids are handed over before the download starts, because its success handler
            // later calls WAFilterDataManager.getImages.
            WAFilterDataManager.newIds = filterIDs;

            // Fetch filters
            CloudService.getAllFilters();

        } else {
            // Notify for completion
            AMNotificationCenter.postNotification("com.ralrivio.FILTERS_GET_DATA_COMPLETE", null, null);

            // Init filters array
            WASession.allFilters = WADataManager.restoreFilters();
        }

        // Process products

        JsonObject productsJSON = (JsonObject) rawData.get("products");
        // Products are decided independently of filters, so one pass can fetch one kind and
        // restore another.
        if (productsJSON.get("newData").getAsString().equals("true")) {
            JsonArray results = productsJSON.get("newIds").getAsJsonArray();
            int resultsSize = results.size();

            ArrayList<String> productsIDs = new ArrayList<>();
            for (int i = 0; i < resultsSize; i++) {
                // Valid string that can use safely for file path mgmt
                String validString = results.get(i).getAsString().replaceAll("[^a-zA-Z0-9.-]", "_");

                // Every character other than a letter, digit, dot or hyphen becomes an underscore,
                // so "ab c/1" becomes "ab_c_1". The distinct ids "a b" and "a/b" both map to
                // "a_b".
                productsIDs.add(validString);
            }

            WAProductDataManager.newIds = productsIDs;

            // Fetch products
            CloudService.getAllProducts();
        } else {
            // Notify for completion
            AMNotificationCenter.postNotification("com.ralrivio.PRODUCTS_GET_DATA_COMPLETE", null, null);

            // Init products array
            WASession.allProducts = WADataManager.restoreProducts();
        }

        // Process solutions
        JsonObject solutionsJSON = (JsonObject) rawData.get("solutions");
        // The same shape is required here: "solutions" must hold "newData", and "newIds" must be
        // an array when new data is reported.
        if (solutionsJSON.get("newData").getAsString().equals("true")) {
            JsonArray results = solutionsJSON.get("newIds").getAsJsonArray();
            int resultsSize = results.size();

            ArrayList<String> solutionsIDs = new ArrayList<>();
            for (int i = 0; i < resultsSize; i++) {
                // Valid string that can use safely for file path mgmt
                String validString = results.get(i).getAsString().replaceAll("[^a-zA-Z0-9.-]", "_");
                solutionsIDs.add(validString);
            }

            // As with filters and products, the ids are set before getAllSolutions starts the
            // download.
            WASolutionDataManager.newIds = solutionsIDs;

            // Fetch solutions
            CloudService.getAllSolutions();
        } else {
            // Notify for completion
            AMNotificationCenter.postNotification("com.ralrivio.SOLUTIONS_GET_DATA_COMPLETE", null, null);

            // Init solutions array
            WASession.allSolutions = WADataManager.restoreSolutions();
        }
    }

    /**
     * Download of all products
     */
    public static void getAllProducts() {

        Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName());

        // With country "ca" and language "fr", the file requested is getAllProducts_CA_FR.json.
        String url = "https://webservice.vendor.example/webservice/version3/getAllProducts_" + WASession.currentCountry.toUpperCase() + "_" + WASession.currentLanguage.toUpperCase() + ".json";
        UrlRequest request = new UrlRequest(url);
        // Exactly one of the handler's outcomes ends this kind's refresh: success parses and
        // saves, failure restores.
        request.start(new UrlRequest.HttpHandler() {
            @Override
            public void didFinishRequest(JsonElement jsonResponse) {
                // Inside the anonymous handler, stack element 0 is this callback, so the log reads
                // "didFinishRequest".
                Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName());

                // This is AMLog's two-argument info, so the label is stored as the class name, and
                // the entry is logged only while both showFlow and activated are on.
                AMLog.info("PRODUCTS JsonObject : ", jsonResponse.toString());

                // Populate array
                JsonArray results = jsonResponse.getAsJsonArray();
                // The response must be a JSON array; Gson throws IllegalStateException from
                // getAsJsonArray for anything else.
                int resultsSize = results.size();

                ArrayList<WAProduct> productsArray = new ArrayList<>();
                for (int i = 0; i < resultsSize; i++) {
                    // Each element must be a JSON object, or the cast throws ClassCastException.
                    JsonObject rawData = (JsonObject) results.get(i);
                    productsArray.add(WAProduct.createUsingJson(rawData));
                }

                // Assigne the newly created product array to be used in the app
                WASession.allProducts = productsArray;

                // Save it within the app
                WADataManager.saveProductsArray(productsArray);

                // Images are requested only after the list is saved, and the pending count is read
                // right after this call.
                WAProductDataManager.getImages();

                // Completion is only posted here when there is no image to fetch; otherwise the
                // image manager posts it once the last image has been fetched.
                if (WASession.getSharedInstance().productImagesToFetch == 0) {
                    Log.d("PRODUCTS : ", "No images to download");
                    // Notify for completion
                    AMNotificationCenter.postNotification("com.ralrivio.PRODUCTS_GET_DATA_COMPLETE", null, null);
                }
            }

            @Override
            public void didFailWithErrorCode(HttpError.EErrorCode errorCode, String errorMessage) {
                // Logs the failing callback's name together with the error code and message.
                Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName() +
                        " ERROR : " + errorCode.name() + " MESSAGE " + errorMessage);

                // Notify for completion, with the products saved by the last update
                AMNotificationCenter.postNotification("com.ralrivio.PRODUCTS_GET_DATA_COMPLETE", null, null);
                // The saved products from the last update replace the in-memory list after the
                // broadcast is sent.
                WASession.allProducts = WADataManager.restoreProducts();
            }

            // Start needs no action. Cancel also does nothing, so a cancelled request posts no
            // completion broadcast for products.
            @Override
            public void didStartRequest() {

            }

            @Override
            public void didCancel() {

            }


        });
    }

    /**
     * Download of all filters
     */
    public static void getAllFilters() {

        Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName());

        // With country "ca" and language "fr", the file requested is
        // productLineAbrasives_CA_FR.json.
        String url = "https://webservice.vendor.example/webservice/version3/productLineAbrasives_" + WASession.currentCountry.toUpperCase() + "_" + WASession.currentLanguage.toUpperCase() + ".json";
        UrlRequest request = new UrlRequest(url);
        request.start(new UrlRequest.HttpHandler() {
            @Override
            public void didFinishRequest(JsonElement jsonResponse) {
                Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName());

                AMLog.info("FILTERS JsonObject : ", jsonResponse.toString());

                // Populate array
                JsonArray results = jsonResponse.getAsJsonArray();

                // Expected array is :
                // [actionGuid: filtres: [...]]

                int resultsSize = results.size();

                // The map is keyed by question step, so when two filter entries resolve to the
                // same step, the later put replaces the earlier option list.
                HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> filterMap = new HashMap<>();

                for (int i = 0; i < resultsSize; i++) {
                    JsonObject dicoData = (JsonObject) results.get(i);
                    // The action GUID is passed with every filter GUID lookup, so the same filter
                    // GUID can map to different steps under different actions.
                    String actionGuid = dicoData.get("actionGuid").getAsString();
                    JsonArray filtres = dicoData.get("filtres").getAsJsonArray();

                    int filtresSize = filtres.size();

                    for (int j = 0; j < filtresSize; j++) {
                        JsonObject filterData = (JsonObject) filtres.get(j);
                        // Only space characters are stripped, so "AB 12" becomes "AB12" before the
                        // lookup.
                        String filterGuid = filterData.get("filterGUID").getAsString().replace(" ", "");
                        String childFilterGuid = filterData.get("childFilterGuid").getAsString().replace(" ", "");



                        // The filter's own step keys the map, and the child step records which
                        // question follows this filter.
                        WAQuery.EQuestionStep filterStep = WAQuery.questionStepForFilterWithID(filterGuid, actionGuid);
                        WAQuery.EQuestionStep childFilterStep = WAQuery.questionStepForFilterWithID(childFilterGuid, actionGuid);

                        ArrayList<WAFilter> filterOptions = new ArrayList<>();

                        JsonArray filterDataArray = filterData.get("options").getAsJsonArray();
                        int filterDataSize = filterDataArray.size();

                        for (int k = 0; k < filterDataSize; k++) {
                            JsonObject rawData = (JsonObject) filterDataArray.get(k);

                            // Every option of the filter is tagged with both steps, so each option
                            // carries its own question and the next one.
                            WAFilter newFilterElement = WAFilter.createUsingJson(rawData);
                            newFilterElement.filterType = filterStep;
                            newFilterElement.childFilterType = childFilterStep;
                            filterOptions.add(newFilterElement);
                        }

                        filterMap.put(filterStep, filterOptions);
                    }
                }

                // Assign the newly created filter array to be used in the app
                WASession.allFilters = filterMap;

                // Save it within the app
                WADataManager.saveFiltersMap(filterMap);

                // Filter images are requested after the map is saved; the pending count checked
                // next decides whether completion is posted here.
                WAFilterDataManager.getImages();

                if (WASession.getSharedInstance().filterImagesToFetch == 0) {
                    Log.d("FILTERS : ", "No images to download");
                    // Notify for completion
                    AMNotificationCenter.postNotification("com.ralrivio.FILTERS_GET_DATA_COMPLETE", null, null);
                }
            }

            @Override
            public void didFailWithErrorCode(HttpError.EErrorCode errorCode, String errorMessage) {
                Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName() +
                        " ERROR : " + errorCode.name() + " MESSAGE " + errorMessage);

                // Notify for completion, with the filters saved by the last update
                AMNotificationCenter.postNotification("com.ralrivio.FILTERS_GET_DATA_COMPLETE", null, null);
                // The saved filter map from the last update is restored after the broadcast is
                // sent.
                WASession.allFilters = WADataManager.restoreFilters();
            }

            // Start needs no action. Cancel also does nothing, so a cancelled filter request posts
            // no completion broadcast.
            @Override
            public void didStartRequest() {

            }

            @Override
            public void didCancel() {

            }
        });
    }

    /**
     * Download of all solutions
     */
    public static void getAllSolutions() {

        Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName());

        // With country "ca" and language "fr", the file requested is getAllSolutions_CA_FR.json.
        String url = "https://webservice.vendor.example/webservice/version3/getAllSolutions_" + WASession.currentCountry.toUpperCase() + "_" + WASession.currentLanguage.toUpperCase() + ".json";
        UrlRequest request = new UrlRequest(url);
        request.start(new UrlRequest.HttpHandler() {
            @Override
            public void didFinishRequest(JsonElement jsonResponse) {
                Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName());

                AMLog.info("SOLUTIONS JsonObject : ", jsonResponse.toString());

                // Populate array
                JsonArray results = jsonResponse.getAsJsonArray();
                int resultsSize = results.size();

                ArrayList<WASolution> solutionsArray = new ArrayList<>();
                for (int i = 0; i < resultsSize; i++) {
                    // Each array element must be a JSON object, or the cast throws
                    // ClassCastException.
                    JsonObject rawData = (JsonObject) results.get(i);
                    solutionsArray.add(WASolution.createUsingJson(rawData));
                }

                // Assigne the newly created solution array to be used in the app
                WASession.allSolutions = solutionsArray;

                // Save it within the app
                WADataManager.saveSolutionsArray(solutionsArray);

                // Solution images are requested only after the list has been saved.
                WASolutionDataManager.getImages();

                // Same rule as for products: with no pending image, completion is posted here.
                if (WASession.getSharedInstance().solutionImagesToFetch == 0) {
                    Log.d("SOLUTIONS : ", "No images to download");
                    // Notify for completion
                    AMNotificationCenter.postNotification("com.ralrivio.SOLUTIONS_GET_DATA_COMPLETE", null, null);
                }
            }

            @Override
            public void didFailWithErrorCode(HttpError.EErrorCode errorCode, String errorMessage) {
                Log.d("[" + CLASSTAG + "]", new Exception().getStackTrace()[0].getMethodName() +
                        " ERROR : " + errorCode.name() + " MESSAGE " + errorMessage);

                // Notify for completion, with the solutions saved by the last update
                AMNotificationCenter.postNotification("com.ralrivio.SOLUTIONS_GET_DATA_COMPLETE", null, null);
                // The saved solutions from the last update replace the in-memory list after the
                // broadcast is sent.
                WASession.allSolutions = WADataManager.restoreSolutions();
            }

            @Override
            public void didStartRequest() {

            }

            // A cancelled solutions request posts no completion broadcast, since this callback
            // does nothing.
            @Override
            public void didCancel() {

            }
        });
    }
}
