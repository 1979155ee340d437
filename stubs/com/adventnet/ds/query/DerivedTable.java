// Stand-in for the product framework's DerivedTable, which is not served anywhere: a FROM entry made of a subquery under an alias.
package com.adventnet.ds.query;

public class DerivedTable extends Table {

    private final SelectQuery subQuery;

    public DerivedTable(String alias, SelectQuery subQuery) {
        super(alias);
        this.subQuery = subQuery;
    }

    public SelectQuery getSubQuery() {
        return subQuery;
    }

    @Override
    String toSQL() {
        return "(" + subQuery.toSQL() + ") " + getTableName();
    }
}
