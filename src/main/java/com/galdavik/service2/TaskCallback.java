/*
 * Callback with a single no-argument completion notification.
 */
package com.galdavik.service2;

public interface TaskCallback {
    void onComplete();
}
