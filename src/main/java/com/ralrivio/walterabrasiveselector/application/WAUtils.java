package com.ralrivio.walterabrasiveselector.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WAUtils {

    /**
     * Matches named, decimal and hex entities alike, since \w also covers the "x" and hex digits.
     * For example, "&eacute;", "&#233;" and "&#xE9;" all match.
     */
    private static final Pattern HTML_ENTITY = Pattern.compile("&#?\\w+;");

    /**
     * The value of a key as the given class (String, Integer); null when the key is missing or
     * holds JSON null.
     */
    public static Object getElementForKey(JsonObject json, String key, Class<?> type) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) return null;
        // A new Gson is built on every call.
        return new Gson().fromJson(element, type);
    }

    /**
     * Decodes the HTML character entities of a text, such as "&amp;eacute;" or "&amp;#233;", and
     * leaves the rest of it as it is.
     */
    public static String parseSpecialHtmlCharacters(String text) {
        // A null text stays null.
        if (text == null) return null;
        Matcher matcher = HTML_ENTITY.matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            // The decoded text is quoted because a "$" or "\" in it would otherwise be read as a
            // group reference by appendReplacement. Example: "Caf&eacute; &amp; co" becomes "Café
            // & co".
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(Html.fromHtml(matcher.group()).toString()));
        }
        matcher.appendTail(decoded);
        return decoded.toString();
    }

    public static Boolean isNetworkOnline() {
        ConnectivityManager cm = (ConnectivityManager) WASession.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
