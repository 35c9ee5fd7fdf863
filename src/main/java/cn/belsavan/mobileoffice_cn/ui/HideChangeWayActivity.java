/*
 * Lets the user override two stored IPv4 addresses, a VPN gateway and a server address, each typed
 * as four separate octet fields. getData loads both values through DBUtils.selectGradle and splits
 * them into the fields. Each checkbox enables or disables its own four fields. The OK button,
 * after a confirmation dialog, joins each checked group with dots and writes it back with
 * updateGradle. The default button writes the build-time gateway and a fixed server address,
 * unchecks both boxes and reloads the fields, while every field carries a watcher that caps its
 * value at 255.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.BuildConfig;
import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

public class HideChangeWayActivity extends BaseActivity {

    private CheckBox mCb_issetvpn;
    private EditText mEt_setvpnWIFI1;
    private EditText mEt_setvpnWIFI2;
    private EditText mEt_setvpnWIFI3;
    private EditText mEt_setvpnWIFI4;
    private CheckBox mCb_issetserver;
    private EditText mEt_setserver1;
    private EditText mEt_setserver2;
    private EditText mEt_setserver3;
    private EditText mEt_setserver4;
    private Button mBt_ok;
    private Button mBt_default;
    /**
     * Bounds for one octet; only MAX_MARK is compared against input, and setting either field to
     * -1 turns off the clamping in setRegion, because both watcher callbacks check for -1 first.
     */
    private int MIN_MARK = 0;
    private int MAX_MARK = 255;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidechangeway;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UiUtil.bindBack(this, R.id.back);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.setapn);
        ((TextView) findViewById(R.id.tv_toast)).setText("1.若不小心误操作，请点击恢复默认重置地址\n" +
                "2.操作时，只需修改需要改变的地址\n" +
                "3.修改网络地址可能会导致网络连接失败，请勿在非必要时操作本页面。");
        mCb_issetvpn = (CheckBox) findViewById(R.id.cb_issetvpn);
        mEt_setvpnWIFI1 = (EditText) findViewById(R.id.et_setvpnWIFI1);
        mEt_setvpnWIFI2 = (EditText) findViewById(R.id.et_setvpnWIFI2);
        mEt_setvpnWIFI3 = (EditText) findViewById(R.id.et_setvpnWIFI3);
        mEt_setvpnWIFI4 = (EditText) findViewById(R.id.et_setvpnWIFI4);
        // Chains focus so that moving down from one octet lands on the next one of the same
        // address.
        mEt_setvpnWIFI1.setNextFocusDownId(R.id.et_setvpnWIFI2);
        mEt_setvpnWIFI2.setNextFocusDownId(R.id.et_setvpnWIFI3);
        mEt_setvpnWIFI3.setNextFocusDownId(R.id.et_setvpnWIFI4);
        // Each octet field gets its own watcher, so the cap applies per field and not to the
        // joined address.
        setRegion(mEt_setvpnWIFI1);
        setRegion(mEt_setvpnWIFI2);
        setRegion(mEt_setvpnWIFI3);
        setRegion(mEt_setvpnWIFI4);
        mCb_issetserver = (CheckBox) findViewById(R.id.cb_issetserver);
        mEt_setserver1 = (EditText) findViewById(R.id.et_setserver1);
        mEt_setserver2 = (EditText) findViewById(R.id.et_setserver2);
        mEt_setserver3 = (EditText) findViewById(R.id.et_setserver3);
        mEt_setserver4 = (EditText) findViewById(R.id.et_setserver4);
        mEt_setserver1.setNextFocusDownId(R.id.et_setserver2);
        mEt_setserver2.setNextFocusDownId(R.id.et_setserver3);
        mEt_setserver3.setNextFocusDownId(R.id.et_setserver4);
        setRegion(mEt_setserver1);
        setRegion(mEt_setserver2);
        setRegion(mEt_setserver3);
        setRegion(mEt_setserver4);
        mBt_ok = (Button) findViewById(R.id.bt_ok);
        mBt_default = (Button) findViewById(R.id.bt_default);
    }

    @Override
    public void initListener() {
        cbListener();
        btListener();
    }

    @Override
    public void getData() {
        // Refills all eight fields from storage, overwriting anything typed but not yet saved.
        setDefault();
    }

    /**
     * A stored value that does not split into exactly four parts leaves that group's fields as
     * they were.
     */
    private void setDefault() {
        DBUtils db = new DBUtils();
        String[] vpn_gateways = ((String[]) db.selectGradle("vpn_gateways"));
        String[] vpnipArr = vpn_gateways[0].split("\\.");
        if (vpnipArr.length == 4) {
            mEt_setvpnWIFI1.setText(vpnipArr[0]);
            mEt_setvpnWIFI2.setText(vpnipArr[1]);
            mEt_setvpnWIFI3.setText(vpnipArr[2]);
            mEt_setvpnWIFI4.setText(vpnipArr[3]);
        }
        // Unlike the gateway, the server address comes back as a single String and is later
        // updated with index -1.
        String server_ip = (String) db.selectGradle("server_ip");
        String[] serveripArr = server_ip.split("\\.");
        if (serveripArr.length == 4) {
            mEt_setserver1.setText(serveripArr[0]);
            mEt_setserver2.setText(serveripArr[1]);
            mEt_setserver3.setText(serveripArr[2]);
            mEt_setserver4.setText(serveripArr[3]);
        }

    }

    private void cbListener() {
        mCb_issetvpn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                        // Only a checked box makes its fields editable, and
                                                        // spliceIP independently returns an empty string for
                                                        // an unchecked group, so unchecked fields are never
                                                        // saved.
                                                        if (isChecked) {
                                                            mEt_setvpnWIFI1.setEnabled(true);
                                                            mEt_setvpnWIFI2.setEnabled(true);
                                                            mEt_setvpnWIFI3.setEnabled(true);
                                                            mEt_setvpnWIFI4.setEnabled(true);
                                                        } else {
                                                            mEt_setvpnWIFI1.setEnabled(false);
                                                            mEt_setvpnWIFI2.setEnabled(false);
                                                            mEt_setvpnWIFI3.setEnabled(false);
                                                            mEt_setvpnWIFI4.setEnabled(false);
                                                        }
                                                    }
                                                }

        );
        mCb_issetserver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEt_setserver1.setEnabled(true);
                    mEt_setserver2.setEnabled(true);
                    mEt_setserver3.setEnabled(true);
                    mEt_setserver4.setEnabled(true);
                } else {
                    mEt_setserver1.setEnabled(false);
                    mEt_setserver2.setEnabled(false);
                    mEt_setserver3.setEnabled(false);
                    mEt_setserver4.setEnabled(false);
                }
            }
        });
    }

    private void btListener() {
        mBt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one group must be checked, otherwise no dialog opens and nothing is
                // written.
                if (!mCb_issetvpn.isChecked() && !mCb_issetserver.isChecked()) {
                    Toast.makeText(HideChangeWayActivity.this, "请至少手动设置一个IP", Toast.LENGTH_SHORT).show();
                } else {
                    showWhenSend();
                }
            }
        });
        mBt_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhenDefault();
            }
        });

    }

    private void showWhenSend() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("此次操作可能导致连接网络失败!是否修改?");
        builder.setPositiveButton("我要修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DBUtils db = new DBUtils();
                // An empty result here means the box is unchecked or one octet is blank; the two
                // groups are handled independently, so one can be saved while the other only gets
                // the incomplete-address toast.
                String vpnIp = spliceVPNIP();

                if (mCb_issetvpn.isChecked() && !vpnIp.isEmpty()) {
                    //更新数据
                    db.updateGradle("vpn_gateways", 0, vpnIp);
                    Toast.makeText(HideChangeWayActivity.this, "VPN地址设置成功", Toast.LENGTH_SHORT).show();
                } else if (mCb_issetvpn.isChecked() && vpnIp.isEmpty()) {
                    Toast.makeText(HideChangeWayActivity.this, "请填写完整的VPN地址", Toast.LENGTH_SHORT).show();
                }
                String serverIp = spliceServerIP();
                if (mCb_issetserver.isChecked() && !serverIp.isEmpty()) {
                    //更改数据
                    db.updateGradle("server_ip", -1, serverIp);
                    Toast.makeText(HideChangeWayActivity.this, "服务地址设置成功", Toast.LENGTH_SHORT).show();
                } else if (mCb_issetserver.isChecked() && serverIp.isEmpty()) {
                    Toast.makeText(HideChangeWayActivity.this, "请填写完整的服务地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog d = builder.create();
        // Not cancelable, so back or an outside touch cannot close the dialog; only one of its two
        // buttons does.
        d.setCancelable(false);
        d.show();
    }

    private void showWhenDefault() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否恢复默认的网络设置？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DBUtils db = new DBUtils();
                // Resets the gateway to the first BuildConfig entry and the server to a fixed
                // literal, then unchecks both boxes, which fires the checkbox listeners and
                // disables all eight fields.
                db.updateGradle("vpn_gateways", 0, BuildConfig.vpn_gateways[0]);
                db.updateGradle("server_ip", -1, "10.9.0.179");
                mCb_issetvpn.setChecked(false);
                mCb_issetserver.setChecked(false);
                Toast.makeText(HideChangeWayActivity.this, "网络设置恢复成功", Toast.LENGTH_SHORT).show();
                // Reloads the fields from storage so they show the values just written rather than
                // what the user had typed.
                setDefault();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog d = builder.create();
        d.setCancelable(false);
        d.show();
    }

    /**
     * The EditText is final because the anonymous watcher writes back into the field it watches.
     */
    private void setRegion(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start > 1 means the edit began at the third character or later, so the field
                // already held two digits; typing 6 after 25 gives 256, which exceeds 255 and is
                // replaced with 255, and that replacement re-enters the watcher with a value that
                // no longer triggers.
                if (start > 1) {
                    if (MIN_MARK != -1 && MAX_MARK != -1) {
                        if (Integer.parseInt(s.toString()) > MAX_MARK) {
                            String max = String.valueOf(MAX_MARK);
                            et.setText(max);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If parsing fails, for example when the field is emptied, curValue stays 0 and
                // nothing is clamped; this callback also shows the 255 limit toast, so entries of
                // any length that exceed the cap end at 255.
                if (s != null && !s.equals("")) {
                    if (MIN_MARK != -1 && MAX_MARK != -1) {
                        int curValue = 0;
                        try {
                            curValue = Integer.parseInt(s.toString());
                        } catch (NumberFormatException nfe) {
                        }
                        if (curValue > MAX_MARK) {
                            Toast.makeText(HideChangeWayActivity.this, "最大可填值：255", Toast.LENGTH_SHORT).show();
                            et.setText(String.valueOf(MAX_MARK));
                        }
                    }
                }
            }
        });
    }

    /**
     * Both wrappers pass their own checkbox, so the result depends on that group's check state as
     * well as its four fields.
     */
    private String spliceVPNIP() {
        return spliceIP(mCb_issetvpn, mEt_setvpnWIFI1, mEt_setvpnWIFI2, mEt_setvpnWIFI3, mEt_setvpnWIFI4);
    }

    private String spliceServerIP() {
        return spliceIP(mCb_issetserver, mEt_setserver1, mEt_setserver2, mEt_setserver3, mEt_setserver4);
    }

    /**
     * 这个方法，其实就是把需要拼合的4行地址拼起来
     * 它拼完得到的是一整个ip地址字符串
     *
     * @param cb 每行地址都对应一个cb，如果这个cb没有勾上，则不会进行拼接
     * @param v1 第一个输入栏，需要在这里取得输入内容
     * @param v2 这四个意义相同
     * @param v3
     * @param v4
     * @return 拼接结束的ip地址字符串
     */
    private String spliceIP(CheckBox cb, TextView v1, TextView v2, TextView v3, TextView v4) {
        String vpnIp = "";
        String s1 = v1.getText().toString();
        String s2 = v2.getText().toString();
        String s3 = v3.getText().toString();
        String s4 = v4.getText().toString();
        if (cb.isChecked()) {
            if (!s1.isEmpty() && !s2.isEmpty() && !s3.isEmpty() && !s4.isEmpty()) {
                vpnIp = s1 + "." + s2 + "." + s3 + "." + s4;
            }
        }
        return vpnIp;
    }
}
