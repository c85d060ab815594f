/*
 * Stand-in for RxAndroid 1's AndroidSchedulers (served only as an AAR): hands on to RxJava's
 * Schedulers.from over a Handler on the main Looper.
 */
package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class AndroidSchedulers {
    private AndroidSchedulers() {
    }

    /**
     * Builds a new Handler-backed Scheduler on every call, while RxAndroid returns one shared
     * main-thread Scheduler.
     */
    public static Scheduler mainThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
