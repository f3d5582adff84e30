/*
 * A fixed-width dialog with a contact field and a clue field, both of which must be filled before
 * it accepts. Confirm checks the contact first and then the clue, shows a toast for the first
 * blank one and stays open. Once both hold non-blank text, it shows the clueSucceed string as a
 * long toast and closes. Cancel closes without any checks.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.yxxinglin.xzid414301.R;

import util.DimenUtils;

public class ClueDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private AppCompatEditText phoneEdit;
    private AppCompatEditText clueEdit;

    public ClueDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setContentView(R.layout.dialog_clue);
        phoneEdit = findViewById(R.id.etPhone);
        clueEdit = findViewById(R.id.llPhoneContainer);
        // Touching outside does not close the dialog, so typed text is lost only through the
        // cancel button or the back key.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
        }

        if (lp != null) {
            lp.width = DimenUtils.dpToPx(280);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                this.dismiss();
                break;
            case R.id.bt_ok:
                // The input is trimmed only for this check, so whitespace alone counts as empty.
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请输入联系方式", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(clueEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请输入线索内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A long toast keeps the success text visible after the dialog has gone.
                Toast.makeText(context, context.getString(R.string.clueSucceed), Toast.LENGTH_LONG).show();
                this.dismiss();
                break;
        }
    }
}
