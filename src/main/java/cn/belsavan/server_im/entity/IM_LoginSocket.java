/*
 * Pairs a command code with a nested object that holds the access token. Both are set only in the
 * constructor, and neither has a getter.
 */
package cn.belsavan.server_im.entity;

public class IM_LoginSocket {
    private int command;

    private Token data;


    public IM_LoginSocket(int command, String accessToken) {
        this.command = command;
        this.data = new Token(accessToken);
    }


    private class Token {
        private String accessToken;

        public Token(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
