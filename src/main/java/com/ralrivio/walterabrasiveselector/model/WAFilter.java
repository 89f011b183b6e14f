/*
 * Represents one selectable filter answer parsed from the server's JSON, and loads its icon from
 * app storage. createUsingJson fills the name, GUID, icon URL and child GUIDs. getImage then reads
 * a bitmap from the app's filters directory, using the GUID as the file name, so the GUID cleanup
 * done at parse time decides which file is found.
 */
package com.ralrivio.walterabrasiveselector.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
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

public class WAFilter implements Serializable{

    private static final String CLASSTAG = WAFilter.class.getSimpleName();

    public String name;
    public String itemGUID;
    public String imageURL;
    /**
     * createUsingJson leaves both step types null.
     */
    public WAQuery.EQuestionStep filterType;
    public WAQuery.EQuestionStep childFilterType;
    public ArrayList<String> childItemGUIDList = new ArrayList<>();

    public WAFilter() {}
    public WAFilter(String name) {
        this.name = name;
    }


    public static WAFilter createUsingJson(JsonObject json) {
        WAFilter object = new WAFilter();
        object.name = (String) WAUtils.getElementForKey(json,"itemName",String.class);
        // Spaces are removed so the GUID can serve as the image file name that getImage looks up;
        // e.g. "ab 12" becomes "ab12".
        object.itemGUID = ((String) WAUtils.getElementForKey(json,"itemGUID",String.class)).replace(" ","");
        object.imageURL = (String) WAUtils.getElementForKey(json,"itecIconeURL",String.class);

        // The child list may be a JSON null
        if (!(json.get("childItemGuidList") instanceof JsonNull)) {
            JsonArray jArray = json.get("childItemGuidList").getAsJsonArray();
            for (int i = 0; i < jArray.size(); i++) {
                String childGuid = jArray.get(i).getAsString();
                object.childItemGUIDList.add(childGuid);
            }
        }

        return object;
    }


    public Bitmap getImage() {
        // Retrieve image
        String imageName = this.itemGUID;
        // WASession.context must be set before this runs.
        String dir = WASession.context.getFilesDir() + "/filters/";
        File mypath=new File(dir, imageName);
        String absoluteImagePath = mypath.getAbsolutePath();

        Bitmap bitmap = null;
        if (absoluteImagePath != null) {
            FileInputStream streamIn = null;
            try {
                streamIn = new FileInputStream(absoluteImagePath);
                BufferedInputStream buf = new BufferedInputStream(streamIn);
                // decodeStream gives null for data it cannot decode, and a missing file raises an
                // IOException that is caught, so callers get null in both cases.
                bitmap = BitmapFactory.decodeStream(buf);
                buf.close();
                streamIn.close();
            } catch (IOException e) {
            }
        } else {
            AMLog.info(CLASSTAG, "Missing image path for WAFilter");
        }
        return bitmap;
    }

}
