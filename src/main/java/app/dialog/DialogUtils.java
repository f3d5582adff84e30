package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Prompt dialogs built on AlertDialog: a title, a message, a confirm button and an optional
 * cancel button. The confirm button calls DialogCallback.onConfirm, the cancel button
 * DialogCallback.onCancel; either button then dismisses the dialog.
 */
public class DialogUtils {

    public static class DialogBuilder {

        private final Context context;
        private final String title;
        private final String message;
        private final String confirmText;
        private String cancelText;
        private boolean cancelHidden;
        private boolean contentCentered;
        private boolean tipStyle;
        private DialogCallback callback;

        public DialogBuilder(Context context, String title, String message, String confirmText) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.confirmText = confirmText;
        }

        /**
         * Without cancel text the cancel button is not shown.
         */
        public DialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Hides the cancel button even when cancel text is set, so confirm is the only button.
         */
        public DialogBuilder hideCancel() {
            this.cancelHidden = true;
            return this;
        }

        public DialogBuilder centerContent() {
            this.contentCentered = true;
            return this;
        }

        /**
         * Notice look: the title carries the info icon.
         */
        public DialogBuilder useTipStyle() {
            this.tipStyle = true;
            return this;
        }

        public DialogBuilder setCallback(DialogCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Builds and shows the dialog. A cancelable dialog also closes with Back or a touch
         * outside, without calling the callback; otherwise only the buttons close it.
         */
        public AlertDialog show(boolean cancelable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }
                    });
            if (!cancelHidden && !TextUtils.isEmpty(cancelText)) {
                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
            if (tipStyle) {
                builder.setIcon(android.R.drawable.ic_dialog_info);
            }
            AlertDialog dialog = builder.show();
            if (contentCentered) {
                TextView messageView = dialog.findViewById(android.R.id.message);
                messageView.setGravity(Gravity.CENTER);
            }
            return dialog;
        }
    }

    /**
     * Button handlers; both do nothing unless overridden.
     */
    public static class DialogCallback {

        public void onConfirm() {
        }

        public void onCancel() {
        }
    }
}
