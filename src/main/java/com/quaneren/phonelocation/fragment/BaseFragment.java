/*
 * Gives subclasses a typed view lookup, a single lazily created progress dialog, a no-op click
 * handler to override, and a context field set in onCreate. showProgressDialog and
 * dismissProgressDialog share that one dialog and check whether it is showing first, so repeated
 * calls do nothing extra.
 */
package com.quaneren.phonelocation.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context context;
    private ProgressDialog progressDialog;

    public <T extends View> T findViewOf(View parent, @IdRes int id) {
        // T is inferred from the assignment target, so a wrong view type fails with
        // ClassCastException at the caller.
        return parent.findViewById(id);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        showProgressDialogCancelable(true);
    }

    public void showProgressDialogCancelable(boolean cancelable) {

        // The cancelable flag applies only when the dialog is first created. Later calls with a
        // different flag keep the first setting.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage("请稍候...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Hands a worker thread's result to the UI thread. A fragment left while the worker ran has no
     * activity any more, and the result is dropped.
     */
    protected void runOnUiThreadIfAttached(Runnable task) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null until onCreate runs, so subclasses must not use it before then.
        context = getActivity();
    }
}
