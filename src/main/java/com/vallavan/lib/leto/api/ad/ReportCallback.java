/*
 * Notifies a reporter whether a tracking report request succeeded or failed.
 */
package com.vallavan.lib.leto.api.ad;

public interface ReportCallback {
    /**
     * 上报接口调用成功
     */
    void onReportSuccess();

    /**
     * 上报接口调用失败
     */
    void onReportFailure();
}
