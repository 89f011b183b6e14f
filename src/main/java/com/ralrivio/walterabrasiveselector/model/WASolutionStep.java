/*
 * Models one step of a solution, parsed from JSON: its step number, video ID, description and the
 * products used in it. Each product is built by WASolutionStepProduct.createUsingJson.
 */
package com.ralrivio.walterabrasiveselector.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrivio.walterabrasiveselector.application.WAUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class WASolutionStep implements Serializable {
    public Integer position;
    /**
     * The empty default remains only on instances not built through createUsingJson, which always
     * assigns this field.
     */
    public String youtubeId = "";
    public String stepDescription;
    public ArrayList<WASolutionStepProduct> stepProductArray = new ArrayList<WASolutionStepProduct>();

    public static WASolutionStep createUsingJson(JsonObject jObj)
    {
        WASolutionStep solutionStep = new WASolutionStep();
        solutionStep.position = (Integer) WAUtils.getElementForKey(jObj, "stepnumber", Integer.class);
        solutionStep.youtubeId = (String) WAUtils.getElementForKey(jObj, "youtubeId", String.class);
        solutionStep.stepDescription = WAUtils.parseSpecialHtmlCharacters((String)WAUtils.getElementForKey(jObj, "stepDescription", String.class));
        // productList must be a JSON array, or this line throws. Each entry is cast to JsonObject,
        // so a non-object entry throws ClassCastException.
        JsonArray stepProductArray = jObj.get("productList").getAsJsonArray();
        for(int i = 0; i < stepProductArray.size(); i++)
        {
            WASolutionStepProduct solutionStepProduct = WASolutionStepProduct.createUsingJson((JsonObject) stepProductArray.get(i));
            solutionStep.stepProductArray.add(solutionStepProduct);
        }
        return solutionStep;
    }
}
