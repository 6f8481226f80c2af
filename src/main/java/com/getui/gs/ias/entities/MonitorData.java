package com.getui.gs.ias.entities;

/**
 * Fields are package-private with no accessors. InterfaceMonitor reads them directly from the same
 * package.
 */
public class MonitorData {
    /**
     * 接口名称
     */
    String interfaceName;

    /**
     * 接口执行总耗时
     */
    long netConsume;

    /**
     * 请求体大小
     */
    long reqSize;

    /**
     * 响应体大小
     */
    long respSize;

    /**
     * 返回码
     */
    int returnCode;

    /**
     * 结果类型：1 表示成功,2 表示失败，4 表示逻辑失败
     */
    int resultType;

    /**
     * 总采样率
     */
    int sampling;



}
