/*
 * Opens the app by placing a MainFragment in the window's content area, once per fresh start.
 */
package com.cyroria.photogallery.activity;

import android.os.Bundle;

import com.cyroria.photogallery.fragment.MainFragment;
import com.garnorio.material.demo2.activity.BaseActivity;

/**
 * 启动界面：显示相册列表（MainFragment）
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment already there, so adding
		// another here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MainFragment()).commit();
		}
	}
}
