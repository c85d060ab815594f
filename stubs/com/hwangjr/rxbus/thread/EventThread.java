/*
 * Stand-in for RxBus's EventThread (not served as a jar): Bus delivers every event on the main thread.
 */
package com.hwangjr.rxbus.thread;

/**
 * Only MAIN_THREAD exists here, while RxBus's EventThread also offers others, such as IO and
 * NEW_THREAD.
 */
public enum EventThread {
    MAIN_THREAD
}
