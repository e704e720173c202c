package com.galdavik.utility;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import java.util.concurrent.TimeUnit;

public final class ThrottledClicks {

    @SuppressLint("CheckResult")
    public static a.a.b.b_2 throttleClicks(final View view, final View.OnClickListener onClickListener, int intervalMs) {
        // A null view gives a null result, so callers must check the return value before using it.
        if (view == null) {
            return null;
        }
        // The view stays disabled until the click has passed the throttle on the main thread
        return com.b.a.b.a_2.a(view).a(click -> {
            return disableAndClick(view, onClickListener, click);
        }).c(intervalMs, TimeUnit.MILLISECONDS).a(a.a.a.b.a_2.a()).a(click -> {
            enableView(view, click);
        });
    }

    private static b.c disableAndClick(View view, View.OnClickListener onClickListener, b.c click) {
        // The view is disabled before the listener runs, and only enableView turns it back on.
        view.setEnabled(false);
        // With a null listener the view is still disabled and the click is still passed along the
        // chain.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
        return click;
    }

    /**
     * The click argument is not used; only the view's enabled state changes.
     */
    private static void enableView(View view, b.c click) {
        view.setEnabled(true);
    }

    @SuppressLint("CheckResult")
    public static a.a.b.b_2 throttleItemClicks(final AdapterView adapterView, final AdapterView.OnItemClickListener onItemClickListener, int intervalMs) {
        // A null adapter view gives a null result, as in throttleClicks.
        if (adapterView == null) {
            return null;
        }
        return com.b.a.c.c.a(adapterView).a(event -> {
            return disableAndItemClick(adapterView, onItemClickListener, event);
        }).c(intervalMs, TimeUnit.MILLISECONDS).a(a.a.a.b.a_2.a()).a(event -> {
            enableAdapterView(adapterView, (Object) event);
        });
    }

    private static com.b.a.c.a_2 disableAndItemClick(AdapterView adapterView, AdapterView.OnItemClickListener onItemClickListener, com.b.a.c.a_2 event) {
        // Disabling comes first so the adapter view is off while the item listener runs.
        adapterView.setEnabled(false);
        // With no listener the event is still returned, so the rest of the chain still receives
        // it.
        if (onItemClickListener == null) {
            return event;
        }
        onItemClickListener.onItemClick(adapterView, event.a(), event.b(), event.c());
        return event;
    }

    private static void enableAdapterView(AdapterView adapterView, Object event) {
        adapterView.setEnabled(true);
    }
}
