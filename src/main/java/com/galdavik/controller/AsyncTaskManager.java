/*
 * Singleton that builds a fresh set of five background tasks on each start call and runs them
 * concurrently. Callers can ask whether a given task is running by its numeric id. The manager is
 * passed to every task as its SyncListener and forwards the events they post to the default
 * EventBus. Before creating new tasks, start cancels any that are still running from the previous
 * round.
 */
package com.galdavik.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.galdavik.listener.SyncListener;
import com.galdavik.service2.BackgroundSyncTask;
import com.galdavik.service2.BaseStatusTask;
import com.galdavik.service2.CleanupTask;
import com.galdavik.service2.PlanningTask;
import com.galdavik.service2.ReloadTask;
import com.galdavik.service2.RetrySyncTask;
import com.galdavik.utility.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public final class AsyncTaskManager implements SyncListener {
	private final String logTag = AsyncTaskManager.class.getName();
	private static  AsyncTaskManager instance;
	/**
	 * This list is null until the first start or resetTaskList call, and it is replaced by a new
	 * list on each reset.
	 */
	List<BaseStatusTask> tasks=null;
	PlanningTask planningTask;
	RetrySyncTask retrySyncTask;
	ReloadTask reloadTask;
	BackgroundSyncTask backgroundSyncTask;
	CleanupTask cleanupTask;

	private AsyncTaskManager()
	{}

	public static AsyncTaskManager getInstance(){
		if(instance ==null){
			instance = new AsyncTaskManager();
		}
		return instance;
	}

	/**
	 * On API 11 and later, executeOnExecutor with the thread pool lets the tasks run in parallel.
	 * Plain execute on newer platforms would run them one at a time on a serial executor.
	 */
	private void executeTasks(){
		if(tasks !=null && tasks.size()>0) {
			for (BaseStatusTask baseAsyncTask : tasks) {
				Log.i(logTag, " MethodName: execute : baseAsyncTask instanceOF " + baseAsyncTask.getClass().getName());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					baseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[0]);
				} else {
					baseAsyncTask.execute(new Void[0]);
				}
			}
		}
	}

	/**
	 * The ids passed here are planning 1, reload 2, cleanup 3, background sync 4 and retry 5, and
	 * isTaskRunning depends on these numbers. Only the planning task receives isFirstTimeSync, as
	 * its retry flag.
	 */
	public void start(Context context,boolean isFirstTimeSync,boolean backGroundUpdateSync) {
		resetTaskList();
		// Tasks are added in the order planning, retry, cleanup, reload, background sync. They are
		// started in that order but may overlap once they are running.
		planningTask = new PlanningTask(context, this, 1);
		planningTask.setShouldRetry(isFirstTimeSync);
		tasks.add(planningTask);
		retrySyncTask = new RetrySyncTask(context, this, 5);
		tasks.add(retrySyncTask);
		cleanupTask = new CleanupTask(context, this, 3);
		tasks.add(cleanupTask);
		reloadTask = new ReloadTask(context, this, 2);
		tasks.add(reloadTask);
		backgroundSyncTask = new BackgroundSyncTask(context, this, 4);
		tasks.add(backgroundSyncTask);
		Log.i(logTag, " MethodName: executeServerTask(): Inside Condition " + tasks.size());
		executeTasks();

	}

	@Override
	public void postEvent(ValueHolder obj) {
	    org.greenrobot.eventbus.EventBus.getDefault().post(obj);
    }

	/**
	 * Returns false for an unknown id, and for a task that was never created or is pending or
	 * finished.
	 */
	public boolean isTaskRunning(int taskId){
		// Ids match those passed to the tasks in start()
		switch (taskId)
		{
			case 4:
				if (backgroundSyncTask != null
						&& backgroundSyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					return true;
				}
				break;
			case 3:
				if (cleanupTask != null
						&& cleanupTask.getStatus() == AsyncTask.Status.RUNNING) {
					return true;
				}
				break;
			case 1:
				if (planningTask != null
						&& planningTask.getStatus() == AsyncTask.Status.RUNNING) {
					return true;
				}
				break;
			case 2:
				if (reloadTask != null
						&& reloadTask.getStatus() == AsyncTask.Status.RUNNING) {
					return true;
				}
				break;

			case 5:
				if (retrySyncTask != null
						&& retrySyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					return true;
				}
				break;
		}
		return false;
	}

	public void cancelRunningTasks(){
		if(tasks !=null && tasks.size()>0) {
			for (BaseStatusTask baseAsyncTask : tasks) {
				if(baseAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					Log.i(logTag, " MethodName: stopRunningAsyncTask:  " + baseAsyncTask.getClass().getName());
					// cancel(true) may interrupt the worker thread. Tasks that are pending or
					// finished are skipped.
					baseAsyncTask.cancel(true);
				}
			}
		}
	}

	/**
	 * Running tasks are cancelled first, so tasks from the previous round stop instead of
	 * continuing after the list drops them.
	 */
	public void resetTaskList(){
		if(tasks==null)
			tasks = new ArrayList<BaseStatusTask>();
		else {
			cancelRunningTasks();
			tasks.clear();
			tasks=null;
			tasks = new ArrayList<BaseStatusTask>();
		}
	}
}
