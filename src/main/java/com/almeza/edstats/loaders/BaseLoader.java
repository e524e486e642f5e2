package com.almeza.edstats.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads once when started and keeps the result, so a restarted or re-initialized loader hands the
 * last result back without querying again. A null result ("no data") counts as loaded.
 */
public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {
    private D mData;
    private boolean mLoaded;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        mData = data;
        mLoaded = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached result goes straight to the base class, so the subclasses' delivery
        // side effects (error dialog) are not repeated.
        if (mLoaded) {
            super.deliverResult(mData);
        }
        if (takeContentChanged() || !mLoaded) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
        mLoaded = false;
    }
}
