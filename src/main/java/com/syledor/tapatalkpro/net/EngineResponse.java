package com.syledor.tapatalkpro.net;

import android.content.Context;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.ValueConverter;

import java.util.HashMap;

/**
 * The answer to one forum call: the method called, the decoded answer (a HashMap for a struct,
 * Object[] for an array, byte[] for base64), and whether the call went through. A call that went
 * through may still be refused by the forum: then the answer holds result=false and result_text.
 */
public class EngineResponse {
    private final String method;
    private final Object response;
    private final boolean success;
    private final String errorMessage;

    public EngineResponse(String method, Object response, boolean success, String errorMessage) {
        this.method = method;
        this.response = response;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    private boolean parseError;

    /**
     * The call failed because the answer could not be read as XML-RPC (for example a browser
     * check's web page put in front of the forum).
     */
    public boolean isParseError() {
        return parseError;
    }

    /** Notes whether error, the failure of this call, was a reading (parse) error. */
    public EngineResponse withError(Throwable error) {
        for (Throwable t = error; t != null && !parseError; t = t.getCause() == t ? null : t.getCause()) {
            parseError = t instanceof org.xml.sax.SAXException;
        }
        return this;
    }

    public String getMethod() {
        return method;
    }

    public Object getResponse() {
        return response;
    }

    /**
     * True when the forum answered; false when the call failed on the way (no connection, an HTTP
     * error, an XML-RPC fault).
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * The reason of a failed call, or the forum's result_text when it answered result=false;
     * null otherwise.
     */
    public String getErrorMessage() {
        if (errorMessage != null) {
            return errorMessage;
        }
        if (response instanceof HashMap) {
            HashMap map = (HashMap) response;
            if (Boolean.FALSE.equals(map.get("result")) && map.get("result_text") != null) {
                return ValueConverter.asString(map.get("result_text"));
            }
        }
        return null;
    }

    /**
     * The message shown when a call failed or was refused without a text of its own: the detail if
     * there is one; for a call that could not reach the forum, the network error text; for a fault
     * the forum raised, its message; else the generic forum error text. method names the call in
     * the log only.
     */
    public static String defaultErrorMsg(Context context, String method, Throwable error, String detail) {
        if (detail != null && detail.length() > 0) {
            return detail;
        }
        boolean network = false;
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof java.io.IOException) {
                network = true;
            }
        }
        if (!network && error != null && error.getMessage() != null && error.getMessage().length() > 0) {
            return error.getMessage();
        }
        if (error != null) {
            android.util.Log.w("EngineResponse", method + " failed", error);
        }
        if (context == null) {
            return network ? "Network error" : "Forum error";
        }
        return context.getString(network ? R.string.network_error : R.string.forum_error_msg);
    }
}
