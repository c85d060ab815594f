/*
 * Process-wide holder for the running UpdateZipService, so callers can start a zip download or
 * stop the service without binding to it themselves.
 */
package com.gardero.island.manager;

import com.gardero.island.bean.ApkVersion;
import com.gardero.island.http.listener.DownloadListener;
import com.gardero.island.service.UpdateZipService;

public class UpdateZipServiceManager {
    private UpdateZipService updateService;

    /**
     * 内部类加载实现单例模式
     */
    private static class UpdateServiceHolder {
        private static final UpdateZipServiceManager instance = new UpdateZipServiceManager();
    }

    public static  UpdateZipServiceManager getInstance() {
        return UpdateServiceHolder.instance;
    }

    public void setUpdateService(UpdateZipService service) {
        getInstance().updateService = service;
    }

    public UpdateZipService getUpdateService() {
        return getInstance().updateService;
    }

    public void startDownload(ApkVersion apkVersion , DownloadListener listener) {
        // With no registered service the request is dropped and the listener is never called.
        if (getUpdateService() != null) {
            getUpdateService().downloadUpdate(apkVersion, listener);
        }
    }

    public void stopUpdateService() {
        // setUpdateService must have stored a service first, because this call has no null check.
        getUpdateService().stopSelf();
    }
}
