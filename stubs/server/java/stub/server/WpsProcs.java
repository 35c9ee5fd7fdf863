// Stand-in server for the app's OA back end: the WPS office pieces (files found by remark, activation keys per user and device).
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WpsProcs {

    static void register(Procs p, State st) {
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
            if (imei.isEmpty() || conf.size() != 1 || !"1".equals(conf.get(0).v)) {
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
}
