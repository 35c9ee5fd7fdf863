/*
 * Serializable record of one leave-request image: local path, an index, a file name and the server
 * file id.
 */
package cn.belsavan.vacation.askele;

import java.io.Serializable;

/**
 * 假条附件(图片)
 */

public class VacationFile implements Serializable {

    private String imgUrl;      //本地路径
    private int idx;
    private String filename;
    /**
     * Stays null until setFid is called with the id returned after upload.
     */
    private String fid;         //上传后的文件ID

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
