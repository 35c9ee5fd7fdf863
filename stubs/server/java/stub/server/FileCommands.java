// Stand-in file server: the commands (doCommand / doCommandV) of the file transfer part, on FileService's data.
package stub.server;

import static stub.server.FileService.pairs;

import java.util.Map;

final class FileCommands {
    private FileCommands() {
    }

    static String[] command(FileService fs, Object conn, String me, int cmd, Map<String, String> p) {
        if (me == null) return pairs("result", "-9", "message", "未登录");
        State.User self = fs.uid(me);
        switch (cmd) {
            case 196645: // upload: the chunks follow
                fs.startUpload((FileService.Conn) conn, me, p.get("file_name"), Integer.parseInt(p.get("file_size")), p.get("file_md5"));
                return pairs("result", "0", "cache_size", "4096");
            case 196644: { // download: the bytes follow
                FileService.Blob b = fs.blobs.get(p.get("fid"));
                if (b == null) return pairs("result", "1", "msg", "文件不存在");
                fs.startDownload((FileService.Conn) conn, b.bytes);
                return pairs("result", "0", "len", String.valueOf(b.bytes.length));
            }
            case 196646: { // remove a stored file of one's own
                FileService.Blob b = fs.blobs.get(p.get("fid"));
                if (b == null || !me.equals(b.owner)) return pairs("result", "1", "message", "文件不存在");
                fs.blobs.remove(p.get("fid"));
                return pairs("result", "0");
            }
            case 196654: return sendFile(fs, self, p);
            case 196656: case 196657: return fileState(fs, me, cmd, p);
            case 196650: {
                State.User u = fs.uid(p.get("user_uid"));
                if (u == null) return pairs("result", "1", "message", "用户不存在");
                State.UserDept d = WorkflowProcs.firstDept(u);
                return pairs("result", "0", "name", u.name, "pos", d == null ? "" : d.posName, "code", u.code, "dcode", fs.div(u),
                        "dname", fs.divName(u), "divname", fs.divName(u), "type", u.ftpType,
                        "tel", u.tel == null || u.tel.isEmpty() ? "NULL" : u.tel, "statu", u.ftpStatus);
            }
            case 196647: { // 1:1 text
                FileService.Chat c = chat(fs, me, p.get("tuid"), FileService.textFrame(p.get("msg")));
                return pairs("result", "0", "time", String.valueOf(c.time), "id", c.id, "msg", c.frame);
            }
            case 196658: { // the full text of a chat line
                for (FileService.Chat c : fs.chats) if (c.id.equals(p.get("msgid"))) return pairs("result", "0", "msg", c.frame);
                return pairs("result", "1");
            }
            case 196648: return FileGroups.friendGroup(fs, me, p);
            case 196649: return FileGroups.friend(fs, me, p);
            default:
                return FileGroups.command(fs, self, cmd, p);
        }
    }

    static String[] commandV(FileService fs, String me, int cmd, String[] a) {
        if (me == null) return pairs("result", "-9", "message", "未登录");
        return FileGroups.commandV(fs, fs.uid(me), cmd, a);
    }

    /** A 1:1 chat line from me to the user, pushed to the user. */
    static FileService.Chat chat(FileService fs, String me, String to, String frame) {
        FileService.Chat c = new FileService.Chat();
        c.id = fs.nextId();
        c.from = me;
        c.to = to;
        c.frame = frame;
        c.time = System.currentTimeMillis() / 1000;
        fs.chats.add(c);
        fs.push(to, "type", "6", "other_sid", FileService.SID, "other_div", fs.div(fs.uid(me)), "other_uid", me,
                "msgid", c.id, "time", String.valueOf(c.time), "msg", frame);
        return c;
    }

    /** The file is at the server: it goes to the receiver's in-box (a new send, or one more receiver of a send). */
    private static String[] sendFile(FileService fs, State.User self, Map<String, String> p) {
        FileService.Blob b = fs.blobs.get(p.get("fid"));
        State.User to = fs.uid(p.get("tuid1"));
        if (b == null) return pairs("result", "1", "message", "文件不存在");
        if (to == null) return pairs("result", "0", "chat_result1", "-1", "message1", "接收人不存在");
        FileService.Send s = null;
        for (FileService.Send x : fs.sends) if (x.id.equals(p.get("msgid")) && x.from.equals(self.id)) s = x;
        if (s == null) {
            s = new FileService.Send();
            s.id = fs.nextId();
            s.from = self.id;
            s.fid = p.get("fid");
            s.msg = p.get("msg");
            s.time = System.currentTimeMillis() / 1000;
            fs.sends.add(s);
        }
        FileService.Recv r = new FileService.Recv();
        r.id = fs.nextId();
        r.to = to.id;
        r.send = s;
        s.to.add(r);
        FileService.Chat c = chat(fs, self.id, to.id, FileService.fileFrame(r.id, b.name));
        return pairs("result", "0", "chat_result1", "0", "chat_id1", c.id, "chat_time1", String.valueOf(c.time), "chat_msg1", c.frame);
    }

    private static String[] fileState(FileService fs, String me, int cmd, Map<String, String> p) {
        String id = p.get("msgid");
        for (FileService.Send s : fs.sends) {
            if (cmd == 196656 && "0".equals(p.get("type")) && s.id.equals(id) && s.from.equals(me)) {
                s.deleted = true;
                return pairs("result", "0", "ret", "1");
            }
            for (FileService.Recv r : s.to) {
                if (!r.id.equals(id) || !r.to.equals(me)) continue;
                if (cmd == 196656 || "5".equals(p.get("type"))) r.deleted = true;
                else if ("2".equals(p.get("type"))) r.state = "2";
                return pairs("result", "0", "ret", "1");
            }
        }
        return pairs("result", "0", "ret", "0");
    }
}
