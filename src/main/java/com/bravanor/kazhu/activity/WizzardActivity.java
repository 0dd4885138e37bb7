/*
 * Shows a swipeable series of intro pages in a ViewFlow, with a circle indicator linked to it in
 * initData. onCreate stores the current version code, so SplashActivity stops routing here until
 * the version changes again.
 */
package com.bravanor.kazhu.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.WizzardFlowAdapter;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.util.Utils;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class WizzardActivity extends BaseActivity {

    private ViewFlow mViewFlow;
    private CircleFlowIndicator mCircleFlowIndicator;

    private WizzardFlowAdapter mCoverAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The version is saved as soon as the wizard opens, so a launch after leaving it early
        // skips the wizard.
        PreferenceManager.setVersion(Utils.getVerCode());

        setContentView(R.layout.activity_wizzard);
    }

    @Override
    protected void initViews() {
        mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
        mCircleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.circle_flow_indicator);
    }

    @Override
    protected void initData() {
        mCoverAdapter = new WizzardFlowAdapter(mContext);
        mViewFlow.setAdapter(mCoverAdapter);
        mViewFlow.setFlowIndicator(mCircleFlowIndicator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 引导页消费所有按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        event.getAction();
        return true;
    }

}
