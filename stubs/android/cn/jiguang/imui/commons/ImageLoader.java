// Stand-in for the Aurora IMUI library (cn.jiguang.imui): the app loads avatars and pictures.
package cn.jiguang.imui.commons;

import android.widget.ImageView;

import cn.jiguang.imui.commons.models.IMessage;

public interface ImageLoader {
    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadVideo(ImageView imageCover, String uri);

    void loadImage(ImageView imageView, IMessage message);
}
