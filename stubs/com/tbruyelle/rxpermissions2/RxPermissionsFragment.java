// Stand-in for RxPermissions 2's headless fragment (com.tbruyelle.rxpermissions2): sends one
// permission request at a time and passes the answer to the waiting subject.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;

    private PublishSubject<Boolean> pending;

    void request(String[] permissions, PublishSubject<Boolean> answer) {
        // One waiting request only: a newer one drops the older subject unanswered; the library
        // keeps one per permission.
        pending = answer;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        PublishSubject<Boolean> answer = pending;
        pending = null;
        answer.onNext(granted);
        answer.onComplete();
    }
}
