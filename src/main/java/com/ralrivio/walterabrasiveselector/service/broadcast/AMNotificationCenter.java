package com.ralrivio.walterabrasiveselector.service.broadcast;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

/*
* Broadcast notification center like Objective-C NSNotificationCenter
* */
public class AMNotificationCenter {

    /**
     * Holds the simple class name, for use as a log tag.
     */
    private static final String CLASSTAG = AMNotificationCenter.class.getSimpleName();

    // Context broadcast shared instance
    public static Context context;

    /**
     * Post a notification
     *
     * @param name   String
     * @param object Generic object, it has to be Serializable (Listeners will need to cast the
     *               value)
     */
    public static void postNotification(String name, Serializable object, Map<String, Serializable> additionalValues) {
        // The notification name becomes the Intent action; receivers register for that exact
        // string.
        Intent intent = new Intent(name);
        if (object != null) {
            // Listeners read the object back under the key "NotificationObject".
            intent.putExtra("NotificationObject", object);
        }

        // Each extra is put after the object, so an additional key of "NotificationObject"
        // overwrites it.
        if (additionalValues != null) {
            for (Map.Entry<String, Serializable> pair : additionalValues.entrySet()) {
                intent.putExtra(pair.getKey(), pair.getValue());
            }
        }

        context.sendBroadcast(intent);
    }
}
