/*
 * Holds the top-level errno and errmsg of a response; subclasses fill the protected fields, and
 * errno defaults to 0.
 */
package com.getui.gs.ias.response;

public class OuterCommonResponse {
    protected int errno;
    protected String errmsg;

    public OuterCommonResponse() {}

    public int getErrno() {
        return this.errno;
    }

    @Override
    public String toString() {
        return "OuterCommonResponse{errno=" + this.errno + ", errmsg=\'" + this.errmsg + '\'' + '}';
    }
}
