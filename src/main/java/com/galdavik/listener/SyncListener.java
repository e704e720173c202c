package com.galdavik.listener;

import com.galdavik.utility.ValueHolder;

/**
 * Receives the result of a sync task. BaseStatusTask hands each result to onResult, and
 * AsyncTaskManager, the only implementor, posts it on the EventBus through postEvent.
 */
public interface SyncListener {

	void postEvent(ValueHolder obj);

	default void onResult(ValueHolder result) {
		postEvent(result);
	}
}
