package com.solritro.citroen.task;

import android.os.Bundle;

/**
 * Hears the steps of a GenericTask, on the main thread.
 */
public interface TaskListener {

	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, Bundle result);

	/**
	 * param is any object the task passes on as progress.
	 */
	void onProgressUpdate(GenericTask task, Object param);

	void onCancelled(GenericTask task);
}
