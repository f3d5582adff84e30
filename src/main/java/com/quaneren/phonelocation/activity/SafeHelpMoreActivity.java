/*
 * Shows every help entry of one category, passed in by start, in a vertical list, and places a
 * phone call when an entry's number is tapped. initViews runs three steps in an order that
 * matters: readIntentExtras fills categoryName and itemList, bindViews puts the name in the title,
 * and initRecyclerView gives the list to the adapter. A tap first asks for the CALL_PHONE
 * permission through RxPermissions and dials only if it is granted. The subscription for that
 * request is kept so that onDestroy can dispose it.
 */
package com.quaneren.phonelocation.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaneren.phonelocation.adapter.SafeHelpMoreAdapter;
import com.quaneren.phonelocation.bean.SafeHelpModel;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yxxinglin.xzid414301.R;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import utils.AppConfig;

public class SafeHelpMoreActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView categoryTitleView;
    private SafeHelpMoreAdapter adapter;
    private List<SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean> itemList;
    private String categoryName;
    private Disposable permissionDisposable;

    /**
     * Builds the adapter and wires the phone-tap callback before any items are set, so the
     * callback is in place once rows appear.
     */
    private void initRecyclerView() {
        adapter = new SafeHelpMoreAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setOnPhoneClickListener(new SafeHelpMoreAdapter.OnPhoneClickListener() {
            @Override
            public void onPhoneSelected(final String phone) {
                RxPermissions rxPermissions = new RxPermissions(SafeHelpMoreActivity.this);
                // The request result comes back asynchronously. The disposable is stored so that
                // onDestroy can drop the subscription. A later tap replaces the stored reference.
                permissionDisposable = rxPermissions
                        .request(Manifest.permission.CALL_PHONE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // A denied permission does nothing and shows no message. The
                                // number is simply not dialled.
                                if (granted) {
                                    AppConfig.callPhone(SafeHelpMoreActivity.this, phone);
                                }
                            }
                        });
            }
        });
        // itemList is null when the "list" extra was missing, and setItems is then skipped.
        if (itemList != null) {
            adapter.setItems(itemList);
        }
    }

    /**
     * Both keys must match the ones written in start.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            itemList = getIntent().getParcelableArrayListExtra("list");
            categoryName = getIntent().getStringExtra("category");
        }
    }

    /**
     * Must run after readIntentExtras, or the title is set to null.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recycler);
        categoryTitleView = findViewById(R.id.tvTitle);
        categoryTitleView.setText(categoryName);

        findViewById(R.id.ivBack).setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Builds the intent this activity reads back in readIntentExtras. The list is cast to
     * ArrayList, so the caller must pass an ArrayList whose items are Parcelable, or the cast
     * fails before the activity starts.
     */
    public static void start(Context context, List<SafeHelpModel.SafehelpBean.CategoryListBean.CategoryBean.ListBean> list, String category) {
        Intent intent = new Intent(context, SafeHelpMoreActivity.class);
        intent.putParcelableArrayListExtra("list", (ArrayList) list);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_help_more;
    }

    @Override
    protected void initViews() {
        readIntentExtras();
        bindViews();
        initRecyclerView();
    }

    /**
     * Disposing the pending permission request keeps its result from calling callPhone with this
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionDisposable != null) {
            permissionDisposable.dispose();
        }
    }
}
