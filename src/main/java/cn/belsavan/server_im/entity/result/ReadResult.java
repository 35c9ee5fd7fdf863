/*
 * Response wrapper whose data is a primitive long, 0 until set.
 */
package cn.belsavan.server_im.entity.result;

public class ReadResult extends ResultBase {

    private long data;

    public long getData() {
        return data;
    }
}
