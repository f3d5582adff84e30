/*
 * Asks for a password and hands it to a PasswordListener, which also receives the dialog and
 * decides when to close it. The back key and outside touches cannot cancel the dialog; only the
 * close and cancel views dismiss it, and confirm never does.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;
import com.yxxinglin.xzid414301.R;

import utils.ToastUtils;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private PasswordListener listener;
    private EditText passwordEdit;

    public PasswordDialog(@NonNull Context context) {
        super(context, R.style.mDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        setCancelable(false);
        setContentView(R.layout.dialog_input_password);
        //宽度占屏幕比例
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
        }

        if (lp != null) {
            // Width is the screen width less 50dp; with centered gravity this shows 25dp of margin
            // on each side.
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(50, getContext());
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        passwordEdit = findViewById(R.id.etName);

        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    public PasswordDialog setListener(PasswordListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                String password = passwordEdit.getText().toString();
                // Whitespace-only input is rejected, but the listener gets the untrimmed text, so
                // spaces around or inside a real password are kept.
                if (password.trim().equals("")) {
                    ToastUtils.show(context, "密码不能为空", Toast.LENGTH_SHORT);
                    break;
                }
                // The dialog stays open here; because the listener receives it, the listener can
                // dismiss it on success or keep it up for another try.
                listener.onConfirm(password, this);
                break;
            case R.id.close:
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    public interface PasswordListener {
        void onConfirm(String pwd, PasswordDialog dialog);
    }
}
