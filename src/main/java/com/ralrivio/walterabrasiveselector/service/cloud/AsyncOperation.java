/*
 * Abstract base with a shared static Context and a cancel that does nothing unless overridden.
 */
package com.ralrivio.walterabrasiveselector.service.cloud;

import android.content.Context;

/**
 * Generic operation definition
 */

public abstract class AsyncOperation {

    public static Context context;

    public void cancel() { }
}
