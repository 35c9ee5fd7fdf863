package cn.belsavan.server_im.entity;

/**
 * Reply data of a chunk upload: the chunk guid, and after the merge the file id, size and
 * thumbnail id.
 */
public class IMUpFile {
    private String id;
    private long size;
    private String imageThumbnailId;

    public String getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public String getImageThumbnailId() {
        return imageThumbnailId;
    }
}
