/*
 * Shows the full record of one missing person, whose page path arrives as the "detailUrl" extra.
 * loadDetail shows a loading indicator and runs fetchDetail on a network I/O thread. There
 * PeopleDetailParser turns the page into JSON, and JsonUtils maps that JSON to a PeopleDetail. The
 * result reaches xunrenEvent on the main thread: through EventBus when parsing succeeded, or
 * through runOnUiThread with null. xunrenEvent closes the loading dialog and fills the views. A
 * menu item opens a ClueDialog.
 */
package com.quaneren.phonelocation.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quaneren.phonelocation.bean.PeopleDetail;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.yxxinglin.xzid414301.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import app.dialog.ClueDialog;

import json.JsonUtils;

import app.phonelocation.lookup.PeopleDetailParser;

public class XunrenDetailActivity extends BaseActivity {

    private TextView nameView;
    private TextView birthDateView;
    private TextView missingDateView;
    private TextView statureView;
    private TextView missingCauseView;
    private TextView searchTypeView;
    private TextView missingPlaceView;
    private TextView maybeGoView;
    private TextView nativePlaceView;
    private TextView codeView;
    private TextView detailInfoView;
    private TextView rewardView;
    private TextView contactInfoView;
    private SimpleDraweeView headImage;
    /**
     * Relative page path that fetchDetail appends to a fixed host. If the extra is missing, this
     * stays null and the concatenation appends the text "null".
     */
    private String detailUrl;
    private TextView sexView;

    /**
     * Runs the fetch off the main thread, because it does network work. The views are filled later
     * in xunrenEvent.
     */
    private void loadDetail() {
        showLoading();
        AppExecutors.runNetworkIO(this::fetchDetail);
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tvName);
        birthDateView = (TextView) findViewById(R.id.tvBirthDate);
        missingDateView = (TextView) findViewById(R.id.tvMissingDate);
        statureView = (TextView) findViewById(R.id.tvStature);
        missingCauseView = (TextView) findViewById(R.id.tvMissingCause);
        searchTypeView = (TextView) findViewById(R.id.tvSearchType);
        missingPlaceView = (TextView) findViewById(R.id.tvMissingPlace);
        maybeGoView = (TextView) findViewById(R.id.tvMaybeGo);
        nativePlaceView = (TextView) findViewById(R.id.tvNativePlace);
        codeView = (TextView) findViewById(R.id.tvCode);
        detailInfoView = (TextView) findViewById(R.id.tvDetailInfo);
        rewardView = (TextView) findViewById(R.id.tvReward);
        contactInfoView = (TextView) findViewById(R.id.tvContactInfo);
        headImage = (SimpleDraweeView) findViewById(R.id.ivHead);
        sexView = (TextView) findViewById(R.id.tvSex);
    }

    /**
     * Runs on the network thread, so it touches no views. Every outcome reaches xunrenEvent, which
     * dismisses the loading dialog.
     */
    private void fetchDetail() {
        String detailMessage = PeopleDetailParser.parseDetail("http://www.zgszrkdak.cn" + detailUrl);
        PeopleDetail detail = JsonUtils.fromJson(detailMessage, PeopleDetail.class);
        // EventBus cannot post null, so a page that yields nothing reaches the subscriber directly.
        if (detail == null) {
            runOnUiThread(() -> xunrenEvent(null));
        } else {
            // A posted PeopleDetail goes to every registered subscriber of that type, not only
            // this activity, and is delivered on the main thread.
            EventBus.getDefault().post(detail);
        }
    }

    /**
     * Needs bindViews to have run. Each field is copied into its view as it is, with no formatting
     * or defaults.
     */
    private void showDetail(PeopleDetail detail) {
        headImage.setImageURI(detail.getHeadUrl());
        nameView.setText(detail.getName());
        birthDateView.setText(detail.getBirthDate());
        missingDateView.setText(detail.getMissingDate());
        statureView.setText(detail.getStature());
        missingCauseView.setText(detail.getMissingCause());
        searchTypeView.setText(detail.getSearchType());
        missingPlaceView.setText(detail.getMissingPlace());
        maybeGoView.setText(detail.getMaybeGo());
        nativePlaceView.setText(detail.getNativePlace());
        codeView.setText(detail.getCode());
        detailInfoView.setText(detail.getDetailInfo());
        rewardView.setText(detail.getReward());
        contactInfoView.setText(detail.getContactInfo());
        sexView.setText(detail.getSex());
    }

    private void showInfoDialog() {
        new ClueDialog(this).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xunren_detail;
    }

    /**
     * Registration and bindViews come before loadDetail, so the result cannot arrive before the
     * subscriber or the views exist.
     */
    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        showBackButton();
        setTitle("寻人信息");
        if (getIntent() != null) {
            detailUrl = getIntent().getStringExtra("detailUrl");
        }
        bindViews();
        loadDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_xunren, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The super result is still returned after the clue dialog opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_xunren) {
            showInfoDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is dismissed whether or not a detail arrived. On null, the views keep their
     * layout contents.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void xunrenEvent(PeopleDetail detail) {
        dismissProgressDialog();
        if (detail != null) {
            showDetail(detail);
        }
    }
}
