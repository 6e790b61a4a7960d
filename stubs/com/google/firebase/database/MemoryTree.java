/*
 * Part of the stand-in for the Firebase Realtime Database client (no server here): the one
 * in-memory tree behind every DatabaseReference, its listeners and the mapping of Java values to
 * tree values. Nodes are sorted maps that are never changed once built (a write copies the maps
 * on its path), so a snapshot keeps the value it was taken with. Listener calls are posted to the
 * main looper in the order the writes happened, child events before value events.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MemoryTree {

    /** Keys that are whole numbers come first in numeric order, the others follow by text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // Keys of up to 18 digits count as numbers here, so 9000000000 sorts before
            // 10000000000, while the real client counts only 32-bit integer keys as numbers and
            // orders these two as text, with 10000000000 first.
            Long na = asNumber(a);
            Long nb = asNumber(b);
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
            if (na != null) {
                return -1;
            }
            if (nb != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Object LOCK = new Object();
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long pushCount;

    private MemoryTree() {
    }

    static void reset() {
        synchronized (LOCK) {
            root = null;
            for (Registration r : registrations) {
                r.active = false;
            }
            registrations.clear();
        }
    }

    /** 8 characters of the time in milliseconds and 4 of a running count: unique and time-ordered. */
    static String pushKey() {
        long now = System.currentTimeMillis();
        long count;
        synchronized (LOCK) {
            count = pushCount++;
        }
        // The four count characters wrap after 64^4 = 16777216 keys, while the real client's push
        // keys carry 12 random characters after the 8 of the time.
        return encode(now, 8) + encode(count, 4);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    static Object read(List<String> path) {
        synchronized (LOCK) {
            return valueAt(root, path, 0);
        }
    }

    static void write(List<String> path, Object value) {
        Object tree = toTree(value);
        synchronized (LOCK) {
            Object before = root;
            root = put(root, path, 0, tree);
            // child events of this write are queued before its value events
            for (Registration r : registrations) {
                if (r.childListener != null) {
                    r.childEvents(valueAt(before, r.ref.path, 0), valueAt(root, r.ref.path, 0));
                }
            }
            for (Registration r : registrations) {
                if (r.valueListener != null) {
                    r.valueEvent(valueAt(before, r.ref.path, 0), valueAt(root, r.ref.path, 0));
                }
            }
        }
    }

    static void addChildListener(DatabaseReference ref, ChildEventListener listener) {
        synchronized (LOCK) {
            Registration r = new Registration(ref, listener, null);
            r.childEvents(null, valueAt(root, ref.path, 0));
            registrations.add(r);
        }
    }

    static void addValueListener(DatabaseReference ref, ValueEventListener listener, boolean once) {
        synchronized (LOCK) {
            Registration r = new Registration(ref, null, listener);
            r.post(new DataSnapshot(ref, valueAt(root, ref.path, 0)));
            if (!once) {
                registrations.add(r);
            }
        }
    }

    static void removeListener(Object listener) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.childListener == listener || r.valueListener == listener) {
                    r.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Object valueAt(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** A copy of node with value at path; empty maps disappear, as a node without children does. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Strings, booleans, Long, Double and sorted maps; beans become maps by getter property name. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys become text through String.valueOf, while the real client throws for a map
                // whose keys are not Strings.
                putChild(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(map, String.valueOf(i++), item);
            }
        } else {
            // Only getters are read here: public fields, @Exclude and @PropertyName are ignored,
            // and a bean with no getter, or an array, becomes null and so deletes. The real client
            // reads public fields, honours those annotations and throws for such a class or an
            // array.
            for (Method m : value.getClass().getMethods()) {
                String property = getterProperty(m);
                if (property != null) {
                    try {
                        putChild(map, property, m.invoke(value));
                    } catch (Exception e) {
                        throw new DatabaseException("Could not read " + m.getName() + " of " + value.getClass(), e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            map.put(key, tree);
        }
    }

    private static String getterProperty(Method m) {
        if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
                || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** A tree value as plain Java: maps become HashMaps, the rest stays as it is. */
    static Object toJava(Object tree) {
        // Maps always stay maps here, while the real getValue() returns a List for children keyed
        // like array indexes 0, 1, 2.
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) {
            map.put((String) e.getKey(), toJava(e.getValue()));
        }
        return map;
    }

    /** A tree value as the given type; a bean is filled through its setters, else its fields. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object tree, Class<T> type) {
        if (tree == null) {
            return null;
        }
        if (type == Object.class || (Map.class.isAssignableFrom(type) && tree instanceof Map)) {
            return (T) toJava(tree);
        }
        if (type == String.class && !(tree instanceof Map)) {
            // Any number or boolean is turned into text here, while the real client throws when a
            // non-string value is read as String.
            return (T) String.valueOf(tree);
        }
        if ((type == Boolean.class || type == boolean.class) && tree instanceof Boolean) {
            return (T) tree;
        }
        if (tree instanceof Number) {
            Number n = (Number) tree;
            if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (type == Integer.class || type == int.class) {
                // intValue wraps values outside the int range, so 3000000000 gives -1294967296,
                // while the real client throws for them.
                return (T) Integer.valueOf(n.intValue());
            }
            if (type == Double.class || type == double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            if (type == Float.class || type == float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
        }
        if (!(tree instanceof Map) || type.isPrimitive() || type.getName().startsWith("java.")) {
            throw new DatabaseException("Can't convert " + tree.getClass().getName() + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) tree).entrySet()) {
                setProperty(bean, (String) e.getKey(), e.getValue());
            }
            return bean;
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("Can't create " + type.getName(), e);
        }
    }

    private static void setProperty(Object bean, String key, Object tree) throws Exception {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                m.invoke(bean, convert(tree, m.getParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(bean, convert(tree, f.getType()));
                }
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass; a key that matches nothing is ignored
            }
        }
    }

    private static Long asNumber(String key) {
        if (key.isEmpty() || key.length() > 18) {
            return null;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (!(Character.isDigit(c) || (i == 0 && c == '-' && key.length() > 1))) {
                return null;
            }
        }
        return Long.parseLong(key);
    }

    /** One listener on one path. */
    private static final class Registration {
        final DatabaseReference ref;
        final ChildEventListener childListener;
        final ValueEventListener valueListener;
        volatile boolean active = true;

        Registration(DatabaseReference ref, ChildEventListener childListener, ValueEventListener valueListener) {
            this.ref = ref;
            this.childListener = childListener;
            this.valueListener = valueListener;
        }

        void valueEvent(Object before, Object after) {
            if (before != after && (before == null || !before.equals(after))) {
                post(new DataSnapshot(ref, after));
            }
        }

        void post(final DataSnapshot snapshot) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        valueListener.onDataChange(snapshot);
                    }
                }
            });
        }

        void childEvents(Object before, Object after) {
            if (before == after) {
                return;
            }
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new HashMap<>();
            Map<?, ?> now = after instanceof Map ? (Map<?, ?>) after : new HashMap<>();
            for (Map.Entry<?, ?> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    final DataSnapshot removed = new DataSnapshot(ref.child((String) e.getKey()), e.getValue());
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (active) {
                                childListener.onChildRemoved(removed);
                            }
                        }
                    });
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> e : now.entrySet()) {
                final String key = (String) e.getKey();
                final String previousKey = previous;
                final Object was = old.get(key);
                final DataSnapshot snapshot = new DataSnapshot(ref.child(key), e.getValue());
                if (was == null || !was.equals(e.getValue())) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!active) {
                                return;
                            }
                            if (was == null) {
                                childListener.onChildAdded(snapshot, previousKey);
                            } else {
                                childListener.onChildChanged(snapshot, previousKey);
                            }
                        }
                    });
                }
                previous = key;
            }
        }
    }
}
