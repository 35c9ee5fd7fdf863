// Stand-in file server: the procedures (loadData / loadDataByCmd) of the file transfer part, on FileService's data.
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FileProcs {
    private FileProcs() {
    }

    /** The rows of the procedure for the session's user; null when unknown or not logged in. */
    static List<String[]> proc(FileService fs, String me, String proc, Map<String, String> p) {
        if (me == null) return null;
        List<String[]> rows = new ArrayList<>();
        switch (proc) {
            case "ftp_loadRecvFile":
                for (FileService.Send s : fs.sends) {
                    for (FileService.Recv r : s.to) {
                        if (!r.to.equals(me) || r.deleted) continue;
                        FileService.Blob b = fs.blobs.get(s.fid);
                        State.User from = fs.uid(s.from);
                        rows.add(new String[]{b == null ? "" : b.name, size(b), String.valueOf(s.time), from.name, fs.divName(from),
                                s.msg, "2".equals(r.state) ? "已下载" : "未下载", s.fid, b == null ? "" : b.md5, FileService.SID, r.id,
                                r.state, "0"});
                    }
                }
                return rows;
            case "ftp_loadSendFile":
                for (FileService.Send s : fs.sends) {
                    if (!s.from.equals(me) || s.deleted) continue;
                    FileService.Blob b = fs.blobs.get(s.fid);
                    rows.add(new String[]{b == null ? "" : b.name, size(b), String.valueOf(s.time), s.msg, s.fid, b == null ? "" : b.md5, s.id, "0"});
                }
                return rows;
            case "ftp_loadSendFileUser":
                for (FileService.Send s : fs.sends) {
                    if (!s.id.equals(p.get("mid")) || !s.from.equals(me)) continue;
                    for (FileService.Recv r : s.to) {
                        State.User u = fs.uid(r.to);
                        rows.add(new String[]{u.name, fs.divName(u), String.valueOf(s.time), "2".equals(r.state) ? "已下载" : "未下载",
                                r.id, r.state, u.id, FileService.SID, fs.div(u)});
                    }
                }
                return rows;
            case "ftp_loadFileBySendMsg":
            case "ftp_loadFileByMsg":
                for (FileService.Send s : fs.sends) {
                    for (FileService.Recv r : s.to) {
                        if (r.id.equals(p.get("msgid")) && (me.equals(r.to) || me.equals(s.from))) {
                            FileService.Blob b = fs.blobs.get(s.fid);
                            rows.add(new String[]{s.fid, b == null ? "" : b.name, size(b), r.id});
                        }
                    }
                }
                return rows;
            case "ftp_loadUserCloud":
                for (FileService.Cloud c : fs.clouds) {
                    FileService.Blob b = fs.blobs.get(c.fid);
                    if (c.uid.equals(me)) rows.add(new String[]{c.id, c.fid, c.time, b == null ? "" : b.name, size(b), b == null ? "" : b.md5, "0"});
                }
                return rows;
            case "ftp_addUserCloud": {
                if (!fs.blobs.containsKey(p.get("fid"))) return one("1");
                FileService.Cloud c = new FileService.Cloud();
                c.id = fs.nextId();
                c.uid = me;
                c.fid = p.get("fid");
                c.time = State.now();
                fs.clouds.add(c);
                return one("0");
            }
            case "ftp_delUserCloud":
                return one(fs.clouds.removeIf(c -> c.id.equals(p.get("ucid")) && c.uid.equals(me)) ? "0" : "1");
            case "ftp_loadUserGroup":
                for (Map.Entry<String, String[]> g : fs.friendGroups.entrySet()) {
                    if (g.getValue()[0].equals(me)) rows.add(new String[]{g.getKey(), g.getValue()[1]});
                }
                return rows;
            case "ftp_loadUserFriend":
                for (FileService.Friend f : fs.friends) {
                    State.User u = fs.uid(f.uid);
                    if (f.owner.equals(me)) rows.add(new String[]{FileService.SID, fs.div(u), u.id, u.name, f.group, f.remark});
                }
                return rows;
            case "ftp_chatmsghis":
                for (FileService.Chat c : fs.chats) {
                    String other = p.get("friend_uid");
                    if (c.from.equals(me) && c.to.equals(other) || c.to.equals(me) && c.from.equals(other)) {
                        rows.add(new String[]{c.id, String.valueOf(c.time), c.from.equals(me) ? "1" : "0", c.frame});
                    }
                }
                return rows;
            default:
                return FileGroups.proc(fs, me, proc, p, rows);
        }
    }

    static String size(FileService.Blob b) {
        return b == null ? "0" : String.valueOf(b.bytes.length);
    }

    static List<String[]> one(String v) {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{v});
        return rows;
    }
}
