/*
 * Models one solution parsed from a JSON object: its ID and texts, the filter IDs that let a query
 * match it, and an ordered list of steps. Each step is built by handing its object to
 * WASolutionStep.createUsingJson. getImage loads the solution's picture from the app's solutions
 * directory, using the cleaned solutionID as the file name.
 */
package com.ralrivio.walterabrasiveselector.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.application.WAUtils;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class WASolution implements Serializable {
    public String solutionID;
    public String name;
    public String solutionDescription;
    /**
     * WAQuery compares these entries with filter itemGUIDs when narrowing solutions.
     */
    public ArrayList<String> filteringArrayIDs = new ArrayList<>();
    public ArrayList<WASolutionStep> stepArray = new ArrayList<>();
    public String longDesc;
    public String pdfURL;
    public String imageURL;

    private final static String CLASSTAG = "WASolution";

    /**
     * Builds a solution from a JSON object. "filtering" and "step" must be present as arrays: a
     * missing key makes get return null, which then throws, and a non-array value makes
     * getAsJsonArray throw.
     */
    public static WASolution createUsingJson(JsonObject jObj)
    {
        WASolution solution = new WASolution();
        // In the cleaning below, every character other than a letter, digit, dot or hyphen becomes
        // an underscore, e.g. "a b/c" becomes "a_b_c".
        solution.solutionID = (String) WAUtils.getElementForKey(jObj, "solutionguid", String.class);
        // Cleaned as product ids are, since it is the image file name and is compared with the
        // cleaned new ids of an update.
        solution.solutionID = solution.solutionID.replaceAll("[^a-zA-Z0-9.-]", "_");
        solution.name = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(jObj, "solutionName", String.class));
        solution.solutionDescription = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(jObj, "description", String.class));
        // Filled from the same description key as solutionDescription.
        solution.longDesc = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(jObj, "description", String.class));
        solution.imageURL = (String) WAUtils.getElementForKey(jObj, "imageURL", String.class);
        solution.pdfURL =(String) WAUtils.getElementForKey(jObj, "pdfURL", String.class);

        JsonArray filteringArray = jObj.get("filtering").getAsJsonArray();
        for(int i = 0; i < filteringArray.size(); i++)
        {
            String filteringID = filteringArray.get(i).getAsString();
            solution.filteringArrayIDs.add(filteringID);
        }

        JsonArray stepArray =jObj.get("step").getAsJsonArray();
        for(int i = 0; i < stepArray.size(); i++)
        {
            // Each element is cast to JsonObject, so a non-object entry in the array throws
            // ClassCastException.
            WASolutionStep solutionStep = WASolutionStep.createUsingJson((JsonObject) stepArray.get(i));
            solution.stepArray.add(solutionStep);
        }
        return solution;
    }

    /**
     * Reads solutions/<solutionID> under the app's files directory and decodes it with
     * BitmapFactory. A missing or unreadable file yields null because the IOException is caught,
     * and BitmapFactory also returns null for data it cannot decode.
     */
    public Bitmap getImage()
    {
        File directory = new File(WASession.context.getFilesDir() + "/solutions/");
        File file = new File(directory, solutionID);
        String path = file.getAbsolutePath();

        if (path == null)
        {
            AMLog.info(CLASSTAG, "Missing image path for WASolution");
            return null;
        }

        Bitmap b = null;
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(path);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            b = BitmapFactory.decodeStream(bufferedInputStream);
            // Closing the buffered stream also closes the file stream it wraps, so the second
            // close has no further effect.
            bufferedInputStream.close();
            fileInputStream.close();
        } catch (IOException e) {
        }
        return b;
    }
}
