package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import utils.AppConfig;

/**
 * Asks the user to share the app; "分享" hands the app's share text to the system share sheet
 * through AppConfig.shareApp.
 */
public class ShareDialog extends AlertDialog {

    public ShareDialog(@NonNull final Context context) {
        super(context);
        setTitle("分享软件");
        setMessage("把本软件分享给家人和好友，安装注册后即可互相查看位置，守护家人和好友安全");
        setButton(BUTTON_POSITIVE, "分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppConfig.shareApp(context);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
