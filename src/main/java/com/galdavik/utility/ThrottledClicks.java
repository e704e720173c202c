/*
 * Stops repeated taps by pairing RxBinding click streams with enable state: each click disables
 * the view and runs the listener at once, and after intervalMs the view is enabled again on the
 * Android main thread. Item clicks on an AdapterView take the same path. Disposing the returned
 * Disposable ends this; replaceCellClicks keeps one such subscription per recycled cell in a
 * CompositeDisposable.
 */
package com.galdavik.utility;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.galdavik.activity.R;

import java.util.concurrent.TimeUnit;

public final class ThrottledClicks {

    @SuppressLint("CheckResult")
    public static io.reactivex.disposables.Disposable throttleClicks(final View view, final View.OnClickListener onClickListener, int intervalMs) {
        // A null view gets no subscription and the caller receives null instead of a Disposable.
        if (view == null) {
            return null;
        }
        // The view stays disabled until the click has passed the throttle on the main thread
        return com.jakewharton.rxbinding2.view.RxView.clicks(view).map(click -> {
            // map runs as each click arrives, so disabling and the listener call precede the
            // delay; with intervalMs 500, a tap at 0 ms fires once and the view is enabled again
            // near 500 ms.
            return disableAndClick(view, onClickListener, click);
        }).delay(intervalMs, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(click -> {
            enableView(view, click);
        });
    }

    private static Object disableAndClick(View view, View.OnClickListener onClickListener, Object click) {
        view.setEnabled(false);
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        return click;
    }

    private static void enableView(View view, Object click) {
        view.setEnabled(true);
    }

    @SuppressLint("CheckResult")
    public static io.reactivex.disposables.Disposable throttleItemClicks(final AdapterView adapterView, final AdapterView.OnItemClickListener onItemClickListener, int intervalMs) {
        if (adapterView == null) {
            return null;
        }
        return com.jakewharton.rxbinding2.widget.RxAdapterView.itemClickEvents((AdapterView<?>) adapterView).map(event -> {
            return disableAndItemClick(adapterView, onItemClickListener, event);
        }).delay(intervalMs, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(event -> {
            enableAdapterView(adapterView, event);
        });
    }

    private static com.jakewharton.rxbinding2.widget.AdapterViewItemClickEvent disableAndItemClick(AdapterView adapterView, AdapterView.OnItemClickListener onItemClickListener, com.jakewharton.rxbinding2.widget.AdapterViewItemClickEvent event) {
        adapterView.setEnabled(false);
        // Without a listener the view is still disabled and enabled again, so taps are only
        // blocked.
        if (onItemClickListener == null) {
            return event;
        }
        onItemClickListener.onItemClick(adapterView, event.clickedView(), event.position(), event.id());
        return event;
    }

    private static void enableAdapterView(AdapterView adapterView, Object event) {
        adapterView.setEnabled(true);
    }

    /**
     * Adds clicks to the group in place of the subscription that an earlier bind of this reused
     * grid cell tagged on holder; that one is removed from the group, which disposes it.
     */
    public static void replaceCellClicks(io.reactivex.disposables.CompositeDisposable group, View holder, io.reactivex.disposables.Disposable clicks) {
        // The previous subscription is kept as a view tag under R.id.linearGridImageLayout, so one
        // holder keeps at most one live subscription in the group.
        Object oldClicks = holder.getTag(R.id.linearGridImageLayout);
        if (oldClicks instanceof io.reactivex.disposables.Disposable) {
            group.remove((io.reactivex.disposables.Disposable) oldClicks);
        }
        group.add(clicks);
        holder.setTag(R.id.linearGridImageLayout, clicks);
    }
}
