package utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner with "加载中..."; Back closes it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setMessage("加载中...");
    }

    /**
     * Builds the dialog without showing it.
     */
    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = create(context);
        dialog.show();
        return dialog;
    }
}
