/*
 * Shows the about screen. onCreateView inflates fragment_about, writes the app name followed by
 * the version string into a title view, and wires the left button to pop the fragment back stack.
 * onResume and onPause report page start and page end to TCAgent under the same page name, so
 * every start has a matching end.
 */
package com.bravanor.kazhu.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;
import com.tendcloud.tenddata.TCAgent;

/**
 * 关于我们
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

	private ImageButton mBtnCancel = null;
	private TextView mTvAppName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_about, null);

		mBtnCancel = (ImageButton) view.findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);

		mTvAppName = (TextView) view.findViewById(R.id.tv_appname);
		// The label reads as the app name, one space, then the version from Utils.getVerName.
		mTvAppName.setText(getString(R.string.app_name) + " "
				+ Utils.getVerName());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd so the analytics pair the two
		// calls.
		TCAgent.onPageStart(getActivity(), "关于我们");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "关于我们");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Logs every click id before dispatching.
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			// Pops the top back-stack entry, which returns to whatever screen was shown before
			// this fragment was added.
			fragmentManager.popBackStack();
			break;
		}
	}
}
