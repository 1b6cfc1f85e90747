// Engine stand-in (libGame is a host program, not rebuilt): the record of every native call the
// bridges make into the engine, in order, for a run to read and print, plus the few answers a run sets.
package libgame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {
    /** One native call: the bridge's simple class name, the native's name and its arguments. */
    public static final class Call {
        public final String cls;
        public final String method;
        public final Object[] args;

        Call(String cls, String method, Object[] args) {
            this.cls = cls;
            this.method = method;
            this.args = args;
        }

        public Object arg(int i) {
            return args[i];
        }

        public boolean is(String cls, String method) {
            return this.cls.equals(cls) && this.method.equals(method);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(cls).append('.').append(method).append('(');
            for (int i = 0; i < args.length; i++) {
                b.append(i == 0 ? "" : ", ").append(show(args[i]));
            }
            return b.append(')').toString();
        }
    }

    private static final List<Call> CALLS = new ArrayList<Call>();

    /** MessiahWebView.shouldStartLoading's answer: true lets a page load, false stops it. */
    public static volatile boolean shouldStartLoading = true;

    private Engine() {}

    public static void record(String cls, String method, Object... args) {
        Call c = new Call(cls, method, args == null ? new Object[] {null} : args.clone());
        synchronized (CALLS) {
            CALLS.add(c);
        }
    }

    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<Call>(CALLS);
        }
    }

    public static List<Call> calls(String cls, String method) {
        List<Call> out = new ArrayList<Call>();
        for (Call c : calls()) {
            if (c.is(cls, method)) out.add(c);
        }
        return out;
    }

    public static int count(String cls, String method) {
        return calls(cls, method).size();
    }

    /** The latest call of cls.method, or null when there was none. */
    public static Call last(String cls, String method) {
        List<Call> l = calls(cls, method);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    public static void clear() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    /** Clears the record and puts the answers back to their defaults. */
    public static void reset() {
        clear();
        shouldStartLoading = true;
    }

    /** The record as text, one call per line, e.g. {@code Platform.SetBatteryInfo(74.0, true)}. */
    public static String dump() {
        StringBuilder b = new StringBuilder();
        for (Call c : calls()) b.append(c).append('\n');
        return b.toString();
    }

    static String show(Object o) {
        if (o == null) return "null";
        if (o instanceof String) return '"' + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        if (o instanceof byte[]) return "byte[" + ((byte[]) o).length + "]";
        if (o instanceof ByteBuffer) return "ByteBuffer[" + ((ByteBuffer) o).remaining() + "]";
        if (o instanceof Object[]) return Arrays.deepToString((Object[]) o);
        String t = o.toString();
        // An object without its own toString (e.g. an AssetManager) shows as its class's simple name.
        return t.equals(o.getClass().getName() + "@" + Integer.toHexString(o.hashCode())) ? o.getClass().getSimpleName() : t;
    }
}
