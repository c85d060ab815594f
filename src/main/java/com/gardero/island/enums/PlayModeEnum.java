/*
 * Pairs each play mode with the int it is stored as, and maps stored ints back to modes.
 */
package com.gardero.island.enums;

/**
 * 播放模式
 */
public enum PlayModeEnum {
    SINGLE(0),
    SHUFFLE(1);

    private final int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Unknown values fall back to SINGLE rather than failing: valueOf(1) gives SHUFFLE and
     * valueOf(7) gives SINGLE.
     */
    public static PlayModeEnum valueOf(int value) {
        for (PlayModeEnum mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return SINGLE;
    }
}
