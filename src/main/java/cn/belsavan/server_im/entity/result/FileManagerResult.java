/*
 * Response wrapper whose data holds a list of file-manager records; there is no setter.
 */
package cn.belsavan.server_im.entity.result;

import cn.belsavan.server_im.entity.IM_FileManager;

import java.util.List;

public class FileManagerResult extends ResultBase {
    private List<IM_FileManager> data;

    public List<IM_FileManager> getData() {
        return data;
    }
}
