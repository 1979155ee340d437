// Stand-in for the product framework's SyMUtil, which is not served anywhere: the signed-in user, and the thread's JDBC connection and transaction.
package com.me.devicemanagement.framework.server.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SyMUtil {

    private static final SyMUtil INSTANCE = new SyMUtil();

    private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<>();

    public static SyMUtil getInstance() {
        return INSTANCE;
    }

    // A plain stand-in for the product's sign-in: nobody signs in here, so every caller is user 1
    public Long getLoggedInUserID() {
        return 1L;
    }

    // The same open connection for the thread until it is closed. The setting streamsync.jdbc.url names the
    // database, by default an in-memory H2 database that outlives single connections.
    public static Connection getReadOnlyConnection() throws SQLException {
        Connection connection = CONNECTION.get();
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(System.getProperty("streamsync.jdbc.url", "jdbc:h2:mem:streamsync;DB_CLOSE_DELAY=-1"));
            CONNECTION.set(connection);
        }
        return connection;
    }

    public static UserTransaction getUserTransaction() {
        return new UserTransaction();
    }

    public static class UserTransaction {

        public void begin() throws SQLException {
            getReadOnlyConnection().setAutoCommit(false);
        }

        public void commit() throws SQLException {
            getReadOnlyConnection().commit();
        }
    }
}
