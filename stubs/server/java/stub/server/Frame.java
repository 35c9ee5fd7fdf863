// Wire frame of the file service and push channel (stand-ins of the native libraries talk it): an operation,
// the caller's session, strings (null allowed) and raw bytes (null allowed). Replies use the same frame.
package stub.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Frame {
    public String op;
    public String session;
    public String[] strings;
    public byte[] raw;

    public static void write(DataOutputStream out, String op, String session, String[] strings, byte[] raw) throws IOException {
        bytes(out, op == null ? null : op.getBytes(StandardCharsets.UTF_8));
        bytes(out, session == null ? null : session.getBytes(StandardCharsets.UTF_8));
        out.writeInt(strings == null ? -1 : strings.length);
        if (strings != null) for (String s : strings) bytes(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
        bytes(out, raw);
        out.flush();
    }

    public static Frame read(DataInputStream in) throws IOException {
        Frame f = new Frame();
        f.op = text(in);
        f.session = text(in);
        int n = in.readInt();
        if (n >= 0) {
            f.strings = new String[n];
            for (int i = 0; i < n; i++) f.strings[i] = text(in);
        }
        f.raw = bytes(in);
        return f;
    }

    private static void bytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b == null ? -1 : b.length);
        if (b != null) out.write(b);
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) return null;
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static String text(DataInputStream in) throws IOException {
        byte[] b = bytes(in);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
