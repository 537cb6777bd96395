package com.evteza.kkshare.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A background job: onTaskPrepare before it, on the calling thread, onTaskRunning on its own
 * thread, and onTaskResult (or onTaskCancelled) after it, on the main thread.
 * Each task has a thread of its own, so a long task never holds back another one.
 */
public class BaseTask {

	public interface TaskListener {
		void onTaskPrepare(int taskId, Object data);

		Object onTaskRunning(int taskId, Object data);

		void onTaskProgress(int taskId, Object... values);

		void onTaskResult(int taskId, Object data, Object result);

		void onTaskCancelled(int taskId);
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected TaskListener listener;
	protected int taskId;
	protected Object data;
	private volatile boolean cancelled = false;
	private Thread worker;

	/** Starts a task for the listener at once. */
	public static BaseTask run(TaskListener listener) {
		BaseTask task = new BaseTask();
		task.setListener(listener);
		task.execute();
		return task;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/** The first parameter, when given, is the task's id. */
	public void execute(Integer... params) {
		if (params != null && params.length > 0 && params[0] != null) {
			taskId = params[0];
		}
		onPrepare();
		worker = new Thread("BaseTask-" + taskId) {
			@Override
			public void run() {
				final Object result = onRunning();
				mainHandler.post(new Runnable() {
					public void run() {
						if (cancelled) {
							if (listener != null) listener.onTaskCancelled(taskId);
						} else {
							onResult(result);
						}
					}
				});
			}
		};
		worker.start();
	}

	protected void onPrepare() {
		if (listener != null) listener.onTaskPrepare(taskId, data);
	}

	/** Runs on the task's thread. */
	protected Object onRunning() {
		TaskListener l = listener;
		return l == null ? null : l.onTaskRunning(taskId, data);
	}

	protected void onResult(Object result) {
		if (listener != null) listener.onTaskResult(taskId, data, result);
	}

	public boolean cancel(boolean mayInterrupt) {
		if (cancelled) return false;
		cancelled = true;
		if (mayInterrupt && worker != null) worker.interrupt();
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Drops the listener, so no callback reaches it any more. */
	public void release() {
		listener = null;
	}
}
