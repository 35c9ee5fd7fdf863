// Stand-in server for the app's OA back end: execProc/execFunc/ywExecProc/ywExecFunc, the "database procedures" of the OA.
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of procedures ("PKG.NAME") and the ProcResult lists they answer with: OUT values in declaration order,
 * {type 3 intResult} for ints, {type 1 strResult} for strings, {type 2 col,row,res} for cursors.
 */
public final class Procs {

    public interface Proc {
        /** in = the procedure's IN arguments (plus load_* and routing keys); the call gives the session user. */
        void run(MboApi.Call c, Map<String, String> in, Out out) throws Exception;
    }

    /** The OUT list being built. */
    public static final class Out {
        final List<Map<String, Object>> items = new ArrayList<>();

        public Out num(int v) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 3);
            m.put("intResult", v);
            items.add(m);
            return this;
        }

        public Out str(String v) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 1);
            m.put("strResult", v == null ? "" : v);
            items.add(m);
            return this;
        }

        /** [0] code 0, [1] message. */
        public Out ok() {
            return num(0).str("成功");
        }

        /** [0] a non-zero code, [1] the message the app shows. */
        public Out fail(String msg) {
            items.clear();
            return num(-1).str(msg);
        }

        /** The row-count OUT (type 3; "row" carries the same count). */
        public Out count(int n) {
            num(n);
            items.get(items.size() - 1).put("row", n);
            return this;
        }

        public Out cursor(Cursor c) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", 2);
            m.put("col", c.cols.size());
            m.put("row", c.rows.size());
            List<String> res = new ArrayList<>();
            for (String[] col : c.cols) {
                res.add(col[1]);
                res.add(col[0]);
            }
            for (Map<String, Object> row : c.rows) {
                for (String[] col : c.cols) {
                    Object v = row.get(col[0]);
                    res.add(v == null ? "" : String.valueOf(v));
                }
            }
            m.put("res", res);
            items.add(m);
            return this;
        }

        /** The usual list answer: code, message, total rows, cursor of this page. */
        public Out page(Cursor c, int total) {
            return ok().count(total).cursor(c);
        }

        boolean failed() {
            return !items.isEmpty() && Integer.valueOf(-1).equals(items.get(0).get("intResult"));
        }
    }

    /** A cursor: columns (name, type code "1" number / "3" text) and rows keyed by column name. */
    public static final class Cursor {
        final List<String[]> cols = new ArrayList<>();
        final List<Map<String, Object>> rows = new ArrayList<>();

        public Cursor text(String... names) {
            for (String n : names) cols.add(new String[]{n, "3"});
            return this;
        }

        public Cursor num(String... names) {
            for (String n : names) cols.add(new String[]{n, "1"});
            return this;
        }

        public Map<String, Object> row() {
            Map<String, Object> r = new HashMap<>();
            rows.add(r);
            return r;
        }

        public int size() {
            return rows.size();
        }

        /** Keeps only page pageNum (1-based) of pageSize rows; returns the row count before paging. */
        public int paginate(String pageNum, String pageSize) {
            int total = rows.size();
            int num = parse(pageNum, 1), size = parse(pageSize, 0);
            if (size > 0) {
                int from = Math.min(total, Math.max(0, (num - 1) * size));
                int to = Math.min(total, from + size);
                List<Map<String, Object>> keep = new ArrayList<>(rows.subList(from, to));
                rows.clear();
                rows.addAll(keep);
            }
            return total;
        }
    }

    private final Map<String, Proc> procs = new HashMap<>();
    private final Map<String, Proc> funcs = new HashMap<>();

    public void proc(String pkg, String name, Proc p) {
        procs.put(pkg + "." + name, p);
    }

    /** Registers p for the requests it concerns; the others go on to what the name had before. */
    public void proc(String pkg, String name, java.util.function.BiPredicate<MboApi.Call, Map<String, String>> concerns, Proc p) {
        Proc before = procs.get(pkg + "." + name);
        procs.put(pkg + "." + name, before == null ? p : (c, in, out) -> (concerns.test(c, in) ? p : before).run(c, in, out));
    }

    /** A function: its value is written with out.str(...) or out.num(...). */
    public void func(String pkg, String name, Proc p) {
        funcs.put(pkg + "." + name, p);
    }

    static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Registers the four mboApi entry points on a service. */
    void mount(MboApi api) {
        api.register("execProc", MboApi.Enc.AES, c -> exec(c, procs, "proc_name"));
        api.register("ywExecProc", MboApi.Enc.AES, c -> exec(c, procs, "proc_name"));
        api.register("execFunc", MboApi.Enc.AES, c -> exec(c, funcs, "func_name"));
        api.register("ywExecFunc", MboApi.Enc.AES, c -> exec(c, funcs, "func_name"));
    }

    private MboApi.Reply exec(MboApi.Call c, Map<String, Proc> table, String nameKey) throws Exception {
        if (c.params.containsKey(nameKey)) {
            return run(c, table, c.p("pkg_name"), c.p(nameKey), c.params);
        }
        // several procedures in one call: proc_num, proc_name<i>, pkg_name<i>, arguments suffixed with <i>
        int n = parse(c.p("proc_num"), 0);
        if (n <= 0) return MboApi.Reply.fail("500", "缺少过程名");
        MboApi.Reply last = null;
        for (int i = 0; i < n; i++) {
            String sfx = String.valueOf(i);
            Map<String, String> in = new HashMap<>();
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                String k = e.getKey();
                if (k.startsWith("load_") || k.startsWith("yw_")) in.put(k, e.getValue());
                else if (k.endsWith(sfx) && !Character.isDigit(k.charAt(Math.max(0, k.length() - sfx.length() - 1)))) {
                    in.put(k.substring(0, k.length() - sfx.length()), e.getValue());
                }
            }
            last = run(c, table, in.get("pkg_name"), in.get("proc_name"), in);
            if (!"200".equals(last.code) || isFailure(last)) return last;
        }
        return last;
    }

    private static boolean isFailure(MboApi.Reply r) {
        @SuppressWarnings("unchecked") List<Map<String, Object>> items = (List<Map<String, Object>>) r.data;
        return items != null && !items.isEmpty() && Integer.valueOf(-1).equals(items.get(0).get("intResult"));
    }

    private MboApi.Reply run(MboApi.Call c, Map<String, Proc> table, String pkg, String name, Map<String, String> in) throws Exception {
        Proc p = table.get(pkg + "." + name);
        if (p == null) {
            return MboApi.Reply.fail("500", "ORA-06550: " + pkg + "." + name + " 未定义");
        }
        Out out = new Out();
        p.run(c, in, out);
        return MboApi.Reply.ok(out.items);
    }
}
