// Stand-in for Realm's queries: see the class comment of Realm.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's queries (see Realm). Conditions are joined with AND, the only way this app
 * joins them, so groups leave the result as it is.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    private RealmQuery<E> where(String field, List<?> values) {
        // A wrong field name throws only when findAll runs, not when the condition is added as in
        // Realm.
        conditions.add(object -> values.contains(Realm.value(object, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, Arrays.asList(value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return where(field, Arrays.asList(value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        return where(field, Arrays.asList(values));
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return where(field, Arrays.asList(values));
    }

    /**
     * Nulls come first in ascending order, last in descending order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> ascending = Comparator.comparing(object -> (Comparable) Realm.value(object, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        return this;
    }

    public RealmQuery<E> endGroup() {
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public E findFirst() {
        List<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : Realm.table(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                matches.add((E) object);
            }
        }
        if (order != null) {
            matches.sort(order);
        }
        // A fixed snapshot, where Realm's results update live as the store changes.
        return new RealmResults<>(matches);
    }
}
