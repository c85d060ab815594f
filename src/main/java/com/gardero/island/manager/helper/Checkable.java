package com.gardero.island.manager.helper;

/**
 * 就绪检查接口
 */
public interface Checkable {

    /**
     * 判断目标是否已就绪
     *
     * @return true 表示已就绪，false 表示未就绪
     */
    boolean isReady();
}
