/*
 * Base screen that forces portrait, hides the title bar and keeps itself as mContext for
 * subclasses.
 */
package com.garnorio.material.demo2.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class BaseActivity extends FragmentActivity{

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must come before any content is set, hence ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext=this;


    }

    private boolean mCalled = false;//setRequestedOrientation是否调用过

    /**
     * Only the first call reaches the system; if onCreate found portrait already set, the next
     * caller's request still wins.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (!mCalled) {
            super.setRequestedOrientation(requestedOrientation);
            mCalled = true;
        }
    }
    
}
