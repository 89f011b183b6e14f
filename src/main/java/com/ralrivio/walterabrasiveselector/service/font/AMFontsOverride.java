/*
 * Loads a font from the app's assets and writes it by reflection into one of the static default
 * Typeface fields, so text that uses that default draws with the asset font. setupDefaultFonts
 * puts one fixed asset into the SANS_SERIF field through setDefaultFont, which builds the Typeface
 * and passes it to replaceFont.
 */
package com.ralrivio.walterabrasiveselector.service.font;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.lang.reflect.Field;

public final class AMFontsOverride {

    public static void setupDefaultFonts(Context context){
        setDefaultFont(context, "SANS_SERIF", "SourceSansPro-Regular.ttf");
    }

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            // The asset path is the fonts folder plus the name, e.g.
            // fonts/SourceSansPro-Regular.ttf; a missing or bad asset throws a RuntimeException,
            // which is swallowed so the old default stays in place.
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts" + File.separator + fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        } catch(RuntimeException ex) {}

    }

    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            // The null target works because the field is static; if Typeface has no field of that
            // name, the stack trace is printed and nothing changes.
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
