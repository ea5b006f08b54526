/*
 * Keeps one view per fragment instance and loads its data once. The first onCreateView builds the
 * HTTP action, inflates the layout and calls initView, and later calls return the same view. The
 * first onResume while not hidden runs initData. Requests go through AsyncTaskManager with this
 * fragment as listener, so subclasses answer in doInBackground, onSuccess and onFailure by request
 * code.
 */
package com.quasarix.realtimetranslation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quasarix.realtimetranslation.util.log.Logger;
import com.quasarix.realtimetranslation.util.network.SealHttpAction;
import com.quasarix.realtimetranslation.util.network.async.AsyncTaskManager;
import com.quasarix.realtimetranslation.util.network.async.OnDataListener;
import com.quasarix.realtimetranslation.util.network.http.HttpException;

/**
 * Base of the tab pages: inflates getLayoutId() once, calls initView(), and calls initData() the
 * first time the page is shown. Requests run like BaseActivity's.
 */
public abstract class BaseAsyncLazyFragment extends Fragment implements OnDataListener {

    /**
     * Created with the first view, so it is null before onCreateView.
     */
    protected SealHttpAction action;
    protected View rootView;
    /**
     * Set before initData runs, so initData runs once per instance even across view recreation.
     */
    private boolean dataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initView();

    /** Loads the page's data the first time it is shown; pages with nothing to load keep this. */
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved view is reused when the pager rebuilds the page, so initView runs once and its
        // field bindings stay valid.
        if (rootView == null) {
            action = new SealHttpAction(getActivity());
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page added hidden waits until it resumes while visible.
        if (!dataLoaded && !isHidden()) {
            dataLoaded = true;
            initData();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Sends no id, so doInBackground receives null for it.
     */
    public void request(int requestCode) {
        AsyncTaskManager.getInstance(getActivity()).request(requestCode, null, this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        Logger.e(getClass().getSimpleName(), "request " + requestCode + " failed: " + result);
    }
}
