/*
 * Callbacks for a single file download. DownloadTask fills onProgress with percent 0 whenever the
 * total size is unknown.
 */
package com.gardero.island.http.listener;

/**
 * 下载回调，在主线程调用
 */
public interface DownloadListener {
    /**
     * @param read    已下载字节数
     * @param count   总字节数
     * @param percent 百分比
     */
    void onProgress(int read, int count, int percent);

    void onPaused();

    void onCanceled();

    void onSuccess();

    void onFailed();
}
