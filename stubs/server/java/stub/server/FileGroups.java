// Stand-in file server: friend groups and friends, the user tree, and chat groups (members, messages, files).
package stub.server;

import static stub.server.FileService.pairs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class FileGroups {
    private FileGroups() {
    }

    static String[] friendGroup(FileService fs, String me, Map<String, String> p) {
        String id = p.get("group_id");
        String[] g = id == null ? null : fs.friendGroups.get(id);
        switch (p.get("opt")) {
            case "1":
                fs.friendGroups.put(fs.nextId(), new String[]{me, p.get("group_name")});
                return pairs("result", "0");
            case "2":
                if (g == null || !g[0].equals(me)) return pairs("result", "1", "message", "分组不存在");
                fs.friendGroups.remove(id);
                for (FileService.Friend f : fs.friends) if (f.owner.equals(me) && f.group.equals(id)) f.group = "0";
                return pairs("result", "0");
            case "3":
                if (g == null || !g[0].equals(me)) return pairs("result", "1", "message", "分组不存在");
                g[1] = p.get("group_name");
                return pairs("result", "0");
            default:
                return pairs("result", "-1", "message", "未知操作");
        }
    }

    static String[] friend(FileService fs, String me, Map<String, String> p) {
        FileService.Friend found = null;
        for (FileService.Friend f : fs.friends) if (f.owner.equals(me) && f.uid.equals(p.get("friend_uid"))) found = f;
        switch (p.get("opt")) {
            case "1": {
                if (me.equals(p.get("friend_uid"))) return pairs("result", "2");
                if (found != null && !"-1".equals(found.group)) return pairs("result", "1");
                if (fs.uid(p.get("friend_uid")) == null) return pairs("result", "-1", "message", "用户不存在");
                if (found == null) {
                    found = new FileService.Friend();
                    found.owner = me;
                    found.uid = p.get("friend_uid");
                    fs.friends.add(found);
                }
                found.group = p.get("group_id");
                found.remark = p.get("friend_remark");
                return pairs("result", "0");
            }
            case "2":
                if (found == null) return pairs("result", "1", "message", "不是好友");
                fs.friends.remove(found);
                return pairs("result", "0");
            case "3":
                if (found == null) return pairs("result", "1", "message", "不是好友");
                found.remark = p.get("friend_remark");
                return pairs("result", "0");
            case "4":
                if (found == null) return pairs("result", "1", "message", "不是好友");
                found.group = p.get("group_id");
                return pairs("result", "0");
            default:
                return pairs("result", "-1", "message", "未知操作");
        }
    }

    static String[] command(FileService fs, State.User self, int cmd, Map<String, String> p) {
        FileService.Group g = group(fs, p.get("group_id"));
        switch (cmd) {
            case 196651: // work servers: positional
                return new String[]{"1", FileService.SID, "文件服务器", "1"};
            case 196652: { // divisions of the server
                List<String> out = new ArrayList<>();
                for (State.Org o : fs.state().orgs) out.addAll(Arrays.asList(o.div, o.name));
                out.add(0, String.valueOf(fs.state().orgs.size()));
                return out.toArray(new String[0]);
            }
            case 196653: { // the users of a division of the user type
                List<String> out = new ArrayList<>();
                for (State.User u : fs.state().users) if (fs.div(u).equals(p.get("div")) && p.get("utype").equals(u.ftpType)) out.addAll(Arrays.asList("1", "0", u.id, u.code, u.name));
                out.add(0, String.valueOf(out.size() / 5));
                return out.toArray(new String[0]);
            }
            case 196660: {
                g = new FileService.Group();
                g.id = fs.nextId();
                g.name = p.get("group_name");
                g.owner = self.id;
                g.ctime = State.now();
                g.members.add(self.id);
                fs.groups.add(g);
                return pairs("result", "0");
            }
            case 196666: { // a member's text
                if (g == null || !g.members.contains(self.id)) return pairs("result", "1", "message", "不在群组中");
                FileService.GroupMsg m = message(fs, g, self.id, FileService.textFrame(p.get("group_msg")), "1");
                return pairs("result", "0", "group_msg", m.frame, "time", m.time, "id", m.id);
            }
            case 196670: {
                for (FileService.GroupMsg m : fs.groupMsgs) if (m.id.equals(p.get("msgid"))) return pairs("result", "0", "msg", m.frame);
                return pairs("result", "1");
            }
            case 196668: // a member downloads a group file
                for (FileService.GroupFile f : fs.groupFiles) {
                    FileService.Group fg = group(fs, f.group);
                    if (f.id.equals(p.get("groupfile_id")) && fg != null && fg.members.contains(self.id)) return pairs("result", "0");
                }
                return pairs("result", "1");
            default:
                break;
        }
        if (g == null) return pairs("result", "1", "message", "群组不存在");
        boolean owner = g.owner.equals(self.id);
        switch (cmd) {
            case 196661:
                if (!owner) return pairs("result", "1", "message", "不是群主");
                g.name = p.get("group_name");
                g.notice = p.get("group_bulletin");
                message(fs, g, self.id, FileService.noticeFrame(1, "群信息已修改"), "2");
                return pairs("result", "0");
            case 196662:
                if (!owner) return pairs("result", "1", "message", "不是群主");
                message(fs, g, self.id, FileService.noticeFrame(4, "群组已解散"), "2");
                fs.groups.remove(g);
                return pairs("result", "0");
            case 196665:
                if (owner || !g.members.remove(self.id)) return pairs("result", "1", "message", "不能退出");
                push(fs, self.id, message(fs, g, self.id, FileService.noticeFrame(2, self.name + "退出了群组"), "2"));
                return pairs("result", "0");
            case 196667: {
                if (!g.members.contains(self.id) || !fs.blobs.containsKey(p.get("file_id"))) return pairs("result", "1", "message", "上传失败");
                FileService.GroupFile f = new FileService.GroupFile();
                f.id = fs.nextId();
                f.group = g.id;
                f.fid = p.get("file_id");
                f.uid = self.id;
                f.ctime = State.now();
                fs.groupFiles.add(f);
                return pairs("result", "0");
            }
            default:
                return pairs("result", "-1", "message", "未知命令 " + cmd);
        }
    }

    /** Positional commands: add or remove a member [group, sid, did, dname, uid, ucode, uname]; delete a group file. */
    static String[] commandV(FileService fs, State.User self, int cmd, String[] a) {
        FileService.Group g = group(fs, a[0]);
        if (g == null) return pairs("result", "1", "message", "群组不存在");
        if (!g.owner.equals(self.id)) return pairs("result", "1", "message", "不是群主");
        switch (cmd) {
            case 196663:
                if (g.members.contains(a[4]) || fs.uid(a[4]) == null) return pairs("result", "1", "message", "已在群组中");
                g.members.add(a[4]);
                message(fs, g, self.id, FileService.noticeFrame(1, fs.uid(a[4]).name + "加入了群组"), "2");
                return pairs("result", "0");
            case 196664:
                if (a[4].equals(g.owner) || !g.members.contains(a[4])) return pairs("result", "1", "message", "不能移除");
                push(fs, a[4], message(fs, g, self.id, FileService.noticeFrame(4, "你已被移出群组"), "2"));
                g.members.remove(a[4]);
                return pairs("result", "0");
            case 196669:
                return pairs("result", fs.groupFiles.removeIf(f -> f.group.equals(g.id) && f.id.equals(a[1])) ? "0" : "1");
            default:
                return pairs("result", "-1", "message", "未知命令 " + cmd);
        }
    }

    static List<String[]> proc(FileService fs, String me, String proc, Map<String, String> p, List<String[]> rows) {
        FileService.Group g = group(fs, p.get("group_id"));
        switch (proc) {
            case "oa_loadGroupInfo":
                for (FileService.Group x : fs.groups) {
                    if (x.members.contains(me)) rows.add(new String[]{x.id, x.name, x.notice, x.ctime, x.owner.equals(me) ? "1" : "2"});
                }
                return rows;
            case "oa_loadGroupInfoById":
                if (g != null && g.members.contains(me)) rows.add(new String[]{g.name, g.notice, g.ctime, g.owner.equals(me) ? "1" : "2"});
                return rows;
            case "loadGroupUser":
                if (g != null) {
                    for (String uid : g.members) {
                        State.User u = fs.uid(uid);
                        rows.add(new String[]{FileService.SID, fs.div(u), fs.divName(u), u.id, u.code, u.name, g.owner.equals(uid) ? "1" : "2"});
                    }
                }
                return rows;
            case "loadGroupFile":
                for (FileService.GroupFile f : fs.groupFiles) {
                    if (g == null || !f.group.equals(g.id)) continue;
                    FileService.Blob b = fs.blobs.get(f.fid);
                    State.User u = fs.uid(f.uid);
                    rows.add(new String[]{f.id, FileService.SID, f.fid, b == null ? "" : b.name, FileProcs.size(b), "0", b == null ? "" : b.md5,
                            FileService.SID, fs.div(u), fs.divName(u), u.id, u.code, u.name, f.ctime});
                }
                return rows;
            case "oa_loadGroupMsgHis":
                for (FileService.GroupMsg m : fs.groupMsgs) if (g != null && m.group.equals(g.id)) rows.add(row(fs, m, "0"));
                return rows;
            case "oa_loadGroupMsgById":
                for (FileService.GroupMsg m : fs.groupMsgs) if (m.id.equals(p.get("groupmsg_id"))) rows.add(row(fs, m, m.group));
                return rows;
            default:
                return null;
        }
    }

    private static String[] row(FileService fs, FileService.GroupMsg m, String last) {
        State.User u = fs.uid(m.uid);
        return new String[]{m.id, FileService.SID, fs.div(u), fs.divName(u), u.id, u.code, u.name, m.frame, m.time, m.flag, last};
    }

    private static FileService.Group group(FileService fs, String id) {
        for (FileService.Group g : fs.groups) if (g.id.equals(id)) return g;
        return null;
    }

    /** Stores a group message and pushes it to the other members. */
    static FileService.GroupMsg message(FileService fs, FileService.Group g, String from, String frame, String flag) {
        FileService.GroupMsg m = new FileService.GroupMsg();
        m.id = fs.nextId();
        m.group = g.id;
        m.uid = from;
        m.frame = frame;
        m.time = State.now();
        m.flag = flag;
        fs.groupMsgs.add(m);
        for (String uid : g.members) if (!uid.equals(from)) push(fs, uid, m);
        return m;
    }

    /** Pushes the stored group message to the user. */
    static void push(FileService fs, String uid, FileService.GroupMsg m) {
        fs.push(uid, "type", "8", "msgid", m.id, "time", m.time);
    }
}
