/*
 * Per-interface call record: name, elapsed time, request and response sizes, return code, result
 * type and sampling rate. It can be built from the name alone and filled through setters, built
 * from all values at once, or copied from a MonitorData. The copy reads MonitorData's
 * package-private fields directly, which works because both classes share a package.
 */
package com.getui.gs.ias.entities;

public class InterfaceMonitor {
    /**
     * The three result types are distinct bits: 1, 1 << 1 = 2 and 1 << 2 = 4, the codes listed on
     * resultType.
     */
    public static final int RESULT_TYPE_SUCCESS = 1;          // 成功
    public static final int RESULT_TYPE_FAILURE = 1 << 1;     // 技术失败
    public static final int RESULT_TYPE_LOGIC_FAILURE = 1<< 2;// 逻辑失败

    private String interfaceName;

    /**
     * 接口执行总耗时
     */
    private long netConsume;

    /**
     * 请求体大小
     */
    private long reqSize;

    /**
     * 响应体大小
     */
    private long respSize;

    /**
     * 返回码
     */
    private int returnCode;

    /**
     * 结果类型：1 表示成功,2 表示失败，4 表示逻辑失败
     */
    private int resultType;

    /**
     * 采样率
     */
    private int sampling;

    /**
     * Arguments follow field order; resultType is expected to be one of the RESULT_TYPE constants,
     * but nothing here checks it.
     */
    public InterfaceMonitor(String interfaceName, long netConsume, long reqSize, long respSize, int returnCode, int resultType, int sampling) {
        this.interfaceName = interfaceName;
        this.netConsume = netConsume;
        this.reqSize = reqSize;
        this.respSize = respSize;
        this.returnCode = returnCode;
        this.resultType = resultType;
        this.sampling = sampling;
    }

    /**
     * Every numeric field stays 0, so resultType matches none of the three constants until it is
     * set.
     */
    public InterfaceMonitor(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * Copies all seven fields one for one; a null monitorData throws NullPointerException on the
     * first read.
     */
    public InterfaceMonitor(MonitorData monitorData) {
        this.interfaceName = monitorData.interfaceName;
        this.netConsume = monitorData.netConsume;
        this.reqSize = monitorData.reqSize;
        this.respSize = monitorData.respSize;
        this.returnCode = monitorData.returnCode;
        this.resultType = monitorData.resultType;
        this.sampling = monitorData.sampling;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public long getNetConsume() {
        return netConsume;
    }

    public void setNetConsume(long netConsume) {
        this.netConsume = netConsume;
    }

    public long getReqSize() {
        return reqSize;
    }

    public void setReqSize(long reqSize) {
        this.reqSize = reqSize;
    }

    public long getRespSize() {
        return respSize;
    }

    public void setRespSize(long respSize) {
        this.respSize = respSize;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getSampling() {
        return sampling;
    }

    public void setSampling(int sampling) {
        this.sampling = sampling;
    }
}
