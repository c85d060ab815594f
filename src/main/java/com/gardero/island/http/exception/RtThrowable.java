/*
 * Wraps any failure of a version request and keeps it as the cause.
 */
package com.gardero.island.http.exception;

/**
 * 网络请求失败时交给回调的异常
 */
public class RtThrowable extends Exception {
    public RtThrowable(Throwable cause) {
        super(cause);
    }
}
