// Stand-in for xUtils' Selector: a query over one entity class's table for DbUtils.findAll and
// findFirst, with at most one "column op ?" condition whose value is bound as an SQL parameter.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String whereClause = "";
    private String[] args = new String[0];

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereClause = " WHERE \"" + columnName + "\" " + op + " ?";
        args = new String[] { String.valueOf(value) };
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause with its placeholder ("" when there is no condition). */
    public String getWhereClause() {
        return whereClause;
    }

    public String[] getArgs() {
        return args;
    }
}
