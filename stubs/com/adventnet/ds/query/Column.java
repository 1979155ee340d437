// Stand-in for the product framework's Column, which is not served anywhere: a column of a table (or of a derived table's alias) in a query's select list.
package com.adventnet.ds.query;

public class Column {

    private final String tableName;
    final String columnName;

    public Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    String toSQL() {
        return tableName + "." + columnName;
    }
}
