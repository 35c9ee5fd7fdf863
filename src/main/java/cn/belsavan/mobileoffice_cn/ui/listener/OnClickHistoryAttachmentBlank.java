/*
 * Handles a tap on a historical attachment by reading the Attachment from the view tag and
 * starting a HisTory download built from its title, folder, path and file type, which opens the
 * file once fetched.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.belsavan.mobileoffice_cn.entity.Attachment;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;

/**
 * 点击附件处理类
 *
 */

public class OnClickHistoryAttachmentBlank implements View.OnClickListener {

    private Context mContext;

    public OnClickHistoryAttachmentBlank(Context context) {
        this.mContext = context;
    }

    @Override
    public void onClick(View v) {
        Attachment attachment = (Attachment) v.getTag();
        String dirName = "";
        String filePath = attachment.getFilepath();
        String name = FileUtil.getFileName(filePath);

        //开始下载
        FileDownLoadHelper downLoadHelper = new FileDownLoadHelper((Activity) mContext, FileDownLoadHelper.DownType.HisTory, FileDownLoadHelper.makeHisParams(attachment.getFiletitle(), attachment.getFiledir(), attachment.getFilepath(), String.valueOf(attachment.getFiletype())), name, dirName);
        downLoadHelper.setIsOpenFile(true);
        downLoadHelper.setIsReqPer(true);
        // Only type 1 files are downloaded to be kept; every other type passes false.
        downLoadHelper.setIsDownForever(1==attachment.getFiletype());
        //开始执行
        downLoadHelper.start();
    }
}
