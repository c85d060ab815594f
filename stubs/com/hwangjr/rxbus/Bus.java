/*
 * Stand-in for RxBus's Bus (not served as a jar): register and unregister objects, and post an event
 * under a tag to every registered method whose @Subscribe names that tag, on the main thread.
 */
package com.hwangjr.rxbus;

import android.os.Handler;
import android.os.Looper;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Bus {
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void register(Object object) {
        if (!subscribers.contains(object)) {
            subscribers.add(object);
        }
    }

    public synchronized void unregister(Object object) {
        subscribers.remove(object);
    }

    public void post(String tag, final Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (final Object target : targets) {
            for (final Method method : target.getClass().getMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // Matches on the tag alone and passes the event to every such method whatever its
                // parameter type, unlike RxBus, which keys subscribers by tag and event class.
                if (subscribe == null || !hasTag(subscribe, tag)) {
                    continue;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(method, target, event);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(method, target, event);
                        }
                    });
                }
            }
        }
    }

    private static boolean hasTag(Subscribe subscribe, String tag) {
        for (Tag t : subscribe.tags()) {
            if (t.value().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Method method, Object target, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
