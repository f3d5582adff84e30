/*
 * Shows a dialog built by an injected DialogCreator inside a support DialogFragment, and reports
 * user cancellation to an optional CancelListener. onStart then sizes the window to 80% of the
 * screen width with wrapped height and turns off background dimming. Both callbacks live only in
 * fields, not in the arguments or saved state.
 */
package com.quaneren.phonelocation.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 类简述：通用的弹出框
 */
public class CommonDialogFragment extends DialogFragment {
    private DialogCreator dialogCreator;
    private CancelListener cancelListener;

    public CommonDialogFragment() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs when the dialog is cancelled, for example by back or an outside touch, but
        // not on a plain dismiss. The listener therefore hears only cancellations.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * The dialogCreator makes the dialog; without one (for example after the framework recreates
     * the fragment) the default dialog is used.
     */
    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialogCreator == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        return dialogCreator.createDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // On API 19 and below, only progress and date-picker dialogs get a transparent window
            // background. Other dialog types keep theirs.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (dialog instanceof ProgressDialog || dialog instanceof DatePickerDialog) {
                    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            // 设置宽度
            DisplayMetrics dm = new DisplayMetrics();
            // The screen metrics give the width.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 设置宽度
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);

            //设置背景变暗程度
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0;//0.0f为背景不变暗，1.0f为完全变暗。
            dialogWindow.setAttributes(lp);
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Call this before the fragment builds its dialog. onCreateDialog reads the creator only at
     * that point, so setting it later does not change a dialog already shown.
     */
    public void setDialogCreator(DialogCreator dialogCreator) {
        this.dialogCreator = dialogCreator;
    }

    public interface DialogCreator {
        Dialog createDialog(Context context);
    }

    public interface CancelListener {
        void onCancel();
    }
}
