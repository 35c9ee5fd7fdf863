// Stand-in server for the app's OA back end: applies the app's in_wsql fragments (" and t.col op 'v' ...") to rows held in memory.
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app sends SQL where-fragments built from simple conditions joined by "and":
 * [alias.]column (=|<>|!=|>=|<=|>|<|like|not like|in|not in) value. Each is checked against a row's column
 * (names compared case-insensitively, values as text: dates in yyyy-MM-dd[ HH:mm:ss] compare correctly as text).
 */
public final class Where {
    private static final Pattern COND = Pattern.compile(
            "(?i)\\s*(?:and\\s+)?\\(?\\s*(?:\\w+\\.)?(\\w+)\\s*(not\\s+like|like|not\\s+in|in|>=|<=|<>|!=|=|>|<)\\s*"
                    + "(\\([^)]*\\)|'(?:[^']|'')*'|[-\\w.]+)\\s*\\)?");

    private final List<String[]> conds = new ArrayList<>();

    public Where(String wsql) {
        if (wsql == null) return;
        Matcher m = COND.matcher(wsql);
        while (m.find()) {
            conds.add(new String[]{m.group(1).toLowerCase(Locale.ROOT), m.group(2).toLowerCase(Locale.ROOT).replaceAll("\\s+", " "), m.group(3)});
        }
    }

    public boolean test(Map<String, Object> row) {
        for (String[] c : conds) {
            Object raw = null;
            boolean known = false;
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (e.getKey().equalsIgnoreCase(c[0])) {
                    raw = e.getValue();
                    known = true;
                    break;
                }
            }
            if (!known) continue; // a column the stand-in does not keep restricts nothing
            String v = raw == null ? "" : String.valueOf(raw);
            if (!holds(v, c[1], c[2])) return false;
        }
        return true;
    }

    private static boolean holds(String v, String op, String lit) {
        switch (op) {
            case "in":
            case "not in": {
                boolean in = false;
                for (String item : lit.replaceAll("^\\(|\\)$", "").split(",")) {
                    if (unquote(item.trim()).equals(v)) in = true;
                }
                return op.equals("in") == in;
            }
            case "like":
            case "not like": {
                String re = Pattern.quote(unquote(lit)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return op.equals("like") == v.matches("(?s)" + re);
            }
            default: {
                String w = unquote(lit);
                int cmp = compare(v, w);
                switch (op) {
                    case "=": return cmp == 0;
                    case "<>":
                    case "!=": return cmp != 0;
                    case ">=": return cmp >= 0;
                    case "<=": return cmp <= 0;
                    case ">": return cmp > 0;
                    default: return cmp < 0;
                }
            }
        }
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) return s.substring(1, s.length() - 1).replace("''", "'");
        return s;
    }
}
