// Stand-in for the Aurora IMUI library (cn.jiguang.imui): the user a message comes from.
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
