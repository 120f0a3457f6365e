package com.syledor.tapatalkpro.util.tk;

/**
 * An error ending an Rx stream of the app, with a message that can be shown to the user.
 * A stream that failed because the server's answer could not be read (for example a web page
 * put in front of the forum) sets that reading error as the cause: isParseError then says so.
 */
public class TkRxException extends RuntimeException {
    public TkRxException(String message) {
        super(message);
    }

    public String getMsg() {
        return getMessage();
    }

    /** The cause chain holds an XML or number reading error. */
    public boolean isParseError() {
        for (Throwable t = getCause(); t != null; t = t.getCause()) {
            if (t instanceof org.xml.sax.SAXException || t instanceof NumberFormatException
                    || t.getClass().getName().endsWith("ParseException")) {
                return true;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }
}
