/*
 * Response wrapper carrying one uploaded-file record as data for a chunk upload.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IMUpFile;

public class UpFileChunkResult extends ResultBase {
    private IMUpFile data;

    public IMUpFile getData() {
        return data;
    }

}
