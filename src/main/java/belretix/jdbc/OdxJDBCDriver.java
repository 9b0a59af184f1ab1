/*
 * Registers a JDBC driver with DriverManager when the class loads and turns "jdbc:belretix:" URLs
 * into connections. The prefix picks the connection type: the router prefix gives
 * OdxJDBCRouterConnection, while the driver prefix or the bare prefix gives OdxJDBCConnection.
 * Prefix matching ignores case, and the rest of the URL, with ${NAME} environment variables
 * expanded, goes to that connection's open along with the caller's properties. Version numbers and
 * pool shutdown are delegated to the client library.
 */
package belretix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import belretix.client.OdxCLJConnectionMgr;
import belretix.client.OdxCLJStatus;
import belretix.client.OdxCLJTrace;

public final class OdxJDBCDriver implements Driver {

    // ----------------------------------------------------------------------------------------------------
    // Static sub-name prefix for connection string
    // ----------------------------------------------------------------------------------------------------
    private static String SUBNAME_PREFIX = "jdbc:belretix:";
    /**
     * Both longer prefixes start with SUBNAME_PREFIX, so any URL they match also matches it;
     * connect tests them first for that reason.
     */
    private static String DRIVER_PREFIX = SUBNAME_PREFIX + "driver:";
    private static String ROUTER_PREFIX = SUBNAME_PREFIX + "router:";

    // ----------------------------------------------------------------------------------------------------
    // Static factory to register driver
    // ----------------------------------------------------------------------------------------------------
    static {

        // Runs once when the class loads; a registration failure is only traced, so loading still
        // completes and the driver is just not registered.
        try {
            OdxCLJTrace.print("Loading OdxJDBC class...");
            DriverManager.registerDriver(new OdxJDBCDriver());
        } catch (SQLException exception) {
            OdxCLJTrace.print("Unable to load or register OdxJDBC driver");
            OdxCLJTrace.print(exception);
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Connect to data source
    // ----------------------------------------------------------------------------------------------------
    @Override
    public Connection connect(String connString, Properties properties) throws SQLException {
        OdxCLJTrace.print("Driver.connect(" + connString + ")");
        Connection connection = null;
        if (connString != null) {
            // Lower-casing is only for the prefix test; the remainder is cut from the original
            // string, so its case is kept.
            String lowerConnString = connString.toLowerCase();
            if (lowerConnString.startsWith(ROUTER_PREFIX)) {
                OdxJDBCRouterConnection routerConnection = new OdxJDBCRouterConnection();
                // The prefix is cut by length, so "jdbc:belretix:router:${DATA_DIR}/x" leaves
                // "${DATA_DIR}/x" for translatePath.
                routerConnection.open(translatePath(connString.substring(ROUTER_PREFIX.length())), properties);
                connection = routerConnection;
            } else if (lowerConnString.startsWith(DRIVER_PREFIX)) {
                OdxJDBCConnection odxConnection = new OdxJDBCConnection();
                odxConnection.open(translatePath(connString.substring(DRIVER_PREFIX.length())), properties);
                connection = odxConnection;
            } else if (lowerConnString.startsWith(SUBNAME_PREFIX)) {
                OdxJDBCConnection odxConnection = new OdxJDBCConnection();
                odxConnection.open(translatePath(connString.substring(SUBNAME_PREFIX.length())), properties);
                connection = odxConnection;
            }
        }
        // Null for a null or foreign URL, which under the Driver contract lets DriverManager try
        // other drivers.
        return connection;
    }

    // ----------------------------------------------------------------------------------------------------
    // Does the connection string start with the prefix
    // ----------------------------------------------------------------------------------------------------
    @Override
    public boolean acceptsURL(String connString) {
        OdxCLJTrace.print("Driver.acceptsURL(" + connString + ")");
        boolean accept = false;
        if (connString == null) {
            accept = false;
        } else {
            connString = connString.toLowerCase();
            // Uses the same three prefixes as connect, so a URL accepted here is one connect will
            // open.
            accept = connString.startsWith(DRIVER_PREFIX) || connString.startsWith(ROUTER_PREFIX) || connString.startsWith(SUBNAME_PREFIX);
        }
        return accept;
    }

    // ----------------------------------------------------------------------------------------------------
    // Empty Property for info 
    // ----------------------------------------------------------------------------------------------------
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String connString, Properties properties) throws SQLException {
        OdxCLJTrace.print("Driver.getPropertyInfo(" + connString + ")");
        // No properties are described, so callers get an empty array rather than null.
        return new DriverPropertyInfo[0];
    }

    // ----------------------------------------------------------------------------------------------------
    // Current Major version 
    // ----------------------------------------------------------------------------------------------------
    @Override
    public int getMajorVersion() {
        return OdxCLJStatus.MAJOR_VERSION;
    }

    // ----------------------------------------------------------------------------------------------------
    // Current Minor version 
    // ----------------------------------------------------------------------------------------------------
    @Override
    public int getMinorVersion() {
        return OdxCLJStatus.MINOR_VERSION;
    }

    // ----------------------------------------------------------------------------------------------------
    // JDBC compliant
    // ----------------------------------------------------------------------------------------------------
    @Override
    public boolean jdbcCompliant() {
        return true;
    }

    // ----------------------------------------------------------------------------------------------------
    // Close Connection Pooling
    // ----------------------------------------------------------------------------------------------------
    public static void closeConnectionPooling() throws SQLException {
        // Static, so it can be called without a driver instance; the work is done by the client
        // connection manager.
        OdxCLJConnectionMgr.close();
    }

    // ----------------------------------------------------------------------------------------------------
    // Translate the path for the JDBC Driver
    // This replaces ${environment variable} parameters in the string
    // ----------------------------------------------------------------------------------------------------
    protected static String translatePath(String path) {

        // Locate all ${environment} variables and translate them
        int offset = 0;
        int start = 0;
        int end = 0;
        // Each pass finds the next "${" at or after offset; a marker with no closing brace after
        // it is left as is.
        while ((start = path.indexOf("${", offset)) != -1) {
            if ((end = path.indexOf('}', start)) != -1) {
                String name = path.substring(start + 2, end);
                // A name with no such variable gives null and the placeholder stays; with DATA_DIR
                // set to "/srv/data", "${DATA_DIR}/x" becomes "/srv/data/x".
                String replacement = System.getenv(name);
                OdxCLJTrace.print("Translating: " + path);
                if (replacement != null) {
                    path = path.substring(0, start) + replacement + path.substring(end + 1);
                }
                OdxCLJTrace.print("Environment: " + name + " = " + replacement);
                OdxCLJTrace.print("Translation: " + path);
            }
            // Scanning resumes one character past the opening marker, so it also runs through any
            // text a replacement put in, and a placeholder left in place is passed rather than
            // found again.
            offset = start + 1;
        }
        return path;
    }

    // ----------------------------------------------------------------------------------------------------
    // Parent logger is not supported
    // ----------------------------------------------------------------------------------------------------
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Throwing here tells java.util.logging users that this driver offers no parent logger.
        throw new SQLFeatureNotSupportedException();
    }
}
