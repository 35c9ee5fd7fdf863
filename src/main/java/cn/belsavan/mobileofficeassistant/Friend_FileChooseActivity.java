/*
 * A friend picker screen. It shows one Friend_File_Activity page in a ViewPager and adds a text
 * button that opens FtpUserTreeActivity for a result. When that screen returns OK, the chosen user
 * it sends back under "selected" is copied into a File_Friend. That File_Friend is handed back to
 * this activity's caller under the same "selected" key, and the activity then finishes.
 */
package cn.belsavan.mobileofficeassistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.ui.adapter.MyFragmentPagerAdapter;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;
import cn.belsavan.mobileofficeassistant.entity.File_Friend;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeEnUsr;

import java.util.ArrayList;
import java.util.List;

public class Friend_FileChooseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosefriend);
        UiUtil.bindBack(this, R.id.back);

        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.choose_friend);

        Friend_File_Activity fragment = new Friend_File_Activity();
        List<Fragment> fragList = new ArrayList<>();
        fragList.add(fragment);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragList);
        ((ViewPager) findViewById(R.id.vp_friend)).setAdapter(adapter);

        TextView tv = (TextView) findViewById(R.id.tv_other);
        tv.setText(R.string.all_friend);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Friend_FileChooseActivity.this, FtpUserTreeActivity.class);
                // Request code 0 is the value onActivityResult checks for, so the two must stay in
                // step.
                startActivityForResult(it, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, is ignored and the picker stays open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            FtpUserTreeEnUsr bean = (FtpUserTreeEnUsr) data.getSerializableExtra("selected");

            File_Friend friend = new File_Friend();
            // Numeric fields are turned into text with String.valueOf, so a sid of 12 is stored as
            // "12", and the same goes for the user type and id.
            friend.setFriend_server_id(String.valueOf(bean.getSid()));
            friend.setFriend_div_id(bean.getDiv());
            friend.setType(String.valueOf(bean.getUserType()));
            friend.setFriend_user_id(String.valueOf(bean.getId()));
            friend.setFriend_user_name(bean.getName());
            friend.setCode(bean.getCode());

            // The reply reuses the "selected" key, but it now carries a File_Friend instead of an
            // FtpUserTreeEnUsr.
            Intent intent = new Intent();
            intent.putExtra("selected", friend);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
