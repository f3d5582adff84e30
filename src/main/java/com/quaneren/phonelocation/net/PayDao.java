package com.quaneren.phonelocation.net;

import android.app.Activity;

/**
 * Holds the pay screen while a payment is under way, for the payment SDK that needs it. The pay
 * screen clears it when it is destroyed.
 */
public class PayDao {

    private static PayDao instance;

    private Activity activity;

    private PayDao() {
    }

    public static synchronized PayDao getInstance() {
        if (instance == null) {
            instance = new PayDao();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
