/*
 * Response wrapper exposing an int command field instead of a data field.
 */
package cn.belsavan.server_im.entity.result;

public class WsCmdResult extends ResultBase {

    private int command;

    public int getCommand() {
        return command;
    }
}
