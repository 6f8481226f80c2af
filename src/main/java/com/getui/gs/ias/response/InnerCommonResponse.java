/*
 * Holds the inner status block of an upload response: error code, message, cost and result, filled
 * through setters by PageEventUploadResponse. Ints left unset stay 0, and errmsg and cost have no
 * getters, appearing only in toString().
 */
package com.getui.gs.ias.response;

public class InnerCommonResponse {
    protected int errno;
    protected String errmsg;
    protected String cost;
    protected int result;

    public InnerCommonResponse() {}

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "InnerCommonResponse{errno=" + this.errno + ", errmsg=\'" + this.errmsg + '\'' + ", cost=\'" + this.cost + '\'' + ", result=\'" + this.result + '\'' + '}';
    }
}
