// Stand-in for xUtils' Selector: a query over one entity class's table for DbUtils.findAll and
// findFirst, with "column op ?" conditions whose values are bound as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        return and(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ")
                .append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(toArg(value));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause with its placeholders ("" when there is no condition). */
    public String getWhereClause() {
        return where.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    // values as DbUtils stores them: enums by name, booleans as 1/0
    private static String toArg(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
