/*
 * Collects a friend's phone number and an optional remark, checks the number, and sends a friend
 * request. The result does not come back from the call; it arrives later as an event bus message.
 * The constructor lays out the window and subscribes the dialog to the default EventBus, and
 * onDismiss unsubscribes it, so every way of closing the dialog also ends the subscription. The
 * add button validates input and calls FriendApi. requestFriend then handles the reply on the main
 * thread and may notify the caller through FriendRequestCallback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.panosdk.plugin.indoor.util.ScreenUtils;
import com.quaneren.phonelocation.bean.eventbus.DialogRequestFriendEvent;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import api.FriendApi;
import util.DimenUtils;
import utils.ValidateUtils;
import utils.ToastUtils;

public class AddFriendDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Context context;
    private AppCompatEditText phoneEdit;
    private AppCompatEditText nameEdit;
    private String phone;
    private TextView cancelView;
    /**
     * Optional, and null is allowed; it is only notified when the reply carries code 101.
     */
    private FriendRequestCallback requestCallback;
    private TextView notInstallView;

    public AddFriendDialog(@NonNull Context context, String number) {
        super(context,R.style.myDialogTheme);
        this.context = context;
        phone = number;
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setContentView(R.layout.dialog_friend_append);
        // Registration happens once per instance, at construction, and is paired with the
        // unregister in onDismiss, so requestFriend receives replies only while this dialog has
        // not been dismissed.
        EventBus.getDefault().register(this);
        setCanceledOnTouchOutside(false);

        setOnDismissListener(this);

        //宽度占屏幕比例
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
        }

        if (lp != null) {
            // Width is the screen width less 48dp; on a 1080px screen at density 3 that is 1080 -
            // 144 = 936px, and with centered gravity this leaves 24dp on each side.
            lp.width = ScreenUtils.getScreenWidth(context) - DimenUtils.dpToPx(48);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        findViewById(R.id.btAdd).setOnClickListener(this);

        notInstallView = findViewById(R.id.tvNotInstall);
        phoneEdit = findViewById(R.id.etPhone);
        nameEdit = findViewById(R.id.etName);

        cancelView = findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this);
        phoneEdit.setText(phone);
        // With a prefilled number the user can start typing the remark straight away.
        if (!TextUtils.isEmpty(phone)) {
            nameEdit.requestFocus();
        }
    }

    private void showTipDialog() {
        // The tip is built on the outer context rather than on this dialog, so it stays on screen
        // after dismiss() closes the form.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("对方需下载安装APP且授权同意被定位才能定位，好友请求发送成功。");
        // The empty listener is enough, because an AlertDialog button closes its own dialog.
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
    }

    public AddFriendDialog setRequestCallback(FriendRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:     //取消
                dismiss();
                break;
            case R.id.btAdd: //添加
                // Each failed check breaks out before the request and leaves the dialog open, with
                // an error on the field or a toast. A request is sent only for a non-empty, valid
                // number that differs from the logged-in user name.
                String friendPhone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(friendPhone)) {
                    phoneEdit.setError("请输入朋友手机号码");
                    break;
                }
                if (!ValidateUtils.isPhoneNumber(friendPhone)) {
                    phoneEdit.setError("请输入正确的手机号码");
                    break;
                }
                if (friendPhone.equals(CacheUtils.getLoginData().getUserName())) {
                    ToastUtils.show(context, "不能添加自己为好友！");
                    break;
                }
                //发送好友请求
                FriendApi.sendFriendRequest(new RequestFriendDto()
                        .setOtherUserName(friendPhone)
                        .setFriendRemark(nameEdit.getText().toString().trim()));
                break;
            default:
                break;
        }
    }

    //好友请求的结果
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(DialogRequestFriendEvent event) {
        // Code 101 shows the not-installed hint, calls back onSuccess and always closes. Every
        // other code shows the tip dialog and closes if the request succeeded; a failed request
        // shows the server's message and leaves the form open for another try.
        if (event.getCode() == 101) {
            //未安装该软件
            notInstallView.setVisibility(View.VISIBLE);
            if (requestCallback != null) {
                requestCallback.onSuccess();
            }
            dismiss();
        } else {
            notInstallView.setVisibility(View.GONE);
            if (event.isSucces()) {
                showTipDialog();
                dismiss();
            } else {
                ToastUtils.show(context, event.getMsg());
            }
        }
    }

    public interface FriendRequestCallback {
        void onSuccess();
    }
}
