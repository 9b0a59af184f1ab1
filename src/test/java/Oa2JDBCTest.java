/*
 * Drives a database host's call sequence through the static Oa2JDBC bridge against a database file
 * in a temporary folder. The test turns on tracing while it creates the table, then clears the log
 * writers. It then runs a query and checks the column metadata and the row values the bridge
 * reports, including how nulls are read. It ends by checking how errors are reported and that
 * disconnecting closes the connection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belretix.client.OdxCLJTrace;
import belretix.jdbc.OdxJDBCResultSetMetaData;

// The host's sequence of calls through the static bridge
public class Oa2JDBCTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so the database
     * file and the trace log never outlive the run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hostSequenceRunsThroughTheBridge() throws Exception {
        File trace = new File(folder.getRoot(), "trace.log");
        // The trace file is set before connecting so that the connection's first statements are
        // written to it.
        Oa2JDBC.setTraceFile(trace.getPath());
        Connection conn;
        try {
            conn = Oa2JDBC.getConnection("jdbc:belretix:driver:" + folder.getRoot() + "/host.db", "TRACE=0");
            Statement stmt = Oa2JDBC.createStatement(conn);
            // execute returns false here because the statement yields no result set.
            assertFalse(Oa2JDBC.execute(stmt, "create table emp (id integer primary key, name varchar(10) not null, "
                    + "pay double, grade smallint)"));
            // One statement inserts two row tuples, so the update count read next is 2.
            assertFalse(Oa2JDBC.execute(stmt, "insert into emp values (1, 'ann', 10.5, 3), (2, 'bo', null, 4)"));
            assertEquals(2, Oa2JDBC.getUpdateCount(stmt));
            Oa2JDBC.closeStatement(stmt);
        } finally {
            // Both log writers are cleared even if setup fails, so the later statements are not
            // traced.
            DriverManager.setLogWriter(null);
            OdxCLJTrace.setLogWriter((PrintWriter) null);
        }
        // The SQL text reached the trace log before the writers were cleared.
        assertTrue(new String(Files.readAllBytes(trace.toPath())).contains("SQL: create table emp"));

        // A new statement is needed because the first was closed; the connection opened inside the
        // try is reused.
        Statement stmt = Oa2JDBC.createStatement(conn);
        // The fifth column is the expression pay * 2, so no table column stands behind it.
        assertTrue(Oa2JDBC.execute(stmt, "select id, name as who, pay, grade, pay * 2 from emp order by id"));
        assertEquals(2, Oa2JDBC.getQualCount(stmt));
        assertEquals(0, Oa2JDBC.getParentCount(stmt));
        assertEquals(0, Oa2JDBC.getPreintCount(stmt));
        ResultSet rs = Oa2JDBC.getResultSet(stmt);
        OdxJDBCResultSetMetaData meta = (OdxJDBCResultSetMetaData) Oa2JDBC.getResultSetMetaData(rs);
        assertEquals(5, Oa2JDBC.getResultColumnCount(meta));
        assertEquals(1, Oa2JDBC.getResultColumnType(meta, 2));
        assertEquals(2, Oa2JDBC.getResultColumnType(meta, 5));
        assertEquals(3, Oa2JDBC.getResultColumnSubtype(meta, 2));
        assertEquals("host", Oa2JDBC.getResultColumnEnvironment(meta, 2));
        assertEquals("main", Oa2JDBC.getResultColumnDatabase(meta, 2));
        assertEquals("emp", Oa2JDBC.getResultColumnTable(meta, 2));
        // The reported name is the alias in upper case, while the alias itself keeps the case it
        // was written in.
        assertEquals("WHO", Oa2JDBC.getResultColumnName(meta, 2));
        assertEquals("who", Oa2JDBC.getResultColumnAlias(meta, 2));
        assertEquals(3, Oa2JDBC.getResultColumnDatatype(meta, 2));
        assertEquals(10, Oa2JDBC.getResultColumnLength(meta, 2));
        // The computed column reports Types.FLOAT, while the requested datatype of column 2 below
        // is Types.VARCHAR.
        assertEquals(Types.FLOAT, Oa2JDBC.getResultColumnDatatype(meta, 5));
        assertEquals(1, Oa2JDBC.getResultColumnUsage(meta, 2));
        assertEquals(1, Oa2JDBC.getResultColumnOccur(meta, 2));
        assertEquals("NOT NULL", Oa2JDBC.getResultColumnOptions(meta, 2));
        assertEquals(0, Oa2JDBC.getResultColumnScale(meta, 2));
        assertEquals(Types.VARCHAR, Oa2JDBC.getResultColumnReqDatatype(meta, 2));
        assertEquals(10, Oa2JDBC.getResultColumnReqLength(meta, 2));
        assertEquals(1, Oa2JDBC.getResultColumnReqUsage(meta, 2));
        assertEquals("NOT NULL", Oa2JDBC.getResultColumnReqOptions(meta, 2));

        assertTrue(Oa2JDBC.nextRow(rs));
        assertEquals("ann", Oa2JDBC.getString(rs, 2));
        assertEquals(1L, Oa2JDBC.getLong(rs, 1));
        assertEquals(1, Oa2JDBC.getInt(rs, 1));
        assertEquals((short) 3, Oa2JDBC.getShort(rs, 4));
        assertEquals(10.5, Oa2JDBC.getDouble(rs, 3), 0);
        // Row 1 has pay 10.5, so the computed column holds 10.5 * 2 = 21.
        assertEquals(21f, Oa2JDBC.getFloat(rs, 5), 0);
        // wasNull reflects only the last value read, here column 5, which is not null.
        assertFalse(Oa2JDBC.wasNull(rs));
        assertTrue(Oa2JDBC.nextRow(rs));
        // Row 2 has a null pay, which getDouble returns as 0.0; only wasNull tells the two apart.
        assertEquals(0.0, Oa2JDBC.getDouble(rs, 3), 0);
        assertTrue(Oa2JDBC.wasNull(rs));
        // There are only two rows, so a third nextRow returns false.
        assertFalse(Oa2JDBC.nextRow(rs));
        Oa2JDBC.closeResultSet(rs);
        assertTrue(Oa2JDBC.getDatabaseProductVersion(Oa2JDBC.getDatabaseMetaData(conn)).matches("\\d+\\.\\d+.*"));
        assertTrue(Oa2JDBC.getMemoryInfo().matches("Free: \\d+,Total: \\d+,Max: \\d+"));

        try {
            Oa2JDBC.execute(stmt, "insert into emp (id) values (3)");
            fail();
        } catch (Exception e) {
            // The bridge takes the code and message from the exception that the NOT NULL violation
            // throws.
            assertEquals(1299, Oa2JDBC.getErrorCode(e));
            assertEquals("NOT NULL constraint failed: emp.name", Oa2JDBC.getErrorMessage(e));
        }
        // A plain IllegalStateException yields error code 0.
        assertEquals(0, Oa2JDBC.getErrorCode(new IllegalStateException("x")));
        Oa2JDBC.closeStatement(stmt);
        Oa2JDBC.disconnect(conn);
        assertTrue(conn.isClosed());
    }
}
