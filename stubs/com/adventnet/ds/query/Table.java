// Stand-in for the product framework's Table, which is not served anywhere: a table named in a query's FROM.
package com.adventnet.ds.query;

public class Table {

    private final String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    String toSQL() {
        return tableName;
    }
}
