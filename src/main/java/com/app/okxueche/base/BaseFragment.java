/*
 * onAttach runs before onCreateView, so subclasses can use baseActivity there; a host of any other
 * type throws ClassCastException.
 */
package com.app.okxueche.base;

import android.app.Activity;
import android.app.Fragment;

/**
 * Fragment 基类：baseActivity 为所在的 BaseActivity
 */
public class BaseFragment extends Fragment {

	protected BaseActivity baseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseActivity = (BaseActivity) activity;
	}
}
