/*
 * Stand-in for the support library's ContextCompat, which no registry here serves: only the
 * getDrawable(Context, int) that the app calls, handed on to the framework.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    /**
     * This always calls Context.getDrawable, unlike the support library, which uses
     * Resources.getDrawable below API 21.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
