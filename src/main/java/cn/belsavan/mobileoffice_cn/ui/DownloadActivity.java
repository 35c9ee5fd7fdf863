/*
 * Download settings page with three entries, each made of a text and an image that share one click
 * target. A tap opens the app store details page for a fixed package name. launchAppDetail builds
 * the store link and shows a toast when no installed app can open it.
 */
package cn.belsavan.mobileoffice_cn.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belsavan.mobileoffice_cn.R;
import cn.belsavan.mobileoffice_cn.base.BaseActivity;
import cn.belsavan.mobileoffice_cn.utils.UiUtil;

/**文件下载*/
public class DownloadActivity extends BaseActivity
{

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    public void initListener()
    {
        findViewById(R.id.pdf).setOnClickListener(this);
        findViewById(R.id.pdf_img).setOnClickListener(this);
        findViewById(R.id.offic).setOnClickListener(this);
        findViewById(R.id.offic_img).setOnClickListener(this);
        findViewById(R.id.wps).setOnClickListener(this);
        findViewById(R.id.wps_img).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        UiUtil.bindBack(this, R.id.back);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.download_set);
    }

    @Override
    public void onClick(View v)
    {
        // The text id and image id of each entry fall through to the same case, so either part of
        // the row opens the same package.
        switch (v.getId())
        {
            case R.id.offic:
            case R.id.offic_img:
            {
                launchAppDetail("com.microsoft.office.officehub");
                break;
            }
            case R.id.pdf:
            case R.id.pdf_img:
            {
                launchAppDetail("com.suwell.ofdreader");
                break;
            }
            case R.id.wps:
            case R.id.wps_img:
            {
                launchAppDetail("cn.wps.moffice_eng");
                break;
            }
        }
    }

    /**启动到应用商店app详情界面
     */
    private void launchAppDetail(String appPkg)
    {
        try {
            // The market details URI needs an installed app store to handle it. With none,
            // startActivity throws and the catch shows the install-a-store toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(0x10000000);
            intent.setData(Uri.parse("market://details?id="+appPkg));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "您没有安装应用市场，请先安装应用市场！",Toast.LENGTH_SHORT).show();
        }
    }
}
