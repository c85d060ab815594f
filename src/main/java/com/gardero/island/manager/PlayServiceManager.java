/*
 * Process-wide holder for the bound PlayService, created lazily through a holder class, with a
 * pause call that does nothing until a service is set.
 */
package com.gardero.island.manager;

import com.gardero.island.service.PlayService;

public class PlayServiceManager {
    /**
     * Starts at -1 and becomes 1 once pausePlayback pauses a registered service.
     */
    private int pausedState=-1;

    /**
     * 内部类加载实现单例模式
     */
    private static class PlayServiceHolder {
        private static final PlayServiceManager instance = new PlayServiceManager();
    }

    public static PlayServiceManager getInstance() {
        return PlayServiceHolder.instance;
    }

    private PlayService playService;

    public void setPlayService(PlayService service) {
        getInstance().playService = service;
    }

    public PlayService getPlayService() {
        return getInstance().playService;
    }

    /**
     * 暂停音频播放
     * 调用此方法可以在不停止服务的情况下暂停当前播放的音频
     */
    public void pausePlayback() {
        if (getPlayService() != null) {
            getPlayService().pause();
            pausedState = 1; // 设置暂停状态
        }
    }
}
