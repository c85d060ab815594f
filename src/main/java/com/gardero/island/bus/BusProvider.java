/*
 * Lazily creates one shared RxBus Bus; the method is synchronized so concurrent first calls cannot
 * create two instances.
 */
package com.gardero.island.bus;

import com.hwangjr.rxbus.Bus;

public final class BusProvider {
    private static Bus bus;

    public static synchronized Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }
}
