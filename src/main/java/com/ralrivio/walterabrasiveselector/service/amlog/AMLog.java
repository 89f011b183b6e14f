package com.ralrivio.walterabrasiveselector.service.amlog;

import android.util.Log;

import java.util.ArrayList;

/**
 * Logging tool
 */

public class AMLog {

    /**
     * Public and not final, so any caller can reassign this category name.
     */
    public static String CATEGORY_NONE = "none.sdk";

    // Enabled
    private static Boolean activated = true;
    /**
     * Gates both flow() and the two-argument info(); the category filters do not apply to those
     * two.
     */
    private static Boolean showFlow = true;
    /**
     * When false, nothing is kept in the in-memory list, but logcat output still happens.
     */
    private static Boolean storeInArray = true;

    // Amount of logs to keep in memory
    private static Integer maxOfStoredItems = 50;

    // List of authorized categories. If this list is empty, all categories are allowed
    private static ArrayList<String> authorizedCategories = new ArrayList<>();
    // List of ignored categories
    private static ArrayList<String> ignoredCategories = new ArrayList<>();

    // Stored array of logs
    private static ArrayList<AMLogItem> logs = new ArrayList<>();

    /**
     * Returns the live list, not a copy; callers that change it change the stored logs.
     */
    public static ArrayList<AMLogItem> getLogs() { return logs; }

    /**
     * Append an item in the flow category
     *
     * @param className    Current class name
     * @param functionName Function signature
     */
    public static void flow(String className, String functionName) {
        // Flow items are stored with the Info level, not Flow, and with no thread name.
        if (showFlow && activated)
        {
            addToLogArray("", "", className, functionName, null, "", AMLogItem.EMIGLogItemState.Info);
            Log.v(" > " + className, functionName);
        }
    }

    /**
     * Append info related to the given class
     *
     * @param className Current class name
     * @param message   Message
     */
    public static void info(String className, String message) {
        // Uses showFlow as well as activated, so turning off flow output also silences this
        // overload.
        if (showFlow && activated) {
            addToLogArray("", message, className, "", null, getThreadName(), AMLogItem.EMIGLogItemState.Info);
            Log.w(" > " + className, message);
        }
    }

    /**
     * Append an item with the Information type
     *
     * @param category     Custom category for your purpose
     * @param message      Message
     * @param className    Current class name
     * @param functionName Function signature
     */
    public static void info(String category, String message, String className, String functionName, Integer lineNumber) {
        if (!activated)
            return;

        // Items rejected by the category filters are neither stored nor sent to logcat.
        if (AMLog.checkFilters(category)) {
            addToLogArray(category, message, className, functionName, lineNumber, getThreadName(), AMLogItem.EMIGLogItemState.Info);

            String formattedMessage = className + " > " + functionName;
            if (message != null && message.length() > 0) {
                formattedMessage = formattedMessage + " | " + message;
            }

            // A null line number is printed as "null".
            formattedMessage = formattedMessage + " | l = " + lineNumber + " | thread = " + getThreadName();

            Log.w(" > " + category, formattedMessage);
        }
    }

    /**
     * Append an error
     */
    public static void error(String category, String message, String className, String functionName, Integer lineNumber) {
        if (!activated)
            return;

        if (AMLog.checkFilters(category)) {
            addToLogArray(category, message, className, functionName, lineNumber, getThreadName(), AMLogItem.EMIGLogItemState.Error);

            String formattedMessage = className + " > " + functionName;
            if (message != null && message.length() > 0) {
                formattedMessage = formattedMessage + " | " + message;
            }

            formattedMessage = formattedMessage + " | l = " + lineNumber + " | thread = " + getThreadName();

            Log.e(" > " + category, formattedMessage);
        }
    }

    /**
     * Append an error
     */
    public static void error(String category, String message, String className, String functionName, Integer lineNumber, Throwable throwable) {
        if (!activated)
            return;

        if (AMLog.checkFilters(category)) {
            addToLogArray(category, message, className, functionName, lineNumber, getThreadName(), AMLogItem.EMIGLogItemState.Error);

            String formattedMessage = className + " > " + functionName;
            if (message != null && message.length() > 0) {
                formattedMessage = formattedMessage + " | " + message;
            }

            formattedMessage = formattedMessage + " | l = " + lineNumber + " | thread = " + getThreadName();

            // Same output as the overload without a throwable, plus the throwable's stack trace in
            // logcat.
            Log.e(" > " + category, formattedMessage, throwable);
        }
    }

    /**
     * Add an item in the log array
     */
    public static synchronized void addToLogArray(String category, String message, String className, String functionName, Integer lineNumber, String threadName, AMLogItem.EMIGLogItemState level) {
        if (storeInArray) {
            // Drops the oldest item once the list is full, so at most maxOfStoredItems items are
            // kept; a value of 0 or less keeps every item.
            if (maxOfStoredItems > 0 && logs.size() >= maxOfStoredItems) {
                logs.remove(0);
            }

            logs.add(new AMLogItem(category, className, functionName, message, lineNumber, threadName, level));
        }
    }

    /**
     * Check the status of the current filters (ignored and allowed classes)
     */
    public static Boolean checkFilters(String category) {
        // Matches on a substring of the list's text form, so "net" passes when "network" is
        // allowed; an empty allow list lets every category through.
        if (!authorizedCategories.toString().contains(category) && authorizedCategories.size() != 0)
            return false;

        // The same substring match applies, so ignoring "network" also drops "net".
        if (ignoredCategories.toString().contains(category))
            return false;

        return true;
    }

    /**
     * Get the current line number
     */
    public static int getLineNumber() {
        // Index 3 skips getStackTrace, this method and the caller's own frame; this depends on
        // being called directly from the method whose caller line is wanted.
        return Thread.currentThread().getStackTrace()[3].getLineNumber();
    }

    /**
     * Get the current thread name
     */
    public static String getThreadName() {
        return Thread.currentThread().getName();
    }
}
