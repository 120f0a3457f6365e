package com.syledor.tapatalkpro.action.common;

/**
 * Outcome of an action sent to the forum or the web services: whether it succeeded and the text
 * the server gave with it.
 */
public class ActionResult {
    public boolean success;
    public String message;

    public ActionResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
