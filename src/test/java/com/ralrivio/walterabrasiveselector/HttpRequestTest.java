/*
 * Exercises HttpRequest, HttpsRequest and UrlRequest against the test server and an in-process
 * HttpServer, using a handler that records every callback in order. answerOf starts a request,
 * waits until the first callback arrives and returns it as a JSON element or an error code. The
 * tests cover a POST of CloudService.initDicoBody, a GET with query parameters, the mapping of
 * failures to 404 and 400, refused and silent servers, cancellation, an HTTPS GET with no body,
 * and a 503 answer.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;
import com.ralrivio.walterabrasiveselector.service.cloud.api.CloudService;
import com.ralrivio.walterabrasiveselector.service.cloud.api.HttpRequest;
import com.ralrivio.walterabrasiveselector.service.cloud.api.HttpsRequest;
import com.ralrivio.walterabrasiveselector.service.cloud.api.UrlRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 14: the generic request, and the other requests of the catalogue, against the stand-in. */
public class HttpRequestTest extends TestSupport {

    /** What a request's handler was told, in order: the JSON, the error code, or "cancel". */
    private static class Answers implements HttpRequest.HttpHandler, UrlRequest.HttpHandler {
        /**
         * Uses a copy-on-write list because callbacks may arrive on the request's thread while the
         * test thread reads the list.
         */
        final List<Object> told = new CopyOnWriteArrayList<>();
        /**
         * The start callback is not recorded, so the first entry is always the request's outcome.
         */
        public void didStartRequest() {}
        public void didFinishRequest(JsonElement element) { told.add(element); }
        public void didCancel() { told.add("cancel"); }
        public void didFailWithErrorCode(HttpError.EErrorCode errCode, String errorMessage) { told.add(errCode); }
    }

    /** Starts the request and waits for the handler's answer: the JSON, or the error code. */
    private static Object answerOf(HttpRequest request) throws InterruptedException {
        Answers answers = new Answers();
        request.start(answers);
        waitFor("the handler", () -> !answers.told.isEmpty());
        // Returns only the first answer, so any later callbacks are ignored here.
        return answers.told.get(0);
    }

    @Test
    public void postOfTheSessionBodyReachesGetNewData() throws Exception {
        JsonElement answer = (JsonElement) answerOf(new HttpRequest(null, CloudService.initDicoBody(),
                "https://www.vendor.example/_ws/products/update/getNewData"));

        // On this request, each of the three catalogue sets reports that it has new data.
        for (String set : new String[]{"filters", "products", "solutions"}) {
            assertEquals("true", answer.getAsJsonObject().getAsJsonObject(set).get("newData").getAsString());
        }
        assertEquals(9, answer.getAsJsonObject().getAsJsonObject("products").getAsJsonArray("newIds").size());
    }

    @Test
    public void getSendsItsQueryAndReportsStatusCodes() throws Exception {
        // Marks the current length of the server log, so only requests made after this point are
        // searched.
        int mark = serverLog().length();
        String list = "https://webservice.vendor.example/webservice/version3/getAllSolutions_CA_EN.json";

        // The map value "fr ca" must reach the server form-encoded as "fr+ca" in the query string.
        JsonElement answer = (JsonElement) answerOf(new HttpRequest(Collections.singletonMap("lang", "fr ca"), null, list));
        Object missing = answerOf(new HttpRequest(null, null, list.replace("CA_EN", "XX_XX")));
        // An image answer instead of JSON is reported as ERROR_CODE_400, not as a finished
        // request.
        Object image = answerOf(new HttpRequest(null, null, "https://www.vendor.example/images/filter.png"));

        assertEquals(4, answer.getAsJsonArray().size());
        assertTrue(serverLog().substring(mark).contains("getAllSolutions_CA_EN.json?lang=fr+ca"));
        assertEquals(HttpError.EErrorCode.ERROR_CODE_404, missing);
        assertEquals(HttpError.EErrorCode.ERROR_CODE_400, image);
    }

    @Test
    public void aRefusedOrSilentServerIsAFailure() throws Exception {
        // Port 0 lets the OS pick a free port; the socket accepts connections but never answers,
        // while localhost port 1 refuses them, and both must end as ERROR_CODE_400.
        try (ServerSocket silent = new ServerSocket(0)) {
            assertEquals(HttpError.EErrorCode.ERROR_CODE_400, answerOf(new HttpRequest(null, null, "http://localhost:1/")));
            assertEquals(HttpError.EErrorCode.ERROR_CODE_400,
                    answerOf(new HttpRequest(null, null, "http://localhost:" + silent.getLocalPort() + "/")));
        }
    }

    @Test
    public void aCancelledRequestReportsOnlyItsCancel() throws Exception {
        Answers answers = new Answers();
        HttpRequest request = new HttpRequest(null, null, "https://webservice.vendor.example/webservice/version3/getAllSolutions_CA_EN.json");
        request.start(answers);
        // Cancels immediately after start, then waits two seconds so that any late callback would
        // still be recorded.
        request.cancel();
        long end = System.currentTimeMillis() + 2000;
        waitFor("two seconds", () -> System.currentTimeMillis() > end);

        // The only callback may be the cancel, with no JSON and no error code.
        assertEquals(Arrays.asList("cancel"), answers.told);
    }

    @Test
    public void httpsGetSendsNoBody() throws Exception {
        // An HTTPS GET with an empty body string returns the raw response text; the French
        // Canadian solution list is an empty JSON array.
        String list = new HttpsRequest("https", "webservice.vendor.example", "application/json", "UTF-8")
                .makeServiceCall("/webservice/version3/getAllSolutions_CA_FR.json", HttpsRequest.HttpMethod.GET, "");

        assertEquals("[]", list.trim());
    }

    @Test
    public void catalogueRequestReportsAnErrorStatusAsAFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"busy\"}".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Answers answers = new Answers();
            new UrlRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/list.json").start(answers);
            waitFor("the handler", () -> !answers.told.isEmpty());

            // Even though the body is valid JSON, the 503 status produces one ERROR_CODE_400 and
            // nothing else.
            assertEquals(Arrays.asList(HttpError.EErrorCode.ERROR_CODE_400), answers.told);
        } finally {
            server.stop(0);
        }
    }
}
