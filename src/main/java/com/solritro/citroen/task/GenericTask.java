package com.solritro.citroen.task;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * A background job of the app: parameters and result are Bundles, progress any object, as its
 * TaskListener hears them.
 */
public abstract class GenericTask extends AsyncTask<Bundle, Object, Bundle> {
}
