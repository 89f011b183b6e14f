/*
 * Parses one packaging entry of a product: its filter ids, plus an order number and a bulleted
 * attribute text taken from the first new_items entry only.
 */
package com.ralrivio.walterabrasiveselector.model;

import android.text.Html;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class WAProductPackaging implements Serializable {

    public String packagingString;
    public ArrayList<String> filterIds = new ArrayList<>();
    public String orderNumber;


    public static WAProductPackaging createUsingJson(JsonObject json) {
        WAProductPackaging object = new WAProductPackaging();

        JsonArray elementJSON = json.get("itemFilters").getAsJsonArray();
        for (int i=0; i < elementJSON.size();i++) {
            String ele = elementJSON.get(i).getAsString();
            object.filterIds.add(ele);
        }
        // May be empty
        elementJSON = json.get("new_items").getAsJsonArray();
        // With no items, orderNumber and packagingString stay null.
        if (elementJSON.size() > 0) {

            JsonObject firstItem = (JsonObject) elementJSON.get(0);
            object.orderNumber = firstItem.get("productNumber").getAsString();
            JsonArray elementJSON2 = firstItem.get("new_item").getAsJsonArray();
            String text = "";
            for (int i=0; i < elementJSON2.size(); i++) {
                JsonObject attribute = (JsonObject)elementJSON2.get(i);
                // Each attribute becomes a "• name : value" line, joined by newlines; e.g. Grit 60
                // and Size 5 give "• Grit : 60\n• Size : 5". Html.fromHtml decodes markup and
                // entities, and string concatenation keeps only its plain text.
                if (i!=0) {
                    text += "\n\u2022 ";
                } else {
                    text += "\u2022 ";
                }
                text += Html.fromHtml(attribute.get("name").getAsString() + " : " + attribute.get("value").getAsString());
            }
            object.packagingString = text;
        }
        return object;
    }

}
