/*
 * Pairs an int code with an untyped payload; the code defaults to 0, the payload to null, and
 * callers must cast the payload.
 */
package com.syledor.tapatalkpro.bean;

public final class ResultHolder {
    private int code;
    private Object payload;

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    public final Object getPayload() {
        return payload;
    }
}
