/*
 * Keeps named RxJava timers in two maps keyed by tag, one for one-shot timers and one for
 * repeating timers. Starting a timer with a tag already in use disposes the old one first, and a
 * tag can later be stopped on its own. Timers wait on the io scheduler and run the action on the
 * Android main thread. The clear methods dispose every live entry and return how many they
 * disposed.
 */
package com.galdavik.controller;

import com.galdavik.activity.TXSmartApp;
import com.galdavik.utility.LogUtility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxTimerController {
    private static RxTimerController instance = null;
    /**
     * Maps a tag to the Disposable of a one-shot timer. An entry stays after its timer fires,
     * until startTimer or stopTimer2 with the same tag removes it.
     */
    private ConcurrentHashMap<String, Disposable> timers = new ConcurrentHashMap<>();
    /**
     * Maps a tag to the Disposable of a repeating interval timer.
     */
    private ConcurrentHashMap<String, Disposable> repeatingTimers = new ConcurrentHashMap<>();
    private static String logTag = "RxTimerController";

    private RxTimerController() {
    }

    /**
     * Locking on the class ensures only one instance is created across threads. Creation is logged
     * only when storage permission is held.
     */
    public static RxTimerController getInstance() {
        synchronized (RxTimerController.class) {
            if (instance == null) {
                instance = new RxTimerController();
                if (PermissionController.hasStoragePermission(TXSmartApp.getContext())) {
                    LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call " + "getInstance, Instance created", logTag);
                }
            }
        }
        return instance;
    }

    /**
     * The new Disposable is returned and also stored under tag. Example: startTimer("a", 5,
     * SECONDS, x) followed within 5s by startTimer("a", 2, SECONDS, y) disposes the first timer,
     * so only y runs, 2s later.
     */
    public Disposable startTimer(final String tag, long delay, TimeUnit unit, final Consumer<Long> action) {
        Disposable disposable = timers.get(tag);
        if (disposable != null) {
            disposable.dispose();
            timers.remove(tag);
            LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call getTimer(), disposed old Disposable.", logTag);
        }
        // If action throws, the exception reaches the error consumer below and is logged, and the
        // timer ends.
        disposable = io.reactivex.Observable.timer(delay, unit).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long l) throws Exception {
                LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call getTimer(), accept() called with tag :" + tag + " long :" + l, logTag);
                action.accept(l);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtility.logError(LogUtility.LogType.GENERAL,"Call getTimer(), tag :" + tag + "  Exception :" + throwable, logTag);
            }
        });
        timers.put(tag, disposable);
        return disposable;
    }

    public int clearAllTimers2() {
        int rs = 0;
        // ConcurrentHashMap iterators are weakly consistent, so removing entries inside this loop
        // does not throw ConcurrentModificationException. Entries already disposed, such as
        // one-shot timers that have fired, are neither counted nor removed.
        for (Map.Entry<String, Disposable> entry : this.timers.entrySet()) {
            Disposable disposable = entry.getValue();
            String key = entry.getKey();
            if (!disposable.isDisposed()) {
                disposable.dispose();
                rs++;
                this.timers.remove(key);
            }
        }
        LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call clearAllTimers(), disposed count " + rs + " Available disposal " + timers.size(), logTag);
        return rs;
    }

    public int clearAllRepetitiveTimers() {
        int rs = 0;
        for (Map.Entry<String, Disposable> entry : this.repeatingTimers.entrySet()) {
            Disposable disposable = entry.getValue();
            String key = entry.getKey();
            if (!disposable.isDisposed()) {
                disposable.dispose();
                rs++;
                this.repeatingTimers.remove(key);
            }
        }
        LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call clearAllRepetitiveTimer(), disposed count " + rs + " Available disposal " + repeatingTimers.size(), logTag);
        return rs;
    }

    public int clearAll2() {
        // Repeating timers are cleared before one-shot timers. The total counts only timers that
        // were still live.
        int totalRs = 0 + this.clearAllRepetitiveTimers() + this.clearAllTimers2();
        LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call clearAll(), total disposed count " + totalRs, logTag);
        LogUtility.logInfo(LogUtility.LogType.GENERAL,"Available Repeating disposal:" + repeatingTimers.size(), logTag);
        LogUtility.logInfo(LogUtility.LogType.GENERAL,"Available Repeating disposal:" + timers.size(), logTag);
        return totalRs;
    }

    /**
     * interval uses delay both as the first wait and as the period. For example, 10 SECONDS ticks
     * at 10s, 20s and 30s with values 0, 1 and 2, and continues until disposed.
     */
    public Disposable setRepetitiveTimer2(final String tag, long delay, TimeUnit unit, final Consumer<Long> action) {
        LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call " + "setRepetitiveTimer ", logTag);
        Disposable disposable = this.repeatingTimers.get(tag);
        if (disposable != null) {
            disposable.dispose();
            this.repeatingTimers.remove(tag);
            LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call setRepetitiveTimer(), disposed old Disposable", logTag);
        }
        disposable = io.reactivex.Observable.interval(delay, unit).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long l) throws Exception {
                LogUtility.logInfo(LogUtility.LogType.GENERAL,"Call setRepetitiveTimer(), accept() called with tag: " + tag + " long:" + l, logTag);
                action.accept(l);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // An error, including one thrown by action, ends the interval, while its entry
                // stays in the map.
                LogUtility.logError(LogUtility.LogType.GENERAL,"Call setRepetitiveTimer(), Exception :" + throwable, logTag);
            }
        });
        this.repeatingTimers.put(tag, disposable);
        return disposable;
    }

    /**
     * Returns true whenever an entry exists under tag, even if that timer had already ended.
     * Returns false when there is no entry.
     */
    public boolean stopRepetitiveTimer(String tag) {
        Disposable disposable = this.repeatingTimers.get(tag);
        boolean isDisposed = false;
        StringBuilder stringBuilder;

        if (disposable != null) {
            disposable.dispose();
            this.repeatingTimers.remove(tag);
            stringBuilder = new StringBuilder();
            stringBuilder.append("Call ");
            stringBuilder.append("setRepetitiveTimer");
            stringBuilder.append("() for TAG:");
            stringBuilder.append(tag);
            stringBuilder.append(",  Disposable disposed.");
            LogUtility.logInfo(LogUtility.LogType.GENERAL,stringBuilder.toString(), logTag);
            isDisposed= true;
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Call ");
            stringBuilder.append("setRepetitiveTimer");
            stringBuilder.append("()");
            stringBuilder.append("for TAG:");
            stringBuilder.append(tag);
            stringBuilder.append(", Already disposed Disposable or not exist.");
            LogUtility.logInfo(LogUtility.LogType.GENERAL,stringBuilder.toString(), logTag);
        }
        return isDisposed;
    }

    /**
     * Returns true for any stored entry, including a one-shot timer that has already fired and is
     * still in the map.
     */
    public boolean stopTimer2(String tag) {
        Disposable disposable = this.timers.get(tag);
        boolean isDisposed = false;
        StringBuilder stringBuilder;
        if (disposable != null) {
            disposable.dispose();
            this.timers.remove(tag);
            stringBuilder = new StringBuilder();
            stringBuilder.append("Call ");
            stringBuilder.append("stopTimer");
            stringBuilder.append("()for TAG:");
            stringBuilder.append(tag);
            stringBuilder.append(", disposed Disposable.");
            LogUtility.logInfo(LogUtility.LogType.GENERAL, stringBuilder.toString(), logTag);
            isDisposed = true;
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Call ");
            stringBuilder.append("stopTimer");
            stringBuilder.append("() for TAG:");
            stringBuilder.append(tag);
            stringBuilder.append(", Already disposed Disposable or not exist.");
            LogUtility.logInfo(LogUtility.LogType.GENERAL,stringBuilder.toString(), logTag);
        }
        return isDisposed;
    }

}
