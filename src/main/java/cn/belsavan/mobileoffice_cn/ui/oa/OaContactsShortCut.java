/*
 * Handles a shortcut-creation request and closes at once. With the CREATE_SHORTCUT action it
 * creates a shortcut to OaContactsActivity using the app_name2 label and the user icon. Any other
 * action only sets RESULT_CANCELED.
 */
package cn.belsavan.mobileoffice_cn.ui.oa;

import android.app.Activity;
import android.os.Bundle;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.utils.ShortCutUtils;

public class OaContactsShortCut extends Activity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_contacts_short_cut);
        createShortCut();
        finish();
    }

    /**
     * 创建快捷方式
     */
    public void createShortCut() {
        if (getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT")) {
            ShortCutUtils.createShortCut(this, OaContactsActivity.class, getString(R.string.app_name2), R.mipmap.user_64);
        } else {
            setResult(RESULT_CANCELED);//返回给主界面一个状态
        }
    }
}
