/*
 * Models a product used in a solution step, parsed from JSON, and cleans productNumber so it can
 * serve as an image file name. getImage reads that file from the same solutions directory
 * WASolution uses, so product and solution images share one folder and are told apart only by file
 * name.
 */
package com.ralrivio.walterabrasiveselector.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonObject;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.application.WAUtils;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class WASolutionStepProduct implements Serializable {
    public String productNumber = "";
    public String tradeName = "";
    public String stepProductDescription = "";
    public String optimumRPM = "";
    public String imageURL;

    private final static String CLASSTAG = "WASolutionStepProduct";

    public static WASolutionStepProduct createUsingJson(JsonObject jObj)
    {
        WASolutionStepProduct solutionStepProduct = new WASolutionStepProduct();
        solutionStepProduct.productNumber = (String) WAUtils.getElementForKey(jObj, "productNumber", String.class);
        // Uses the same cleaning as solution IDs: every character other than a letter, digit, dot
        // or hyphen becomes an underscore, e.g. "12 B/3" becomes "12_B_3". A null number would
        // throw NullPointerException here.
        solutionStepProduct.productNumber = solutionStepProduct.productNumber.replaceAll("[^a-zA-Z0-9.-]", "_");
        solutionStepProduct.tradeName = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(jObj, "tradeName", String.class));
        solutionStepProduct.stepProductDescription = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(jObj, "stepProductDescription", String.class));
        // The JSON key read is optimumRMP, not optimumRPM, so the data must use that spelling for
        // the field to be filled.
        solutionStepProduct.optimumRPM =(String) WAUtils.getElementForKey(jObj, "optimumRMP", String.class);
        // The key here is imageUrl, spelled differently from the imageURL key that WASolution
        // reads.
        solutionStepProduct.imageURL =(String) WAUtils.getElementForKey(jObj, "imageUrl", String.class);

        return solutionStepProduct;
    }

    /**
     * Decodes solutions/<productNumber> from the app's files directory. It returns null when the
     * file cannot be opened or read, or when its data cannot be decoded.
     */
    public Bitmap getImage()
    {
        File directory = new File(WASession.context.getFilesDir() + "/solutions/");
        File file = new File(directory, productNumber);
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
            bufferedInputStream.close();
            fileInputStream.close();
        } catch (IOException e) {
        }
        return b;
    }
}
