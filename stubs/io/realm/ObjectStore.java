// Stand-in for Realm's Android library (it needs Android native libraries and cannot load on the JVM).
// The one in-memory object store behind every Realm instance and thread: the stored model objects per
// class in insertion order, the schema version, JSON import with primary-key upsert, deletion with
// unlinking, and reflective reads of field paths for queries and sorting. Guarded by one lock.
package io.realm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.annotations.PrimaryKey;

final class ObjectStore {

    /** The one lock around every read and write of the store (re-entrant: Java monitors). */
    static final Object LOCK = new Object();

    private static final Map<Class<?>, List<RealmObject>> OBJECTS = new LinkedHashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    /** Schema version of the store; null while no store exists (never opened, or deleted). */
    private static Long schemaVersion;

    /** "yyyy-MM-dd", optionally "'T'HH:mm[:ss[.SSS]]", optionally "Z" or a +-hh:mm offset. */
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,3}))?)?)?(Z|[+-]\\d{2}:?\\d{2})?");

    private ObjectStore() {
    }

    /**
     * Opens the store with a configuration: a fresh store takes its version, an older store is
     * migrated once by the configured migration and then takes the new version.
     */
    static void open(RealmConfiguration configuration) {
        synchronized (LOCK) {
            long version = configuration.getSchemaVersion();
            if (schemaVersion != null && version > schemaVersion && configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(), schemaVersion, version);
            }
            if (schemaVersion == null || version > schemaVersion) schemaVersion = version;
        }
    }

    /** Deletes the whole store, its schema version included. */
    static void clear() {
        synchronized (LOCK) {
            OBJECTS.clear();
            schemaVersion = null;
        }
    }

    /** A copy of the stored objects of one class, in insertion order. */
    @SuppressWarnings("unchecked")
    static <E> List<E> all(Class<E> clazz) {
        synchronized (LOCK) {
            List<RealmObject> stored = OBJECTS.get(clazz);
            return stored == null ? new ArrayList<E>() : new ArrayList<>((List<E>) stored);
        }
    }

    /**
     * Upserts one object from JSON: the stored object with the same primary key is updated in place,
     * else a new instance is made and stored. Only the keys present are set.
     */
    static <E extends RealmObject> E importObject(Class<E> clazz, JSONObject json) {
        synchronized (LOCK) {
            List<RealmObject> stored = OBJECTS.computeIfAbsent(clazz, c -> new ArrayList<>());
            Field key = primaryKey(clazz);
            E object = null;
            if (key != null && json.has(key.getName())) {
                Object id = convert(key.getGenericType(), json.opt(key.getName()));
                for (RealmObject o : stored) {
                    if (same(get(key, o), id)) {
                        object = clazz.cast(o);
                        break;
                    }
                }
            }
            boolean isNew = object == null;
            if (isNew) {
                try {
                    object = clazz.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + clazz.getName(), e);
                }
            }
            for (Field f : fields(clazz)) {
                if (json.has(f.getName())) set(f, object, convert(f.getGenericType(), json.opt(f.getName())));
            }
            for (Field f : fields(clazz)) {
                if (RealmList.class.isAssignableFrom(f.getType()) && get(f, object) == null) {
                    set(f, object, new RealmList<>());
                }
            }
            if (isNew) stored.add(object);
            return object;
        }
    }

    /** Removes a stored object, takes it out of every stored list and nulls every link to it. */
    static void delete(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> stored = OBJECTS.get(object.getClass());
            if (stored == null || !stored.removeIf(o -> o == object)) {
                throw new IllegalStateException("The object is not stored in Realm");
            }
            for (List<RealmObject> objects : OBJECTS.values()) {
                for (RealmObject o : objects) {
                    for (Field f : fields(o.getClass())) {
                        Object value = get(f, o);
                        if (value == object) set(f, o, null);
                        else if (value instanceof RealmList) ((RealmList<?>) value).removeIf(e -> e == object);
                    }
                }
            }
        }
    }

    /** The value at a field path such as "performance.day.date"; a null link gives null. */
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) return null;
            object = get(field(object.getClass(), name), object);
        }
        return object;
    }

    /** Equality for queries and keys: numbers by value (Integer 0 equals Long 0L), else equals. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    /** The instance fields of a model class and its superclasses below RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
    }

    /** The field annotated @PrimaryKey, else the field named "id", else null (no upsert). */
    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        for (Field f : fields(clazz)) {
            if (f.getName().equals("id")) return f;
        }
        return null;
    }

    private static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Converts a JSON value to a field's type; a bad value throws an unchecked exception. */
    @SuppressWarnings("unchecked")
    private static Object convert(Type type, Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == RealmList.class) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            RealmList<Object> list = new RealmList<>();
            for (int i = 0; i < array.length(); i++) list.add(convert(element, array.opt(i)));
            return list;
        }
        if (type == Long.class || type == long.class) return number(value).longValue();
        if (type == Integer.class || type == int.class) return number(value).intValue();
        if (type == Float.class || type == float.class) return number(value).floatValue();
        if (type == Double.class || type == double.class) return number(value).doubleValue();
        if (type == Boolean.class || type == boolean.class) return (Boolean) value;
        if (type == String.class) {
            return value instanceof Number || value instanceof Boolean ? value.toString() : (String) value;
        }
        if (type == Date.class) {
            return value instanceof Number ? new Date(((Number) value).longValue()) : parseDate((String) value);
        }
        if (type instanceof Class && RealmObject.class.isAssignableFrom((Class<?>) type)) {
            return importObject((Class<? extends RealmObject>) type, (JSONObject) value);
        }
        throw new IllegalArgumentException("Unsupported field type " + type);
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : new BigDecimal((String) value);
    }

    /** Parses the ISO-8601 forms of ISO_DATE; with no offset the time is local. */
    private static Date parseDate(String text) {
        Matcher m = ISO_DATE.matcher(text);
        if (!m.matches()) throw new IllegalArgumentException("Not a date: " + text);
        String zone = m.group(8);
        Calendar calendar = new GregorianCalendar(zone == null ? TimeZone.getDefault()
                : TimeZone.getTimeZone("GMT" + (zone.equals("Z") ? "" : zone)));
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        calendar.set(Calendar.MILLISECOND, m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00").substring(0, 3)));
        return calendar.getTime();
    }
}
