// Stand-in for the product framework's DerivedColumn, which is not served anywhere: a select column computed by a subquery.
package com.adventnet.ds.query;

public class DerivedColumn extends Column {

    private final SelectQuery subQuery;

    public DerivedColumn(String columnName, SelectQuery subQuery) {
        super(null, columnName);
        this.subQuery = subQuery;
    }

    public SelectQuery getSubQuery() {
        return subQuery;
    }

    @Override
    String toSQL() {
        return "(" + subQuery.toSQL() + ") AS " + columnName;
    }
}
