package org.litepal.crud;

import java.util.List;

/**
 * Stand-in for LitePal's ClusterQuery (LitePal is not served by any registry): the query that
 * DataSupport.where(...) starts; the first condition is the SQL where clause with ? placeholders, the
 * rest are its values.
 */
public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * All matching rows, in insertion order.
     */
    public <T> List<T> find(Class<T> modelClass) {
        // Rows come sorted by id here; LitePal adds no order unless asked.
        return DataSupport.query(modelClass, conditions, null);
    }

    /**
     * The first matching row, or null when none matches.
     */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = DataSupport.query(modelClass, conditions, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(modelClass, conditions);
    }
}
