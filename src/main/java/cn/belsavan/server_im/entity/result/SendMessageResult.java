/*
 * Response wrapper whose data is a primitive int, 0 until set.
 */
package cn.belsavan.server_im.entity.result;

public class SendMessageResult extends ResultBase {

    private int data;

    public int getData() {
        return data;
    }
}
