/*
 * Stands for the pooled side of a connection; OdxJDBCConnection.close calls logicalClose on it
 * instead of closing the shared client connection.
 */
package belretix.jdbc;

import java.sql.SQLException;

public final class OdxJDBCPooledConnection {

    // ----------------------------------------------------------------------------------------------------
    // Closes the contained connection
    // ----------------------------------------------------------------------------------------------------
    protected void logicalClose() throws SQLException {
    }

}
