/*
 * Builds a product record from the server's product-family JSON and loads its picture from app
 * storage. createUsingJson copies the text fields and maps the action GUID to a product line
 * through productLineForURL. It then fills the string lists and parses each packaging through
 * WAProductPackaging. The reference URL is reduced to a file-name-safe productID, which getImage
 * then uses as the image file name under the products directory.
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

public class WAProduct implements Serializable {

    private static final String CLASSTAG = WAProduct.class.getSimpleName();

    public String productID;
    public String name;
    public String shortDesc;
    public String longDesc;
    public String imageURL;
    public String sdsURL;
    public String productSheetURL;
    public WAQuery.EProductLine productLine;
    public ArrayList<String> relatedVideosURL = new ArrayList<>();

    public ArrayList<String> materialList = new ArrayList<>();
    public ArrayList<String> featuresList = new ArrayList<>();
    public ArrayList<String> applicationList = new ArrayList<>();
    public ArrayList<String> tipsList = new ArrayList<>();
    /**
     * createUsingJson fills packagings but leaves validPackagings and validRelatedProductsIds
     * empty.
     */
    public ArrayList<WAProductPackaging> validPackagings = new ArrayList<>();
    public ArrayList<WAProductPackaging> packagings = new ArrayList<>();
    public ArrayList<String> relatedProductsIds = new ArrayList<>();
    public ArrayList<String> validRelatedProductsIds = new ArrayList<>();


    /**
     * Matches case-insensitively against the action ids in a fixed order and returns the first
     * hit, so a URL containing both the blending and grinding ids yields Blending. A URL matching
     * none also falls back to Blending. url must not be null.
     */
    public static WAQuery.EProductLine productLineForURL(String url) {
        if (url.toLowerCase().contains(WAQuery.blendingActionID.toLowerCase())) {
            return WAQuery.EProductLine.Blending;
        } else if (url.toLowerCase().contains(WAQuery.grindingActionID.toLowerCase())){
            return WAQuery.EProductLine.Grinding;
        } else if (url.toLowerCase().contains(WAQuery.cuttingActionID.toLowerCase())){
            return WAQuery.EProductLine.Cutting;
        } else if (url.toLowerCase().contains(WAQuery.sandingActionID.toLowerCase())){
            return WAQuery.EProductLine.Sanding;
        } else if (url.toLowerCase().contains(WAQuery.finishingActionID.toLowerCase())){
            return WAQuery.EProductLine.Finishing;
        }
        return WAQuery.EProductLine.Blending;
    }


    public static WAProduct createUsingJson(JsonObject json) {
        WAProduct object = new WAProduct();
        object.productID = (String) WAUtils.getElementForKey(json, "referenceItemFamilyURL", String.class);
        // Every character other than letters, digits, dot and hyphen becomes an underscore, e.g.
        // "a/b c.png" becomes "a_b_c.png", making the ID usable as a file name in getImage.
        object.productID = object.productID.replaceAll("[^a-zA-Z0-9.-]","_");
        object.name = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(json,"itemFamilyName",String.class));
        object.shortDesc = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(json,"shortDescription",String.class));
        object.longDesc = WAUtils.parseSpecialHtmlCharacters((String) WAUtils.getElementForKey(json,"fullDescription",String.class));
        object.imageURL = (String) WAUtils.getElementForKey(json,"imageURL",String.class);
        object.sdsURL = (String) WAUtils.getElementForKey(json,"msdsDocURL",String.class);
        object.productSheetURL = (String) WAUtils.getElementForKey(json, "productSheetDocURL", String.class);

        // Set product line
        String productLineURL = (String) WAUtils.getElementForKey(json,"actionGuid",String.class);
        // productLineForURL is given the action GUID rather than a full URL; it only needs the id
        // text to appear somewhere inside it.
        object.productLine = productLineForURL(productLineURL);

        // Related Videos
        JsonArray elementJSON = json.get("relatedVideosURL").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            String ele = elementJSON.get(i).getAsString();
            object.relatedVideosURL.add(ele);
        }

        // Material List
        elementJSON = json.get("materialList").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            String ele = elementJSON.get(i).getAsString();
            object.materialList.add(ele);
        }

        // Features List
        elementJSON = json.get("featuresList").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            String ele = elementJSON.get(i).getAsString();
            object.featuresList.add(ele);
        }

        // Application List
        elementJSON = json.get("applicationList").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            String ele = elementJSON.get(i).getAsString();
            object.applicationList.add(ele);
        }

        // Tips List
        elementJSON = json.get("tipsList").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            String ele = elementJSON.get(i).getAsString();
            object.tipsList.add(ele);
        }

        // Related Products
        elementJSON = json.get("relatedItemFamilyURL").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            String ele = elementJSON.get(i).getAsString();
            // Uses the same rule as productID, so these ids can be compared with other products'
            // productID values.
            ele = ele.replaceAll("[^a-zA-Z0-9.-]","_");
            object.relatedProductsIds.add(ele);
        }

        // Packaging List
        elementJSON = json.get("relatedItemsList").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            // Each packaging entry must be a JSON object, otherwise the cast throws
            // ClassCastException.
            JsonObject ele = (JsonObject) elementJSON.get(i);
            WAProductPackaging packaging = WAProductPackaging.createUsingJson(ele);
            object.packagings.add(packaging);
        }

        return object;
    }

    public Bitmap getImage() {
        // Retrieve image
        String imageName = this.productID;
        // Requires WASession.context to be set.
        String dir = WASession.context.getFilesDir() + "/products/";
        File mypath=new File(dir, imageName);
        String absoluteImagePath = mypath.getAbsolutePath();

        Bitmap bitmap = null;
        if (absoluteImagePath != null) {
            FileInputStream streamIn = null;
            try {
                streamIn = new FileInputStream(absoluteImagePath);
                BufferedInputStream buf = new BufferedInputStream(streamIn);
                // Returns null when the file is absent (the IOException is caught) or cannot be
                // decoded as an image.
                bitmap = BitmapFactory.decodeStream(buf);
                buf.close();
                streamIn.close();
            } catch (IOException e) {
            }
        } else {
            AMLog.info(CLASSTAG, "Missing image path for WAProduct");
        }
        return bitmap;
    }

}
