package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.ralrivio.walterabrasiveselector.service.cloud.HttpError;
import com.ralrivio.walterabrasiveselector.service.cloud.api.CloudService;
import com.ralrivio.walterabrasiveselector.service.cloud.api.HttpRequest;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Job 14: the generic request, against the stand-in. */
public class HttpRequestTest extends TestSupport {

    /** Starts the request and waits for the handler's answer: the JSON, or the error code. */
    private static Object answerOf(HttpRequest request) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.start(new HttpRequest.HttpHandler() {
            public void didStartRequest() {}
            public void didFinishRequest(JsonElement element) { answer.set(element); }
            public void didCancel() {}
            public void didFailWithErrorCode(HttpError.EErrorCode errCode, String errorMessage) { answer.set(errCode); }
        });
        waitFor("the handler", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void postOfTheSessionBodyReachesGetNewData() throws Exception {
        JsonElement answer = (JsonElement) answerOf(new HttpRequest(null, CloudService.initDicoBody(),
                "https://www.vendor.example/_ws/products/update/getNewData"));

        for (String set : new String[]{"filers", "products", "solutions"}) {
            assertEquals("true", answer.getAsJsonObject().getAsJsonObject(set).get("newData").getAsString());
        }
        assertEquals(9, answer.getAsJsonObject().getAsJsonObject("products").getAsJsonArray("newIds").size());
    }

    @Test
    public void getSendsItsQueryAndReportsStatusCodes() throws Exception {
        int mark = serverLog().length();
        String list = "https://webservice.vendor.example/webservice/version3/getAllSolutions_CA_EN.json";

        JsonElement answer = (JsonElement) answerOf(new HttpRequest(Collections.singletonMap("lang", "fr ca"), null, list));
        Object missing = answerOf(new HttpRequest(null, null, list.replace("CA_EN", "XX_XX")));

        assertEquals(4, answer.getAsJsonArray().size());
        assertTrue(serverLog().substring(mark).contains("getAllSolutions_CA_EN.json?lang=fr+ca"));
        assertEquals(HttpError.EErrorCode.ERROR_CODE_404, missing);
    }
}
