/*
 * Loads a fragment's content on a background task and switches between progress, empty and content
 * views. A subclass provides an OnLoadContentHandler, either by implementing it or through
 * setOnLoadContentHandler before the activity is created. onActivityCreated then either rebuilds
 * the content from the JSON saved by onSaveInstanceState or starts LoadTask. LoadTask calls
 * loadContent off the main thread, then stores the result on the main thread and calls updateUI,
 * which hands the content to the handler on success. The three views are found by fixed ids in
 * onViewCreated, so subclass layouts must use progress, empty and content.
 */
package com.zaltafen.bandhook.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.zaltafen.bandhook.Constants;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.misc.LoadTaskResponse;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.umass.lastfm.CallException;

import java.io.IOException;
import java.lang.reflect.Type;

/** A base fragment that handles loading an item asynchronously and updating the view. */
class BaseFragment extends SherlockFragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    private static final String EXTRA_CONTENT = "BaseFragment:extraContent";
    private Object mContentObject = null;
    private View mProgress;
    private View mEmpty;
    private View mContent;
    private LoadTask mTask;

    private OnLoadContentHandler mOnLoadContentHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgress = view.findViewById(R.id.progress);
        mEmpty = view.findViewById(R.id.empty);
        mContent = view.findViewById(R.id.content);
        // setLoadingUI tolerates layouts that lack any of the three views.
        setLoadingUI();
    }

    private void setLoadingUI() {
        if (mProgress != null) mProgress.setVisibility(View.VISIBLE);
        if (mEmpty != null) mEmpty.setVisibility(View.GONE);
        if (mContent != null) mContent.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An explicitly set handler wins; otherwise the fragment itself is used when it implements
        // the interface, and with no handler nothing is loaded.
        if (mOnLoadContentHandler == null && this instanceof OnLoadContentHandler)
            mOnLoadContentHandler = (OnLoadContentHandler) this;
        if (mOnLoadContentHandler != null) {
            if (savedInstanceState != null) {
                String json = savedInstanceState.getString(EXTRA_CONTENT);
                // The literal string "null" is treated as no saved content.
                if (json != null && !json.equals("null")) {
                    Gson gson = new Gson();
                    mContentObject = gson.fromJson(json, mOnLoadContentHandler.getContentType());
                }
            }
            // Restored content is shown straight away without a new load; only missing content
            // triggers LoadTask.
            if (mContentObject == null)
                launchLoaderTask();
            else
                updateUI(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Get json data from the item to retain (used for rotations)
        if (mContentObject != null) {
            // Serialised with Gson so rotation can skip reloading; getContentType must name a type
            // Gson can rebuild from this JSON.
            Gson gson = new Gson();
            String json = gson.toJson(mContentObject);
            outState.putString(EXTRA_CONTENT, json);
        }
    }

    void launchLoaderTask() {
        mTask = new LoadTask();
        mTask.execute();
    }

    public void setOnLoadContentHandler(OnLoadContentHandler handler) {
        this.mOnLoadContentHandler = handler;
    }

    void onShowEmptyView() {
        mEmpty.setVisibility(View.VISIBLE);
    }

    private void updateUI(boolean success) {
        // On failure the handler is not called, and an error alert is shown instead.
        if (success)
            mOnLoadContentHandler.onContentLoaded(mContentObject);
        else
            Crouton.makeText(getActivity(), getString(R.string.network_error), Constants.CUSTOM_ALERT).show();

        // Visibility depends on the stored content, not on success: a successful load that
        // returned null still ends on the empty view.
        if (mContentObject == null) {
            onShowEmptyView();
        } else {
            mContent.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
        mProgress.setVisibility(View.GONE);
    }

    private class LoadTask extends AsyncTask<Void, Void, LoadTaskResponse> {
        @Override
        protected void onPreExecute() {
            setLoadingUI();
        }

        @Override
        protected LoadTaskResponse doInBackground(Void... params) {
            LoadTaskResponse response = new LoadTaskResponse();
            try {
                // success stays false when either network exception is caught, which makes
                // updateUI show the error alert.
                response.setResult(mOnLoadContentHandler.loadContent());
                response.setSuccess(true);
            } catch (CallException e) {
                Log.e(TAG, "Network error retrieving fragment info", e);
            } catch (IOException e) {
                Log.e(TAG, "Network error retrieving fragment info", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(LoadTaskResponse response) {
            // A cancelled task leaves the stored content and the views untouched.
            if (!isCancelled()) {
                mContentObject = response.getResult();
                updateUI(response.isSuccess());
            }
            // Clearing mTask once the task finishes means onDestroy only cancels a task that is
            // still running.
            mTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the background thread, and a cancelled task's result is not
        // applied.
        if (mTask != null) mTask.cancel(true);
        Crouton.cancelAllCroutons();
    }

    public interface OnLoadContentHandler {
        public Object loadContent() throws IOException;

        public void onContentLoaded(Object content);

        public Type getContentType();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screens are reported under the concrete subclass's class name.
        AnalyticsManager.trackScreen(this.getClass().getName());
    }
}
