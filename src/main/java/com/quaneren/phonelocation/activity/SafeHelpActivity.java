/*
 * Lists safety-help categories read from the bundled safehelp.json asset. Gson parses the file
 * into SafeHelpModel, and its categories go to the adapter. Tapping a phone number asks for
 * CALL_PHONE through RxPermissions and dials only if it is granted. initViews binds the views
 * before building the adapter, and builds the adapter before loading data, because each step uses
 * the one before.
 */
package com.quaneren.phonelocation.activity;

import android.Manifest;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.quaneren.phonelocation.adapter.SafeHelpAdapter;
import com.quaneren.phonelocation.bean.SafeHelpModel;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yxxinglin.xzid414301.R;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import utils.AppConfig;

public class SafeHelpActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private SafeHelpAdapter safeHelpAdapter;

    /**
     * Holds the subscription from the latest permission request so onDestroy can dispose it.
     */
    Disposable requestDisposable;

    /**
     * 填充列表数据
     */
    private void loadSafeHelpData() {
        String json = AppConfig.readAssetFile(this, "safehelp.json");
        // An empty or unreadable asset leaves the list empty, and so does a parse that returns
        // null.
        if (!TextUtils.isEmpty(json)) {
            SafeHelpModel safeHelpModel = new Gson().fromJson(json, SafeHelpModel.class);
            if (safeHelpModel != null) {
                safeHelpAdapter.setCategories(safeHelpModel.getSafehelp().getCategoryList());
            }
        }
    }

    private void setupAdapter() {
        safeHelpAdapter = new SafeHelpAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(safeHelpAdapter);
        //响应点击事件，
        safeHelpAdapter.setClickListener(new SafeHelpAdapter.PhoneClickListener() {
            @Override
            public void onPhoneClick(final String phone) {
                // Each tap makes a new request and replaces the stored subscription.
                requestDisposable = new RxPermissions(SafeHelpActivity.this)
                        .request(Manifest.permission.CALL_PHONE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // Calls only when the permission is granted; a denial does
                                // nothing.
                                if (granted) {
                                    AppConfig.callPhone(SafeHelpActivity.this, phone);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_help;
    }

    /**
     * 绑定事件
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recycler);
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        bindViews();
        setupAdapter();
        loadSafeHelpData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }
}
