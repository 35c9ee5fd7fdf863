/*
 * Shows a leave-type hint text and makes the user wait out a countdown before leaving. The text
 * comes from the VacationType passed in by gotoThisPage. A CountDownTimer counts mRestSec down
 * from 10. While it is above zero, back presses only show a toast. Once the timer finishes, the
 * confirm label becomes a button, and either it or back returns RESULT_OK to the caller.
 */
package cn.belsavan.vacation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.vacation.askele.VacationType;

public class VacationHintActivity extends BaseActivity {

    private VacationType mType;
    private TextView mTv_hint;
    private TextView mTv_hint_confirm;
    /**
     * Seconds left before the user may leave. It sets the timer length in startCount and gates
     * catchBack, and it reaches 0 only in onFinish.
     */
    private int mRestSec = 10;

    /**
     * The type is wrapped in a Bundle stored under "data" with key "type", and initData reads back
     * those same two keys, so the keys must change together.
     */
    public static void gotoThisPage(Activity activity, int requestCode, VacationType type) {
        Intent intent = new Intent(activity, VacationHintActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("type", type);
        intent.putExtra("data", b);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Any missing link in the chain intent, bundle or type calls initDataError and returns false.
     * True is returned only when a non-null VacationType was read.
     */
    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        if (null == intent) {
            initDataError(true);
        } else {
            Bundle b = intent.getBundleExtra("data");
            if (null == b) {
                initDataError(true);
            } else {
                mType = (VacationType) b.getSerializable("type");
                if (null == mType) {
                    initDataError(true);
                } else {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vacation_hint;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTv_hint = (TextView) findViewById(R.id.tv_hint);
        mTv_hint_confirm = (TextView) findViewById(R.id.tv_hint_confirm);

        // The hint stays blank until getData fills it, while the confirm label already shows the
        // full starting count, e.g. 10 followed by the countdown text.
        mTv_hint.setText("");
        String str = mRestSec + getString(R.string.vacation_hint_count_down);
        mTv_hint_confirm.setText(str);
    }

    @Override
    public void getData() {
        // An empty or null hint shows an error toast and finishes without setResult, so the caller
        // gets the default RESULT_CANCELED rather than RESULT_OK.
        String str = mType.getHintStr();

        if (!TextUtils.isEmpty(str)) {
            mTv_hint.setText(Html.fromHtml(str));

            startCount();
        } else {
            Toast.makeText(mActivity, "获取提示函异常，请检查网络或联系管理员", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startCount() {
        // With the starting value of 10 this runs for 10000 ms and ticks every 1000 ms.
        CountDownTimer timer = new CountDownTimer(mRestSec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 4999 ms left gives 4, so ticks may not show 0;
                // onFinish sets it.
                mRestSec = (int) (millisUntilFinished / 1000);//剩余时间
                String str = mRestSec + getString(R.string.vacation_hint_count_down);
                mTv_hint_confirm.setText(str);
            }

            @Override
            public void onFinish() {
                mRestSec = 0;
                mTv_hint_confirm.setText(R.string.explain_iknow);
                // The confirm label gets its click listener only here, so tapping it during the
                // countdown does nothing in this code.
                mTv_hint_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        };
        timer.start();

    }

    @Override
    public void onBackPressed() {
        catchBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both this key path and onBackPressed go through catchBack, so the countdown rule holds
        // either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            catchBack();
        }
        // Only the back key is consumed here; other keys reach default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void catchBack() {
        // While seconds remain, back only shows a toast. After onFinish, back returns RESULT_OK
        // just as the confirm button does.
        if (mRestSec > 0) {
            Toast.makeText(getApplicationContext(), R.string.vacation_hint_quit, Toast.LENGTH_SHORT).show();
        }else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
