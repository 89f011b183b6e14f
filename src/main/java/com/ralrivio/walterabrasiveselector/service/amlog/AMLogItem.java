/*
 * Plain record of one log entry: category, class, function, message, line number, thread name and
 * severity level. AMLog.addToLogArray creates these entries and keeps them in its bounded
 * in-memory list.
 */
package com.ralrivio.walterabrasiveselector.service.amlog;

/**
 * Log item to be stored in a hosting item category
 */

public class AMLogItem {
    public enum EMIGLogItemState {
        Flow,
        Info,
        Error,
    }

    /**
     * The constructor does not set this field, so it stays null unless it is assigned afterwards.
     */
    public String file;
    public String category;
    public String className;
    public String function;
    public String message;
    public String threadName;
    public Integer lineNumber;

    public EMIGLogItemState level;

    /**
     * Default item constructor
     */

    public AMLogItem(String category, String className, String function, String message, Integer lineNumber, String threadName, EMIGLogItemState level) {
        this.category = category;
        this.className = className;
        this.function = function;
        this.message = message;
        this.lineNumber = lineNumber;
        this.threadName = threadName;
        this.level = level;
    }
}
