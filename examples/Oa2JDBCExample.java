/*
 * Runs each SQL argument in turn on one connection opened from the URL argument and the optional
 * hostOaConnectOptions system property, using only static Oa2JDBC calls. main opens the connection
 * and hands it to run once per statement. It then prints the product version unless the URL is a
 * router URL, and disconnects in the finally block whenever a connection was opened. run creates,
 * executes and closes one statement, printing either its update count or its column descriptions
 * and rows.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import belretix.jdbc.OdxJDBCResultSetMetaData;
import belretix.jdbc.OdxJDBCStatement;

// Plays the host program: every step is one call of the Oa2JDBC bridge.
// java -Djava.library.path=target/native -cp "target/classes:target/dependency/*" \
//      [-DhostOaConnectOptions=...] examples/Oa2JDBCExample.java <url> <sql>...
public class Oa2JDBCExample {

    public static void main(String[] args) throws Exception {
        // With fewer than two arguments there is no SQL to run; exit status 2 marks a usage error,
        // apart from status 1 for a failed run.
        if (args.length < 2) {
            System.err.println("usage: Oa2JDBCExample <url> <sql>...");
            System.exit(2);
        }
        Connection conn = null;
        boolean failed = false;
        try {
            // An unset property gives null, so no extra connect options are passed.
            conn = Oa2JDBC.getConnection(args[0], System.getProperty("hostOaConnectOptions"));
            for (int i = 1; i < args.length; i++) {
                run(conn, args[i]);
            }
            // The URL is lower-cased before the prefix test, so a router URL in any letter case
            // skips the version line.
            if (!args[0].toLowerCase().startsWith("jdbc:belretix:router:")) {
                // The router has no database metadata of its own
                System.out.println("Product version: " + Oa2JDBC.getDatabaseProductVersion(Oa2JDBC.getDatabaseMetaData(conn)));
            }
        } catch (Exception e) {
            // Any exception, including one thrown inside run, ends the loop here, so SQL arguments
            // after the failing one are never run.
            System.out.println("Error " + Oa2JDBC.getErrorCode(e) + ": " + Oa2JDBC.getErrorMessage(e));
            failed = true;
        } finally {
            if (conn != null) {
                Oa2JDBC.disconnect(conn);
            }
        }
        // The exit comes after the finally block, so the connection is disconnected before status
        // 1 is returned.
        if (failed) {
            System.exit(1);
        }
    }

    private static void run(Connection conn, String sql) throws Exception {
        System.out.println("> " + sql);
        Statement stmt = Oa2JDBC.createStatement(conn);
        // A false result is read as an update count, a true one as a result set.
        if (!Oa2JDBC.execute(stmt, sql)) {
            System.out.println(Oa2JDBC.getUpdateCount(stmt) + " row(s) changed");
        } else {
            if (stmt instanceof OdxJDBCStatement) {
                // The qualifying count is the direct driver's; the router's statements have none
                System.out.println(Oa2JDBC.getQualCount(stmt) + " row(s) qualify");
            }
            ResultSet rs = Oa2JDBC.getResultSet(stmt);
            OdxJDBCResultSetMetaData meta = (OdxJDBCResultSetMetaData) Oa2JDBC.getResultSetMetaData(rs);
            int columns = Oa2JDBC.getResultColumnCount(meta);
            // Column numbers run from 1 to the count, as in JDBC.
            for (int c = 1; c <= columns; c++) {
                System.out.println("  column " + c + ": " + Oa2JDBC.getResultColumnName(meta, c)
                        + " alias " + Oa2JDBC.getResultColumnAlias(meta, c)
                        + ", table " + Oa2JDBC.getResultColumnEnvironment(meta, c) + "." + Oa2JDBC.getResultColumnDatabase(meta, c)
                        + "." + Oa2JDBC.getResultColumnTable(meta, c)
                        + ", datatype " + Oa2JDBC.getResultColumnDatatype(meta, c) + " length " + Oa2JDBC.getResultColumnLength(meta, c)
                        + ", usage " + Oa2JDBC.getResultColumnUsage(meta, c) + ", options '" + Oa2JDBC.getResultColumnOptions(meta, c) + "'");
            }
            while (Oa2JDBC.nextRow(rs)) {
                // The row starts with one space and each value adds another before it, so values 7
                // and null print as "  7 NULL".
                StringBuilder row = new StringBuilder(" ");
                for (int c = 1; c <= columns; c++) {
                    String value = Oa2JDBC.getString(rs, c);
                    // wasNull is asked right after getString for the same column, so it refers to
                    // column c.
                    row.append(' ').append(Oa2JDBC.wasNull(rs) ? "NULL" : value);
                }
                System.out.println(row);
            }
            // The result set is closed before its statement is.
            Oa2JDBC.closeResultSet(rs);
        }
        Oa2JDBC.closeStatement(stmt);
    }
}
