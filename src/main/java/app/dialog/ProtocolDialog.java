/*
 * Shows a consent dialog that cannot be cancelled, so its two buttons are the only way out, and
 * reports the user's choice through ProtocolListener. The layout is built in onCreate rather than
 * in the constructor. initView builds the text in a SpannableStringBuilder and places clickable
 * and color spans at offsets that shift with the app name's length. It then enables link movement,
 * so tapping those spans opens the agreement and privacy activities.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaneren.phonelocation.activity.AgreementActivity;
import com.quaneren.phonelocation.activity.ProtocolActivity;
import com.yxxinglin.xzid414301.R;

import utils.AppConfig;

public class ProtocolDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ProtocolListener listener;

    public ProtocolDialog(Context context) {
        super(context, R.style.dialog_translation);
        this.context = context;
    }

    private void initView() {
        setContentView(R.layout.dialog_first_protocol);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 82% of the screen and height a fixed 420dp; on a 1080px screen at density 3
            // that gives (int) 885.6 = 885px by 1260px.
            layoutParams.width = (int) (getScreenWidth(context) * 0.82);
            layoutParams.height = dpToPx(context, 420);
            window.setAttributes(layoutParams);
        }

        TextView title = findViewById(R.id.tvTitle);
        TextView contentView = findViewById(R.id.tvContent);
        title.getPaint().setFakeBoldText(true);

        //设置文本
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String appName = AppConfig.getAppName();
        ssb.append("欢迎您使用")
                .append(appName)
                .append("，请您充分阅读并理解\n" +
                        "《用户协议》和《隐私政策》，点击同意按钮表示您同意以上协议\n")
                .append("1、首页功能中需获取定位权限，用于显示实时位置经纬度；\n")
                .append("2、我们不会从第三方获取、共享或对外提供您的信息；");
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击后跳转到用户协议页面
                context.startActivity(new Intent(context,
                        AgreementActivity.class));
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击后跳转到隐私政策页面
                context.startActivity(new Intent(context,
                        ProtocolActivity.class));
            }
        };

        // The offsets count characters of the fixed text around the app name. "欢迎您使用" is 5
        // characters and "，请您充分阅读并理解\n" is 11, so 《用户协议》 runs over 16..22 plus the name's length,
        // "和" sits at 22, and 《隐私政策》 runs over 23..29. Change these numbers whenever the wording
        // changes.
        int len = appName.length();
        int agreementStart = 16 + len;
        int agreementEnd = 22 + len;
        int privacyStart = 23 + len;
        int privacyEnd = 29 + len;
        ssb.setSpan(agreementSpan, agreementStart, agreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(privacySpan, privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This first setText shows only the link spans, because TextView copies the text at the
        // call. The color spans added below appear only through the second setText further down.
        contentView.setText(ssb);

        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(Color.BLACK);
        // 45 plus the name's length is the position just before the newline that ends the second
        // line. So black covers the greeting and the agreement sentence, while the two numbered
        // items keep the TextView's own color.
        ssb.setSpan(textColorSpan, 0, 45 + len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same ranges as the clickable spans, so the linked titles show in blue.
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(Color.parseColor("#005BDD"));
        ssb.setSpan(agreementColorSpan, agreementStart, agreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(Color.parseColor("#005BDD"));
        ssb.setSpan(privacyColorSpan, privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(ssb);

        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5px rather than
        // the truncated 4px.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public ProtocolDialog setListener(ProtocolListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs. The listener is called without a null check,
        // so it must be set before either button is tapped.
        dismiss();
        switch (v.getId()) {
            case R.id.tvPrimary:
                listener.onAgree();
                break;
            case R.id.tvSecondary:
                listener.onDisagree();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs after super.onCreate, so the content view is set when the window is first
        // created; before the first show() the views are not inflated.
        super.onCreate(savedInstanceState);
        initView();
    }

    public interface ProtocolListener {
        void onAgree();

        void onDisagree();
    }
}
