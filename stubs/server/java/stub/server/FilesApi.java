// Stand-in server for the app's OA back end: the file store (uploadFile, checkFiles, downloadFile).
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import stub.server.MboApi.Call;
import stub.server.MboApi.Enc;
import stub.server.MboApi.Reply;

final class FilesApi {

    static void mount(MboApi api) {
        api.register("uploadFile", Enc.MULTIPART, FilesApi::upload);
        api.register("checkFiles", Enc.AES, FilesApi::check);
        api.register("downloadFile", Enc.AES, FilesApi::download);
    }

    private static boolean encrypted(Call c) {
        return "1".equals(c.state.conf(c.session.orgId, "mbo_file_encrypt"));
    }

    /** Stores the part "file" (sent AES-encrypted as one stream when mbo_file_encrypt is "1"); checks the md5 the phone sent. */
    private static Reply upload(Call c) throws Exception {
        if (c.fileBytes == null) return Reply.fail("500", "没有上传文件");
        byte[] plain = encrypted(c) ? Crypto.aes(Cipher.DECRYPT_MODE, c.session.aesKey, c.fileBytes) : c.fileBytes;
        if (!c.p("md5").isEmpty() && !c.p("md5").equalsIgnoreCase(Crypto.md5Hex(plain))) return Reply.fail("500", "文件校验失败");
        String name = c.p("fileName").isEmpty() ? c.fileName : c.p("fileName");
        State.StoredFile f = c.state.addFile(name, c.p("fileType").isEmpty() ? "content" : c.p("fileType"), c.session.userId, plain);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("fileId", f.id);
        return Reply.ok("上传成功", m);
    }

    private static Reply check(Call c) {
        State.StoredFile f = c.state.file(c.p("fileId"));
        if (f == null) return Reply.fail("500", "文件不存在");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("fileName", f.name);
        m.put("size", String.valueOf(f.content.length));
        m.put("md5", f.md5);
        String cache = c.state.conf(c.session.orgId, "mbo_file_cache");
        m.put("maxCache", cache == null || cache.isEmpty() ? "4096" : cache);
        return Reply.ok(m);
    }

    /** The file's bytes, AES-encrypted as one stream when mbo_file_encrypt is "1"; 404 for an unknown id. */
    private static Reply download(Call c) throws Exception {
        State.StoredFile f = c.state.file(c.p("fileId"));
        if (f == null) return Reply.status(404);
        return Reply.raw(encrypted(c) ? Crypto.aes(Cipher.ENCRYPT_MODE, c.session.aesKey, f.content) : f.content);
    }
}
