// Stand-in server for the app's OA back end: the WPS office pieces (files found by remark, activation keys per user and
// device, a document's main text replaced by the version edited in WPS).
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WpsProcs {

    static void register(Procs p, State st) {
        // at the node 12 (the accepted letter's handling) the main text may be edited
        WorkflowProcs.nodeById(st, "12").config.add(new String[]{"OPT_NONE", "FIELD_EDIT", "DOC"});
        p.proc("PKG_DOC", "UPTCONTENT", WpsProcs::updateContent);
        // the WPS installer and its help document, found by their remark
        Map<String, String> byRemark = new HashMap<>();
        byRemark.put("PLUGIN_MBO:WPS_PRO", st.addFile("wps_pro.apk", "tools", "", "PK wps pro".getBytes(StandardCharsets.UTF_8)).id);
        byRemark.put("PLUGIN_MBO:WPS_PRO_DOC", st.addFile("wps_pro.docx", "tools", "", "WPS 专业版使用说明".getBytes(StandardCharsets.UTF_8)).id);
        p.proc("PKG_TOOLS", "LOADFIDBYREMARK", (c, in, out) -> {
            String fid = byRemark.get(in.get("in_remark"));
            if (fid == null) out.fail("没有找到文件");
            else out.ok().str(fid);
        });
        // one key per user and device (kept as a user setting "wps_key", remark = device code), given only to users who may edit the main text
        p.proc("PKG_KEY", "LOADKEY", (c, in, out) -> {
            String user = in.getOrDefault("in_user_id", ""), imei = in.getOrDefault("in_imei", "");
            List<State.UserConf> conf = OaBaseProcs.userConf(c.state, user, "mbo_mod_content");
            if (imei.isEmpty() || !user.equals(c.session.userId) || conf.size() != 1 || !"1".equals(conf.get(0).v)) {
                out.fail("没有激活权限");
                return;
            }
            synchronized (c.state) {
                for (State.UserConf u : c.state.userConf) {
                    if (u.k.equals("wps_key") && u.userId.equals(user) && u.remark.equals(imei)) {
                        out.ok().str(u.v);
                        return;
                    }
                }
                State.UserConf key = new State.UserConf();
                key.id = c.state.nextId();
                key.userId = user;
                key.k = "wps_key";
                key.remark = imei;
                key.v = "WPS-" + Crypto.md5Hex((user + "|" + imei).getBytes(StandardCharsets.UTF_8)).substring(0, 16).toUpperCase();
                c.state.userConf.add(key);
                out.ok().str(key.v);
            }
        });
    }

    /** The main text (in_file_type) of the bill becomes the uploaded file, when the task is the caller's pending one. */
    private static void updateContent(MboApi.Call c, Map<String, String> in, Procs.Out out) {
        State.Bill b = c.state.bill(in.get("in_bill_id"));
        State.StoredFile f = c.state.file(in.get("in_new_file_id"));
        boolean pending = b != null && b.tasks.stream().anyMatch(t -> t.taskId.equals(in.get("in_task_id"))
                && t.state == 0 && t.userId.equals(c.session.userId));
        List<Map<String, Object>> files = b == null ? null : WorkflowProcs.data(c.state).billFiles.get(b.billId);
        if (!pending || f == null || files == null) {
            out.fail("更新正文失败");
            return;
        }
        for (Map<String, Object> row : files) {
            if (String.valueOf(row.get("file_id")).equals(in.get("in_old_file_id"))
                    && String.valueOf(row.get("type")).equals(in.get("in_file_type"))) {
                row.put("file_id", f.id);
                row.put("file_name", f.name);
                row.put("md5sum", f.md5);
                row.put("filesize", f.content.length);
                row.put("cdate", f.cdate);
                out.ok();
                return;
            }
        }
        out.fail("正文不存在");
    }
}
