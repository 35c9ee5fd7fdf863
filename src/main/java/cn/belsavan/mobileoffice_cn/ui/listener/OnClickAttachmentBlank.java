/*
 * Handles a tap on an attachment view by reading the Attachment kept in the view's tag and
 * starting a FileDownLoadHelper download that opens the file when done. The file type picks the
 * folder and the saved name. For type 1, the main text, it also picks between opening through the
 * WPS service given to setContentOpenByWps and downloading the file to be kept.
 */
package cn.belsavan.mobileoffice_cn.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.belsavan.mobileoffice_cn.entity.Attachment;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;
import cn.belsavan.mobileoffice_cn.utils.network.file.FileDownLoadHelper;
import cn.belsavan.mobileoffice_cn.utils.wps.WpsAIDL;

/**
 * 点击附件处理类
 *
 */

public class OnClickAttachmentBlank implements View.OnClickListener {

    private Context mContext;
    /**
     * Subfolder under content/ used only for type 1 files; it stays empty with the one-argument
     * constructor, giving a dirName of just content/.
     */
    private String contentPath = "";
    private WpsAIDL wpsAIDL;
    private boolean isOpenByWps = false;

    public OnClickAttachmentBlank(Context context) {
        this.mContext = context;
    }

    public OnClickAttachmentBlank(Context context,String contentPath) {
        this.mContext = context;
        this.contentPath=contentPath;
    }

    /**
     * 设置是否wps打开正文
     */
    public void setContentOpenByWps(boolean b, WpsAIDL aidlA) {
        this.isOpenByWps = b;
        this.wpsAIDL = aidlA;
    }

    @Override
    public void onClick(View v) {
        Attachment attachment = (Attachment) v.getTag();

        if(attachment==null){
            return;
        }

        String dirName = "";
        if (1 == attachment.getFiletype()) {
            dirName = "content/" + contentPath;
        }

        String filePath = attachment.getFilepath();
        String name = FileUtil.getFileName(filePath);

        if (2 == attachment.getFiletype()) {
            // For type 2 the file id is prefixed to the name, so id 42 and name b.doc give
            // 42b.doc.
            name = attachment.getFileid() + name;
        }

        //开始下载
        FileDownLoadHelper downLoadHelper = new FileDownLoadHelper((Activity) mContext, FileDownLoadHelper.DownType.WOA, FileDownLoadHelper.makeWOAParams(attachment.getFileid()), name, dirName);
        downLoadHelper.setIsOpenFile(true);
        downLoadHelper.setIsReqPer(true);

        //正文
        if (1 == attachment.getFiletype()) {
            // wpsAIDL is only handed on here, so setContentOpenByWps must be called before the
            // click for WPS opening to take effect.
            if (isOpenByWps) {
                //wps打开
                downLoadHelper.setIsOpenByWps(true, wpsAIDL);
                downLoadHelper.setIsCanBackFor(false);
            } else {
                //非wps打开
                downLoadHelper.setIsDownForever(true);
            }
        }

        //开始执行
        downLoadHelper.start();
    }
}
