/*
 * Base activity that fixes the setup order for subclasses: onCreate hides the title bar, sets the
 * layout from getLayoutId, then runs initData and, only when it returns true, initViews,
 * initListener and getData. Each instance is passed to ActivityManager on create and again on
 * destroy.
 */
package cn.belsavan.mobileoffice_cn.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.Log;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected AppCompatActivity mActivity;
    protected Bundle mSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // Requested before setContentView, since window features must be requested before content
        // is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏ActionBar
        mActivity = this;
        mSavedInstanceState = savedInstanceState;
        // With the default 0, no layout is set and no init hook runs.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            // A false result skips initViews, initListener and getData, leaving the inflated
            // layout without bound views.
            if (initData() == false) {
                return;
            }
            initViews(savedInstanceState);
            initListener();
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().finishActivity(this);
    }

    protected int getLayoutId() {
        return 0;
    }

    protected abstract boolean initData();

    protected abstract void initViews(Bundle savedInstanceState);

    public void initListener() {
    }

    public void getData() {
    }

    @Override
    public void onClick(View v) {
    }

    public void initDataError(boolean isError){
        Toast.makeText(mActivity, R.string.load_busi_data_failed_retry, Toast.LENGTH_SHORT).show();
        try {
            Log.i(mActivity.getClass().getSimpleName(), "页面初始化失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only true closes the activity; false just shows the toast and logs.
        if (isError){
            finish();
        }
    }
}
