package com.vallavan.lib.leto.api.ad;

public interface DownloadCallback {
    //启动下载上报
    void onDownloadStart();
    //开始下载后id回传
    void setDownloadId(long id);
    //下载取消
    void onDownloadCancel();

}
