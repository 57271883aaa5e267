// Stand-in for Firebase Realtime Database: the in-memory JSON tree, its listeners and query
// evaluation, written for this project from its callers.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One tree per process. A node is null, Boolean, Long, Double, String or a non-empty
 * TreeMap (ordered by {@link #KEY_ORDER}). Nodes are never changed once built: a write
 * copies the maps along its path, so snapshots can keep any node they were given.
 */
final class Store {

    /** Integer keys first (numerically, leading zeros allowed, the shorter key first when equal), then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.equals(y) ? Integer.compare(a.length(), b.length()) : Long.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    /** A fresh tree holds only ".info/connected" = true, as a connected service reports; a test hands in false as the
     * service does when the connection drops. Reading the root leaves ".info" out. */
    private static final Object FRESH = set(null, split(".info/connected"), 0, Boolean.TRUE);

    private static Object root = FRESH;
    private static final List<Reg> regs = new ArrayList<>();
    private static int generation;

    private static final class Reg {
        final Query query;
        final Object listener;
        volatile boolean active = true;

        Reg(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private Store() {
    }

    private static Long intKey(String k) {
        if (!k.matches("-?\\d{1,10}")) return null;
        long v = Long.parseLong(k);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : v;
    }

    static Integer asIndex(String k) {
        int n = k.length();
        if (n == 0 || n > 11) return null;
        int i = k.charAt(0) == '-' ? 1 : 0;
        if (i == n || (k.charAt(i) == '0' && n > i + 1) || (i == 1 && k.charAt(1) == '0')) return null;
        for (int j = i; j < n; j++) if (!Character.isDigit(k.charAt(j))) return null;
        long v = Long.parseLong(k);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return Collections.unmodifiableList(out);
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String k : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(k);
        }
        return node;
    }

    /** Value at an absolute path; the root is read without ".info". */
    @SuppressWarnings("unchecked")
    private static Object read(Object rootNode, List<String> path) {
        if (!path.isEmpty() || !(rootNode instanceof Map)) return get(rootNode, path);
        TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
        tree.putAll((Map<String, Object>) rootNode);
        tree.remove(".info");
        return tree.isEmpty() ? null : tree;
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = set(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    static synchronized Object valueAt(List<String> path) {
        return read(root, path);
    }

    /** Writes an already converted node and raises the events it causes. */
    static synchronized void write(List<String> path, Object node) {
        Object old = root;
        root = set(root, path, 0, node);
        List<Runnable> events = new ArrayList<>();
        for (Reg reg : regs) {
            List<String> p = reg.query.path;
            int n = Math.min(p.size(), path.size());
            if (!p.subList(0, n).equals(path.subList(0, n))) continue;
            if (reg.listener instanceof ValueEventListener) {
                valueEvent(reg, old, root, false, events);
            } else {
                childEvents(reg, old, root, events);
            }
        }
        post(events);
    }

    static synchronized void reset() {
        for (Reg reg : regs) reg.active = false;
        regs.clear();
        root = FRESH;
        generation++;
    }

    static synchronized void listen(Query q, Object listener) {
        Reg reg = new Reg(q, listener);
        regs.add(reg);
        List<Runnable> events = new ArrayList<>();
        if (listener instanceof ValueEventListener) valueEvent(reg, null, root, true, events);
        else childEvents(reg, null, root, events);
        post(events);
    }

    static synchronized void listenOnce(Query q, ValueEventListener listener) {
        DataSnapshot s = snapshot(q, root);
        int gen = generation;
        post(Collections.singletonList(() -> {
            if (gen == generation) listener.onDataChange(s);
        }));
    }

    static synchronized void unlisten(Query q, Object listener) {
        for (int i = regs.size() - 1; i >= 0; i--) {
            Reg reg = regs.get(i);
            if (reg.listener == listener && reg.query.path.equals(q.path)) {
                reg.active = false;
                regs.remove(i);
            }
        }
    }

    static synchronized void transaction(DatabaseReference ref, Transaction.Handler handler) {
        MutableData data = new MutableData(read(root, ref.path));
        Transaction.Result result;
        DatabaseError error = null;
        try {
            // The handler runs once against the local tree and is never retried, while Firebase
            // may call doTransaction again when the server holds other data.
            result = handler.doTransaction(data);
        } catch (RuntimeException e) {
            result = null;
            error = new DatabaseError("doTransaction threw " + e);
        }
        boolean committed = result != null && result.success;
        if (committed) write(ref.path, result.data.node);
        DataSnapshot s = new DataSnapshot(ref, read(root, ref.path), null);
        DatabaseError e = error;
        int gen = generation;
        post(Collections.singletonList(() -> {
            if (gen == generation) handler.onComplete(e, committed, s);
        }));
    }

    private static void post(List<Runnable> events) {
        if (events.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable r : events) r.run();
        });
    }

    // ---- queries ----

    private static boolean plain(Query q) {
        return q.orderChild == null && !q.hasEqual && q.limitLast == 0;
    }

    /** The children a query sees, in its order. */
    @SuppressWarnings("unchecked")
    static LinkedHashMap<String, Object> children(Query q, Object rootNode) {
        Object node = read(rootNode, q.path);
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        if (!(node instanceof Map)) return out;
        List<Map.Entry<String, Object>> es = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (q.orderChild != null) {
            List<String> cp = split(q.orderChild);
            es.sort((a, b) -> {
                int c = compareValues(get(a.getValue(), cp), get(b.getValue(), cp));
                return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
            });
            if (q.hasEqual) es.removeIf(e -> compareValues(get(e.getValue(), cp), q.equalValue) != 0);
        } else if (q.hasEqual) {
            // Without orderByChild this stub matches equalTo against the child key, while Firebase
            // orders such a query by priority and compares the value with each child's priority.
            es.removeIf(e -> !e.getKey().equals(String.valueOf(q.equalValue)));
        }
        if (q.limitLast > 0 && es.size() > q.limitLast) es = es.subList(es.size() - q.limitLast, es.size());
        for (Map.Entry<String, Object> e : es) out.put(e.getKey(), e.getValue());
        return out;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    static DataSnapshot snapshot(Query q, Object rootNode) {
        DatabaseReference ref = q.getRef();
        if (plain(q)) return new DataSnapshot(ref, read(rootNode, q.path), null);
        LinkedHashMap<String, Object> kids = children(q, rootNode);
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        node.putAll(kids);
        return new DataSnapshot(ref, node.isEmpty() ? null : node, new ArrayList<>(kids.keySet()));
    }

    private static void valueEvent(Reg reg, Object oldRoot, Object newRoot, boolean initial, List<Runnable> events) {
        Query q = reg.query;
        if (!initial && (plain(q) ? Objects.equals(read(oldRoot, q.path), read(newRoot, q.path))
                : new ArrayList<>(children(q, oldRoot).entrySet()).equals(new ArrayList<>(children(q, newRoot).entrySet())))) {
            return;
        }
        DataSnapshot s = snapshot(q, newRoot);
        ValueEventListener l = (ValueEventListener) reg.listener;
        events.add(() -> {
            if (reg.active) l.onDataChange(s);
        });
    }

    private static void childEvents(Reg reg, Object oldRoot, Object newRoot, List<Runnable> events) {
        Query q = reg.query;
        DatabaseReference ref = q.getRef();
        ChildEventListener l = (ChildEventListener) reg.listener;
        LinkedHashMap<String, Object> before = children(q, oldRoot), after = children(q, newRoot);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (after.containsKey(e.getKey())) continue;
            DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue(), null);
            events.add(() -> {
                if (reg.active) l.onChildRemoved(s);
            });
        }
        List<String> commonBefore = new ArrayList<>(before.keySet());
        commonBefore.retainAll(after.keySet());
        List<String> commonAfter = new ArrayList<>(after.keySet());
        commonAfter.retainAll(before.keySet());
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            String key = e.getKey(), p = prev;
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue(), null);
            if (!before.containsKey(key)) {
                events.add(() -> {
                    if (reg.active) l.onChildAdded(s, p);
                });
            } else if (!Objects.equals(before.get(key), e.getValue())) {
                events.add(() -> {
                    if (reg.active) l.onChildChanged(s, p);
                });
                if (commonBefore.indexOf(key) != commonAfter.indexOf(key)) {
                    events.add(() -> {
                        if (reg.active) l.onChildMoved(s, p);
                    });
                }
            }
            prev = key;
        }
    }

    static String url(List<String> path) {
        StringBuilder b = new StringBuilder("memory://stand-in");
        for (String k : path) b.append('/').append(k);
        return b.toString();
    }
}
