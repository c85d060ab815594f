package com.gardero.island.manager.helper;

/**
 * 返回键检查接口
 */
public interface Checkable {

    /**
     * 判断返回键是否已被处理
     *
     * @return true 表示已处理，false 表示未处理
     */
    boolean onBackPressed();
}
