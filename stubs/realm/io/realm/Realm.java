// Stand-in for the Realm database, which can not run here: see the class comment.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Realm database, whose Android library needs native code that can't run here:
 * an in-memory store, one table per model class, that lives from init until the process ends.
 * Objects with an "id" field are keyed by it. Queries return the stored objects themselves, so a
 * setter called on one changes the store, as on a managed object; copyFromRealm gives detached
 * copies. Writes apply at once, so a transaction only marks where they happen.
 */
public class Realm implements Closeable {
    private static final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Starts with an empty store, as a new process does.
     */
    public static void init(Context context) {
        tables.clear();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    static List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, key -> new ArrayList<>());
    }

    /**
     * The value at a field name or a dotted path through linked objects; null past a null link.
     */
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            try {
                Field field = object.getClass().getDeclaredField(name);
                field.setAccessible(true);
                object = field.get(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Invalid field name: '" + path + "'", e);
            }
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                field.set(copy, value instanceof RealmObject ? copy(value) : value);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empty, unlike Realm, whose writes outside a transaction throw IllegalStateException; here
     * writes pass anywhere.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    /**
     * Stores a copy, in place of the stored object with the same id if there is one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E managed = copy(object);
        List<RealmObject> table = table(object.getClass());
        // Keys by a field named id, where Realm uses the @PrimaryKey field and throws
        // IllegalArgumentException for a class without one; here such objects are only appended.
        Object id = hasId(object) ? value(object, "id") : null;
        for (int i = 0; id != null && i < table.size(); i++) {
            if (id.equals(value(table.get(i), "id"))) {
                table.set(i, managed);
                return managed;
            }
        }
        table.add(managed);
        return managed;
    }

    private static boolean hasId(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getName().equals("id")) {
                return true;
            }
        }
        return false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        ArrayList<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    @Override
    public void close() {
    }
}
