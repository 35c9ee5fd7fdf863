/*
 * Process-wide static state for the chat client: the login token, the cached user and group lists,
 * several boolean flags, and broadcast action names. The message classes resolve senders through
 * getIMUserById, so changes to the user list show up in their display text. When nothing is
 * stored, the list getters hand back a fresh empty list.
 */
package cn.belsavan.server_im.entity;

import java.util.ArrayList;
import java.util.List;

public class IM_Static {
    public final static String IM_SERVER_BR_NEW_MESSAGE = "cn.belsavan.IM_SERVER_MESSAGE";
    public final static String IM_SERVER_BR_READ_MESSAGE = "cn.belsavan.IM_SERVER_MESSAGE_READ";

    public final static String IM_SERVER_BR_NEW_MESSAGE_GROUP = "cn.belsavan.IM_SERVER_MESSAGE_GROUP";
    public final static String IM_SERVER_BR_READ_MESSAGE_GROUP = "cn.belsavan.IM_SERVER_MESSAGE_GROUP_READ";

    public final static String IM_SERVER_BR_NEW_GROUP = "cn.belsavan.IM_SERVER_NEW_GROUP";
    public final static String IM_SERVER_BR_REFRESH = "cn.belsavan.IM_SERVER_REFRESH";

    private static IM_Login gToken;
    private static List<IM_User> IM_Users;
    private static List<IM_Group> IM_Groups;
    private static boolean isLoadingRecord;
    private static boolean isLoadingGroupRecord;
    private static boolean isWsLife;
    private static boolean loginSuccess;

    public static void setLoginSuccess(boolean loginSuccess) {
        IM_Static.loginSuccess = loginSuccess;
    }

    public static boolean isLoginSuccess() {
        return loginSuccess;
    }

    public static IM_Login getToken() {
        return gToken;
    }

    public static void setToken(IM_Login token) {
        gToken = token;
    }

    public static List<IM_User> getIMUsers() {
        // When unset, returns a new empty list that is not stored, so adding to it changes nothing
        // here. When set, returns the stored list itself.
        return IM_Users == null ? new ArrayList<>() : IM_Users;
    }

    public static void setIMUsers(List<IM_User> IMUsers) {
        // Keeps the caller's list by reference, so later changes to that list show up in every
        // lookup.
        IM_Users = IMUsers;
    }

    public static List<IM_Group> getIMGroup() {
        return IM_Groups == null ? new ArrayList<>() : IM_Groups;
    }

    public static void setIMGroup(List<IM_Group> IMGroups) {
        IM_Groups = IMGroups;
    }

    public static IM_User findUser(String chatId) {
        // Returns the first user whose id equals chatId, or null when nothing matches or no list
        // is stored. findGroup works the same way on groups.
        if (null == IM_Users || IM_Users.isEmpty()) return null;
        for (IM_User u : IM_Users) {
            if (u.getId().equals(chatId)) return u;
        }
        return null;
    }

    public static IM_Group findGroup(String chatId) {
        if (null == IM_Groups || IM_Groups.isEmpty()) return null;
        for (IM_Group g : IM_Groups) {
            if (g.getId().equals(chatId)) return g;
        }
        return null;
    }


    public static IM_User getIMUserById(String sendId) {
        // Unlike findUser, this scans the whole list without stopping, so with duplicate ids the
        // last match wins. It returns null when the list is unset or nothing matches.
        IM_User us = null;
        if (IM_Users != null) {
            for (IM_User user : IM_Users) {
                if (user.getId().equals(sendId)) {
                    us = user;
                }
            }
        }
        return us;
    }

    public static boolean isIsLoadingRecord() {
        return isLoadingRecord;
    }

    public static void setIsLoadingRecord(boolean isLoadingRecord) {
        IM_Static.isLoadingRecord = isLoadingRecord;
    }

    public static boolean isIsLoadingGroupRecord() {
        return isLoadingGroupRecord;
    }

    public static void setIsLoadingGroupRecord(boolean isLoadingGroupRecord) {
        IM_Static.isLoadingGroupRecord = isLoadingGroupRecord;
    }

    public static boolean isIsWsLife() {
        return isWsLife;
    }

    public static void setIsWsLife(boolean isWsLife) {
        IM_Static.isWsLife = isWsLife;
    }

}
