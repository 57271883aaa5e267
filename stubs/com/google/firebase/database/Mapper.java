// Stand-in for Firebase Realtime Database: converts Java values and POJOs to tree nodes and back,
// written for this project from its callers.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Numbers are stored as Long (or Double when not whole), lists as maps keyed "0", "1", ...,
 * POJOs as maps of their public fields and getters (getX / isX -> "x"); reading sets
 * setters, public fields, or the field behind a getter.
 */
final class Mapper {

    private static final Map<Class<?>, Bean> BEANS = new HashMap<>();

    private Mapper() {
    }

    // ---- Java -> node ----

    static Object toNode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Character) return v.toString();
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> m = new TreeMap<>(Store.KEY_ORDER);
        if (v instanceof Map) {
            // Keys go through String.valueOf here; the library rejects maps whose keys are not
            // Strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(m, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) put(m, String.valueOf(i++), o);
        } else if (v.getClass().isArray()) {
            // The library throws DatabaseException, a RuntimeException, here and for the other
            // conversion errors below; this stub throws plain RuntimeException, so a catch of
            // DatabaseException misses them.
            throw new RuntimeException("Arrays are not supported, use Lists instead: " + v.getClass());
        } else {
            Bean b = bean(v.getClass());
            for (Map.Entry<String, Object> p : b.readers.entrySet()) {
                try {
                    Object member = p.getValue();
                    put(m, p.getKey(), member instanceof Method ? ((Method) member).invoke(v) : ((Field) member).get(v));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Can't read " + p.getKey() + " of " + v.getClass(), e);
                }
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        Object n = toNode(value);
        if (n != null) m.put(key, n);
    }

    // ---- node -> Java ----

    /** Plain value: String, Boolean, Long, Double, List (dense int keys) or HashMap. */
    @SuppressWarnings("unchecked")
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = (Map<String, Object>) node;
        if (isList(m)) {
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                int i = Store.asIndex(e.getKey());
                while (l.size() < i) l.add(null);
                l.add(toJava(e.getValue()));
            }
            return l;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    private static boolean isList(Map<String, Object> m) {
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = Store.asIndex(k);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return max < 2 * m.size();
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        return (T) convert(node, (Type) type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = raw(type);
        if (raw == Object.class) return toJava(node);
        if (raw == String.class) return expect(node, String.class, type);
        if (raw == Boolean.class || raw == boolean.class) return expect(node, Boolean.class, type);
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number n = (Number) expect(node, Number.class, type);
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            return n;
        }
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, (String) expect(node, String.class, type));
        Map<String, Object> m = (Map<String, Object>) expect(node, Map.class, type);
        if (Collection.class.isAssignableFrom(raw)) {
            Type item = param(type, 0);
            Collection<Object> c = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : (Collection<Object>) create(raw);
            boolean list = isList(m);
            for (Map.Entry<String, Object> e : m.entrySet()) {
                if (list) while (c.size() < Store.asIndex(e.getKey())) c.add(null);
                c.add(convert(e.getValue(), item));
            }
            return c;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type value = param(type, 1);
            Map<String, Object> out = raw.isAssignableFrom(HashMap.class) ? new HashMap<>() : (Map<String, Object>) create(raw);
            for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), convert(e.getValue(), value));
            return out;
        }
        Object o = create(raw);
        Bean b = bean(raw);
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object member = b.writers.get(e.getKey());
            if (member == null) member = b.writers.get(e.getKey().toLowerCase(Locale.ROOT));
            // Unknown keys are skipped silently; the library logs a warning for them unless the
            // class is marked @IgnoreExtraProperties.
            if (member == null) continue;
            try {
                if (member instanceof Method) {
                    Method s = (Method) member;
                    Object v = convert(e.getValue(), s.getGenericParameterTypes()[0]);
                    if (v != null || !s.getParameterTypes()[0].isPrimitive()) s.invoke(o, v);
                } else {
                    Field f = (Field) member;
                    Object v = convert(e.getValue(), f.getGenericType());
                    if (v != null || !f.getType().isPrimitive()) f.set(o, v);
                }
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Can't set " + e.getKey() + " of " + raw, ex);
            }
        }
        return o;
    }

    private static Object expect(Object node, Class<?> kind, Type target) {
        if (kind.isInstance(node)) return node;
        throw new RuntimeException("Can't convert a value of type " + node.getClass().getName() + " to " + target);
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        return Object.class;
    }

    private static Type param(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (i < args.length) return args[i];
        }
        return Object.class;
    }

    private static Object create(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + c.getName() + " needs a constructor without arguments", e);
        }
    }

    // ---- bean properties ----

    private static final class Bean {
        /** Property name -> getter or public field, for writing to the tree. */
        final Map<String, Object> readers = new LinkedHashMap<>();
        /** Property name (and its lower case) -> setter or field, for reading from the tree. */
        final Map<String, Object> writers = new HashMap<>();
    }

    private static synchronized Bean bean(Class<?> c) {
        Bean b = BEANS.get(c);
        if (b != null) return b;
        b = new Bean();
        Map<String, Field> fields = new HashMap<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                fields.putIfAbsent(f.getName().toLowerCase(Locale.ROOT), f);
            }
        }
        for (Field f : c.getFields()) {
            if (fields.containsValue(f)) b.readers.put(named(f, f.getName()), f);
        }
        for (Method m : c.getMethods()) {
            // Members marked @Exclude are not skipped here, unlike the library, so such a getter
            // or field is still read and written.
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            Class<?> r = m.getReturnType();
            if (m.getParameterCount() == 0 && r != void.class) {
                String p = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                        : n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class) ? n.substring(2) : null;
                if (p != null) b.readers.put(named(m, name(p, fields)), m);
            } else if (m.getParameterCount() == 1 && n.startsWith("set") && n.length() > 3) {
                b.writers.putIfAbsent(named(m, name(n.substring(3), fields)), m);
            }
        }
        for (Map.Entry<String, Object> e : b.readers.entrySet()) {
            Object member = e.getValue();
            Field f = member instanceof Field ? (Field) member : fields.get(e.getKey().toLowerCase(Locale.ROOT));
            // A non-public field behind a getter is made writable and set directly here; the
            // library only writes through setters and public fields.
            if (f != null && !b.writers.containsKey(e.getKey())) {
                f.setAccessible(true);
                b.writers.put(e.getKey(), f);
            }
        }
        for (Map.Entry<String, Object> e : new ArrayList<>(b.writers.entrySet())) {
            b.writers.putIfAbsent(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
        BEANS.put(c, b);
        return b;
    }

    /** The @PropertyName of a member, else the given name. */
    private static String named(java.lang.reflect.AnnotatedElement member, String name) {
        PropertyName p = member.getAnnotation(PropertyName.class);
        return p != null ? p.value() : name;
    }

    /** "RoomId" -> "roomId", "IRId" -> "IRId"; a field of the same name in any case gives the spelling. */
    private static String name(String p, Map<String, Field> fields) {
        Field f = fields.get(p.toLowerCase(Locale.ROOT));
        if (f != null) return f.getName();
        if (p.length() > 1 && Character.isUpperCase(p.charAt(0)) && Character.isUpperCase(p.charAt(1))) return p;
        return Character.toLowerCase(p.charAt(0)) + p.substring(1);
    }
}
