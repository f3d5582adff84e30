/*
 * A two-button confirmation dialog, 280dp wide and centered, whose texts and listener are set
 * through chained setters after construction. Either button first reports to the optional
 * HintDialogListener and then closes the dialog, so the listener runs while the dialog is still
 * showing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yxxinglin.xzid414301.R;

import util.DimenUtils;

public class AddHintDialog extends Dialog implements View.OnClickListener {

    TextView cancelButton;
    TextView okButton;
    TextView messageText;
    private HintDialogListener listener;

    public AddHintDialog(@NonNull Context context) {
        super(context,R.style.myDialogTheme);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setContentView(R.layout.dialog_add_hint);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
        }

        if (lp != null) {
            // The width is fixed at 280dp whatever the screen size, for example 840px at density
            // 3.
            lp.width = DimenUtils.dpToPx(280);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // bt_cancel gets its listener here and is stored in cancelButton just below; both refer to
        // the same view.
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        okButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);
        messageText = findViewById(R.id.text1);
        okButton.setOnClickListener(this);
    }

    public AddHintDialog setCancelText(String text) {
        // Null or empty text keeps whatever the layout already shows, so callers pass only the
        // strings they want to change. setMessageText and setOkText follow the same rule.
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        return this;
    }

    public AddHintDialog setMessageText(String text) {
        if (!TextUtils.isEmpty(text)) {
            messageText.setText(text);
        }
        return this;
    }

    public AddHintDialog setOkText(String text) {
        if (!TextUtils.isEmpty(text)) {
            okButton.setText(text);
        }
        return this;
    }

    /**
     * A null listener is allowed; the buttons then only dismiss the dialog.
     */
    public AddHintDialog setListener(HintDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                this.dismiss();
                break;
            case R.id.bt_ok:
                if (listener != null) {
                    listener.onOk();
                }
                this.dismiss();
                break;
        }
    }

    public interface HintDialogListener {
        void onOk();
        void onCancel();
    }
}
