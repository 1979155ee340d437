// Stand-in for the product framework's RelationalAPI, which is not served anywhere: runs a SelectQuery as SQL on a JDBC connection.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    // The result stays open until the DataSet or the connection is closed
    public DataSet executeQuery(SelectQuery selectQuery, Connection connection, int fetchSize) throws SQLException {
        Statement statement = connection.createStatement();
        statement.setFetchSize(fetchSize);
        return new DataSet(statement.executeQuery(selectQuery.toSQL()));
    }
}
