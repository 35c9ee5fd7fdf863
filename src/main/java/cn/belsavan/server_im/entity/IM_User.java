/*
 * A chat participant exposed through IUser. Its id falls back from id to userId, and its display
 * name falls back from nickname to name.
 */
package cn.belsavan.server_im.entity;

import cn.jiguang.imui.commons.models.IUser;

import java.io.Serializable;

public class IM_User implements IUser, Serializable {

    private String userId;
    private String id;
    private String name;
    private String avatar;
    private String nickname;

    public IM_User() {
    }


    public IM_User(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id == null ? userId : id;
    }

    @Override
    public String getAvatarFilePath() {
        // Uses the display name's last two characters as the avatar value, or the whole name when
        // it has two or fewer, so abcde gives de.
        String title = getDisplayName();
        if (title.length() <= 2) {
            return title;
        }
        return title.substring(title.length() - 2, title.length());
    }

    @Override
    public String getDisplayName() {
        return nickname == null ? name : nickname;
    }
}
