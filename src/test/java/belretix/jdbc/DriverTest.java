/*
 * Exercises the driver's JDBC surface end to end on a SQLite file: connecting, queries, updates,
 * batches, prepared statements, scrollable and updatable result sets, metadata, errors, connection
 * rules, timeouts, tracing and blobs. open builds a new database per test with a ten-column item
 * table and five rows, ids 1 to 5, and close drops the connection afterwards. Most failure checks
 * go through assertCode, which demands an SQLException with a given vendor error code, and
 * inTwoReads feeds stream setters data that arrives in two parts.
 */
package belretix.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sql.rowset.serial.SerialBlob;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belretix.client.OdxCLJTrace;

// The direct driver through DriverManager on a SQLite file
public class DriverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so a test can reach the same file again, through DriverManager.getDriver or a new
     * connection.
     */
    protected String url;
    protected Connection conn;
    protected Statement stmt;

    /**
     * Lets a lambda throw checked exceptions, which Runnable cannot.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Runs call and returns the SQLException it throws after checking its error code, with the
     * message as assertion text. If call returns normally, fail throws an AssertionError that the
     * catch does not take, so the final return null is not reached; other exception types pass
     * through.
     */
    static SQLException assertCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected error " + code);
        } catch (SQLException e) {
            assertEquals(e.getMessage(), code, e.getErrorCode());
            return e;
        }
        return null;
    }

    // A stream that hands over its bytes in two reads
    static InputStream inTwoReads(String first, String second) {
        // SequenceInputStream.read into an array returns bytes of the current part only, so a
        // single read yields just first; tests pass only if all bytes of both parts are stored.
        return new SequenceInputStream(new ByteArrayInputStream(first.getBytes()), new ByteArrayInputStream(second.getBytes()));
    }

    @Before
    public void open() throws Exception {
        url = "jdbc:belretix:driver:" + new File(folder.getRoot(), "sales.db");
        conn = DriverManager.getConnection(url);
        stmt = conn.createStatement();
        stmt.executeUpdate("create table item (id integer primary key, name varchar(20) not null, price decimal(8,2), "
                + "qty int, made date, at time, seen timestamp, ok boolean, big bigint, data blob)");
        // Row 1 fills every column except data; rows 2 to 5 leave the date and time columns null,
        // and row 2 also qty and big. Later counts rely on the qty values 10, null, 30, 40 and 50.
        stmt.executeUpdate("insert into item (id, name, price, qty, made, at, seen, ok, big) values "
                + "(1, 'apple', 1.5, 10, '2026-12-10', '08:30:00', '2026-12-10 08:30:15.25', 1, 12345678901), "
                + "(2, 'pear', 2.25, null, null, null, null, 0, null), (3, 'plum', 0.5, 30, null, null, null, 0, 3), "
                + "(4, 'fig', 4, 40, null, null, null, 0, 4), (5, 'kiwi', 5, 50, null, null, null, 0, 5)");
    }

    @After
    public void close() throws Exception {
        conn.close();
    }

    @Test
    public void connectsWithEitherUrlFormAndExpandsVariables() throws Exception {
        String name = null;
        // Takes the first environment variable in name order whose value is a short plain word
        // usable in a file name; TreeMap makes the pick repeatable, and the test is skipped when
        // none exists.
        for (Map.Entry<String, String> e : new TreeMap<>(System.getenv()).entrySet())
            if (name == null && e.getValue().matches("[A-Za-z0-9_]{1,30}")) name = e.getKey();
        assumeTrue(name != null);
        Properties props = new Properties();
        props.setProperty("user", "bob");
        props.setProperty("password", "secret");
        props.setProperty("HOSTOACONNECTOPTIONS", "TRACE=0");
        // The ${name} part is replaced by the variable's value before the file is opened, and the
        // catalog equals that value; this URL form has no driver: prefix.
        Connection c = DriverManager.getConnection("jdbc:belretix:" + folder.getRoot() + "/${" + name + "}.db", props);
        assertEquals(System.getenv(name), c.getCatalog());
        assertEquals("bob", c.getMetaData().getUserName());
        assertTrue(new File(folder.getRoot(), System.getenv(name) + ".db").exists());
        c.close();
        assertTrue(c.isClosed());
        // The driver accepts router URLs too, and connect returns null for foreign URLs so
        // DriverManager can try other drivers.
        assertTrue(DriverManager.getDriver(url).acceptsURL("jdbc:belretix:router:x.xml"));
        assertFalse(new OdxJDBCDriver().acceptsURL("jdbc:other:x"));
        assertNull(new OdxJDBCDriver().connect("jdbc:other:x", null));
        try {
            // The missing folder is not created, so SQLite cannot open the file and its own
            // message reaches the caller.
            DriverManager.getConnection("jdbc:belretix:driver:" + folder.getRoot() + "/missing/x.db");
            fail();
        } catch (SQLException e) {
            assertEquals("unable to open database file", e.getMessage());
        }
    }

    @Test
    public void queriesWithTypedGettersByIndexAndName() throws Exception {
        ResultSet rs = stmt.executeQuery("select * from item order by id");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals("apple", rs.getString("name"));
        // Column names match ignoring case.
        assertEquals(1.5, rs.getDouble("PRICE"), 0);
        // price 1.5 comes back with six decimal places, and BigDecimal.equals compares scale, so
        // the expected value needs 1.500000.
        assertEquals(new BigDecimal("1.500000"), rs.getBigDecimal(3));
        assertEquals(10L, rs.getLong(4));
        assertEquals((short) 10, rs.getShort(4));
        assertEquals(Date.valueOf("2026-12-10"), rs.getDate("made"));
        assertEquals(Time.valueOf("08:30:00"), rs.getTime(6));
        assertEquals(Timestamp.valueOf("2026-12-10 08:30:15.25"), rs.getTimestamp("seen"));
        assertTrue(rs.getBoolean(8));
        // A value past the int range comes back from getObject as a Long.
        assertEquals(12345678901L, rs.getObject(9));
        assertEquals(9, rs.findColumn("Big"));
        // wasNull refers to the last value read, getObject(9), which was not null.
        assertFalse(rs.wasNull());
        assertTrue(rs.next());
        // A null qty reads as 0 through getInt; only wasNull tells it apart from a stored 0.
        assertEquals(0, rs.getInt("qty"));
        assertTrue(rs.wasNull());
        assertNull(rs.getDate(5));

        assertTrue(stmt.execute("select name from item where id > 1 order by id"));
        rs = stmt.getResultSet();
        // Limits set now apply to the next query: at most three rows, each value cut to three
        // characters.
        stmt.setMaxRows(3);
        stmt.setMaxFieldSize(3);
        rs = stmt.executeQuery("select name from item order by id");
        StringBuilder names = new StringBuilder();
        while (rs.next()) names.append(rs.getString(1)).append(' ');
        assertEquals("app pea plu ", names.toString());
        // With max rows at 3, asking for a fetch size of 4 fails with 25516.
        assertCode(25516, () -> stmt.setFetchSize(4));
    }

    @Test
    public void updatesReturnTheChangedRows() throws Exception {
        // Only ids 4 and 5 match, so two rows change and id 4's qty becomes 41.
        assertEquals(2, stmt.executeUpdate("update item set qty = qty + 1 where id > 3"));
        // execute returns false when there is no result set, leaving the count to getUpdateCount.
        assertFalse(stmt.execute("delete from item where id = 5"));
        assertEquals(1, stmt.getUpdateCount());
        // DDL reports 0 changed rows.
        assertEquals(0, stmt.executeUpdate("create table more (x int)"));
        assertEquals(1, stmt.executeUpdate("insert into more select qty from item where id = 4"));
        ResultSet rs = stmt.executeQuery("select x from more");
        assertTrue(rs.next());
        assertEquals(41, rs.getInt(1));
    }

    @Test
    public void batchesReportCountsAndRefuseQueries() throws Exception {
        stmt.addBatch("insert into item (id, name) values (6, 'lime')");
        stmt.addBatch("update item set qty = 0 where id > 3");
        // The insert adds id 6, so the update then touches ids 4, 5 and 6: counts 1 and 3.
        assertArrayEquals(new int[] {1, 3}, stmt.executeBatch());
        stmt.clearBatch();
        // An empty batch is refused with 25522, both after clearBatch and on a new statement.
        assertCode(25522, () -> stmt.executeBatch());
        stmt.addBatch("delete from item where id = 6");
        stmt.addBatch("select * from item");
        stmt.addBatch("delete from item");
        // A select inside the batch makes executeBatch throw BatchUpdateException with 25515, and
        // the exception still carries one update count for each of the three entries.
        try {
            stmt.executeBatch();
            fail();
        } catch (BatchUpdateException e) {
            assertEquals(25515, e.getErrorCode());
            assertArrayEquals(new int[] {1, 5, 0}, e.getUpdateCounts());
        }
        assertCode(25522, () -> conn.createStatement().executeBatch());
    }

    @Test
    public void countsAndTimesOfTheLastStatement() throws Exception {
        // The counters and times are driver extensions that describe the most recent execution.
        OdxJDBCStatement s = (OdxJDBCStatement) stmt;
        s.executeQuery("select * from item where id > 2");
        // ids 3, 4 and 5 qualify.
        assertEquals(3, s.getQualifyingCount());
        assertArrayEquals(new int[] {3, 0, 0}, s.getQualifyCounts());
        assertEquals(0, s.getParentCount());
        assertEquals(0, s.getPreIntersectCount());
        // Counting 300000 generated rows returns one row and runs long enough for elapsed and CPU
        // time to be above zero.
        s.executeQuery("with recursive r(i) as (select 1 union all select i + 1 from r where i < 300000) select count(*) from r");
        assertEquals(1, s.getQualifyingCount());
        assertTrue(s.getElapsedTime() > 0);
        assertTrue(s.getCPUTime() > 0);
    }

    @Test
    public void preparedStatementsFillTheParameters() throws Exception {
        PreparedStatement ps = conn.prepareStatement("insert into item (id, name, price, qty, made, at, seen, big, data) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ps.setInt(1, 10);
        // A single quote and a backslash must read back unchanged.
        ps.setString(2, "it's a \\ test");
        ps.setDouble(3, 7.25);
        ps.setNull(4, java.sql.Types.INTEGER);
        ps.setDate(5, Date.valueOf("2025-01-02"));
        ps.setTime(6, Time.valueOf("23:59:58"));
        ps.setTimestamp(7, Timestamp.valueOf("2025-01-02 03:04:05.6"));
        // setObject with an Integer is stored as an SQL integer, which typeof(big) confirms.
        ps.setObject(8, 5);
        // The bytes include -1 to show values above 127 survive the round trip.
        ps.setBytes(9, new byte[] {0, 1, -1});
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = stmt.executeQuery("select name, price, qty, made, at, seen, big, data, typeof(big) from item where id = 10");
        assertTrue(rs.next());
        assertEquals("it's a \\ test", rs.getString(1));
        assertEquals(7.25, rs.getDouble(2), 0);
        rs.getInt(3);
        assertTrue(rs.wasNull());
        assertEquals(Date.valueOf("2025-01-02"), rs.getDate(4));
        assertEquals(Time.valueOf("23:59:58"), rs.getTime(5));
        assertEquals(Timestamp.valueOf("2025-01-02 03:04:05.6"), rs.getTimestamp(6));
        assertEquals(5, rs.getInt(7));
        assertArrayEquals(new byte[] {0, 1, -1}, rs.getBytes(8));
        assertEquals("integer", rs.getString(9));

        PreparedStatement q = conn.prepareStatement("select count(*) from item where name = ? or qty = ?");
        q.setString(1, "pear");
        // Executing with parameter 2 still unset fails with 25518; indexes outside 1 to 2 fail
        // with 25519.
        assertCode(25518, () -> q.executeQuery());
        assertCode(25519, () -> q.setInt(3, 1));
        assertCode(25519, () -> q.setInt(0, 1));
        // name = 'pear' or qty = 30 matches ids 2 and 3, giving 2.
        q.setObject(2, 30);
        rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertTrue(q.execute());
        // A null parameter makes name = NULL unknown, so only qty = 30 matches, giving 1.
        q.setString(1, null);
        rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));

        PreparedStatement when = conn.prepareStatement("select count(*) from item where seen = ? and at = ?");
        // Timestamp and Time given through setObject must be stored in the same form as
        // setTimestamp and setTime gave the row id 10, or the equality finds nothing.
        when.setObject(1, Timestamp.valueOf("2025-01-02 03:04:05.6"));
        when.setObject(2, Time.valueOf("23:59:58"));
        rs = when.executeQuery();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));

        // Each addBatch keeps the parameter value of that moment, so the batch deletes ids 1 and
        // 2, one row each.
        PreparedStatement del = conn.prepareStatement("delete from item where id = ?");
        del.setInt(1, 1);
        del.addBatch();
        del.setLong(1, 2L);
        del.addBatch();
        assertArrayEquals(new int[] {1, 1}, del.executeBatch());
    }

    @Test
    public void scrollsAcrossSeveralFetches() throws Exception {
        Statement s = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // With a fetch size of 2 the five rows arrive over several fetches, so last, absolute and
        // previous must cross fetch boundaries.
        s.setFetchSize(2);
        s.setMaxRows(10);
        ResultSet rs = s.executeQuery("select id from item order by id");
        assertTrue(rs.last());
        assertEquals(5, rs.getInt(1));
        assertEquals(5, rs.getRow());
        assertTrue(rs.first());
        assertEquals(1, rs.getInt(1));
        assertTrue(rs.next());
        assertFalse(rs.isLast());
        assertEquals(2, rs.getInt(1));
        assertTrue(rs.absolute(4));
        assertEquals(4, rs.getInt(1));
        assertTrue(rs.previous());
        assertTrue(rs.previous());
        assertEquals(2, rs.getInt(1));
        assertTrue(rs.relative(3));
        assertEquals(5, rs.getInt(1));
        assertTrue(rs.isLast());
        assertTrue(rs.absolute(-2));
        assertEquals(4, rs.getInt(1));
        rs.afterLast();
        assertTrue(rs.isAfterLast());
        rs.beforeFirst();
        assertTrue(rs.isBeforeFirst());
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        // Moves past either end return false, and absolute(-9) leaves the cursor before the first
        // row.
        assertFalse(rs.absolute(9));
        assertFalse(rs.absolute(-9));
        assertTrue(rs.isBeforeFirst());
        rs.next();
        // absolute(0) and relative(-1) from the first row both return false and land before the
        // first row.
        assertFalse(rs.absolute(0));
        assertTrue(rs.isBeforeFirst());
        rs.next();
        assertFalse(rs.relative(-1));
        assertTrue(rs.isBeforeFirst());

        stmt.setFetchSize(2);
        ResultSet forward = stmt.executeQuery("select id from item order by id");
        forward.next();
        forward.next();
        // isLast on a forward-only set must look ahead without moving: after two calls the row is
        // still 2 and next still gives 3.
        assertFalse(forward.isLast());
        assertFalse(forward.isLast());
        assertEquals(2, forward.getInt(1));
        assertTrue(forward.next());
        assertEquals(3, forward.getInt(1));
        // Backward moves on a forward-only set fail with 25534, a reverse fetch direction with
        // 25505.
        assertCode(25534, () -> forward.previous());
        assertCode(25534, () -> forward.first());
        assertCode(25505, () -> forward.setFetchDirection(ResultSet.FETCH_REVERSE));
    }

    @Test
    public void updatableResultSetsChangeTheTable() throws Exception {
        Statement s = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        s.setFetchSize(2);
        // qty not null picks ids 1, 3, 4 and 5, so row 2 is id 3 (plum) and row 3 is id 4 (fig).
        ResultSet rs = s.executeQuery("select id, name, qty from item where qty is not null order by id");
        assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
        // updateRow before any row is current fails with 25539.
        assertCode(25539, () -> rs.updateRow());
        assertTrue(rs.absolute(2));
        // The new name holds a backslash and a quote that must be stored literally.
        rs.updateString("name", "plum\\'s");
        rs.updateInt(3, 222);
        rs.updateRow();
        assertTrue(rs.next());
        // Moving away and back rereads row 2, so the update must be visible in the result set.
        assertTrue(rs.previous());
        assertEquals(222, rs.getInt(3));
        assertEquals("plum\\'s", rs.getString("name"));
        assertTrue(rs.absolute(3));
        rs.updateString(2, "never");
        rs.cancelRowUpdates();
        assertEquals("fig", rs.getString(2));
        // The pending name change was discarded, and deleteRow then removes id 4 from the table,
        // which the check query confirms.
        rs.deleteRow();
        rs.moveToInsertRow();
        // On the insert row deleteRow fails with 25540, and insertRow after moveToCurrentRow fails
        // with 25538.
        assertCode(25540, () -> rs.deleteRow());
        rs.updateInt(1, 9);
        // The reader yields lem then on; with length 5 the stored name must be lemon.
        rs.updateCharacterStream(2, new InputStreamReader(inTwoReads("lem", "on")), 5);
        rs.insertRow();
        rs.moveToCurrentRow();
        assertCode(25538, () -> rs.insertRow());

        // Of ids 3, 4 and 9 only 3 and 9 remain, since id 4 was deleted.
        ResultSet check = stmt.executeQuery("select id, name, qty from item where id in (3, 4, 9) order by id");
        assertTrue(check.next());
        assertEquals("plum\\'s", check.getString(2));
        assertEquals(222, check.getInt(3));
        assertTrue(check.next());
        assertEquals("lemon", check.getString(2));
        assertFalse(check.next());

        // A new query on the same updatable statement; a timestamp with fractional seconds must
        // read back equal.
        ResultSet seen = s.executeQuery("select seen from item where id = 1");
        assertTrue(seen.next());
        seen.updateTimestamp(1, Timestamp.valueOf("2025-03-04 15:06:07.5"));
        seen.updateRow();
        assertTrue(seen.absolute(1));
        assertEquals(Timestamp.valueOf("2025-03-04 15:06:07.5"), seen.getTimestamp(1));
        ResultSet data = s.executeQuery("select id, name, data from item");
        data.moveToInsertRow();
        data.updateInt(1, 8);
        data.updateString(2, "lime");
        // A blob filled from a two-part stream of declared length 3 must store abc.
        data.updateBinaryStream(3, inTwoReads("ab", "c"), 3);
        data.insertRow();
        ResultSet stored = stmt.executeQuery("select data from item where id = 8");
        assertTrue(stored.next());
        assertArrayEquals("abc".getBytes(), stored.getBytes(1));

        ResultSet readOnly = stmt.executeQuery("select id from item");
        readOnly.next();
        // Update calls on a read-only result set fail with 25536.
        assertCode(25536, () -> readOnly.updateInt(1, 1));
        stmt.executeUpdate("create table tag (id integer, label text)");
        // A join comes back read-only although the statement asked for CONCUR_UPDATABLE.
        ResultSet join = s.executeQuery("select item.id, tag.label from item join tag on tag.id = item.id");
        assertEquals(ResultSet.CONCUR_READ_ONLY, join.getConcurrency());
    }

    @Test
    public void resultSetMetaDataDescribesTheColumns() throws Exception {
        // The alias Label is reported upper-cased as name and label, while getAlias keeps its
        // case; qty * 2 is an expression with no table.
        ResultSet rs = stmt.executeQuery("select id, name as Label, price, seen, qty * 2 from item");
        OdxJDBCResultSetMetaData md = (OdxJDBCResultSetMetaData) rs.getMetaData();
        assertEquals(5, md.getColumnCount());
        assertEquals("LABEL", md.getColumnName(2));
        assertEquals("LABEL", md.getColumnLabel(2));
        assertEquals("Label", md.getAlias(2));
        assertEquals(java.sql.Types.INTEGER, md.getColumnType(1));
        assertEquals(java.sql.Types.VARCHAR, md.getColumnType(2));
        assertEquals("VARCHAR", md.getColumnTypeName(2));
        assertEquals("java.lang.Double", md.getColumnClassName(3));
        assertEquals("java.sql.Timestamp", md.getColumnClassName(4));
        // varchar(20) gives display size 20, decimal(8,2) precision 8 and scale 2, while its class
        // is Double.
        assertEquals(20, md.getColumnDisplaySize(2));
        assertEquals(8, md.getPrecision(3));
        assertEquals(2, md.getScale(3));
        assertEquals("sales", md.getCatalogName(1));
        assertEquals("main", md.getSchemaName(1));
        assertEquals("item", md.getTableName(1));
        // Driver extensions: the table column and the expression differ in getType and getUsage,
        // and the expression has an empty table name.
        assertEquals(1, md.getType(1));
        assertEquals(2, md.getType(5));
        assertEquals("", md.getTableName(5));
        assertEquals(1, md.getSubtype(1));
        assertEquals(3, md.getSubtype(2));
        assertEquals(1, md.getOaDatatype(1));
        assertEquals(8, md.getOaLength(1));
        assertEquals(3, md.getOaDatatype(2));
        assertEquals(20, md.getOaLength(2));
        assertEquals(java.sql.Types.INTEGER, md.getOaDatatype(5));
        assertEquals(1, md.getUsage(2));
        assertEquals(0, md.getUsage(5));
        assertEquals(1, md.getOccurrences(2));
        // The option strings follow the column constraints: PRIMARY KEY for id, NOT NULL for name.
        assertEquals("PRIMARY KEY", md.getOptions(1));
        assertEquals("NOT NULL", md.getRequiredOptions(2));
        assertEquals(java.sql.Types.VARCHAR, md.getRequiredDatatype(2));
        assertEquals(20, md.getRequiredLength(2));
        assertEquals(1, md.getRequiredUsage(2));
        assertTrue(md.isSigned(1));
        assertTrue(md.isWritable(1));
        // Column 6 of five fails with 25503.
        assertCode(25503, () -> md.getColumnName(6));
    }

    @Test
    public void closedStatementsAndBadColumnsFail() throws Exception {
        ResultSet rs = stmt.executeQuery("select id, name from item");
        // Reading before the first next fails with 25533; an out-of-range column with 25503, an
        // unknown name with 25506.
        assertCode(25533, () -> rs.getInt(1));
        rs.next();
        assertCode(25503, () -> rs.getInt(3));
        assertCode(25506, () -> rs.findColumn("nope"));
        // executeQuery refuses an update with 25501, and an unknown table gives SQLite's own error
        // code 1.
        assertCode(25501, () -> stmt.executeQuery("update item set qty = 1"));
        assertCode(1, () -> stmt.executeQuery("select * from nowhere"));
        stmt.close();
        // Any use after close fails with 25504.
        assertCode(25504, () -> stmt.executeQuery("select 1"));
    }

    @Test
    public void connectionRules() throws Exception {
        // Only autocommit true, no read-only mode and isolation NONE are accepted; the others fail
        // with 25509, 25510 and 25511, and rollback in autocommit mode with 25508.
        assertCode(25509, () -> conn.setAutoCommit(false));
        conn.setAutoCommit(true);
        assertCode(25508, () -> conn.rollback());
        assertCode(25510, () -> conn.setReadOnly(true));
        assertCode(25511, () -> conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE));
        conn.setTransactionIsolation(Connection.TRANSACTION_NONE);
        assertCode(25507, () -> conn.prepareCall("call p()"));
        // The catalog is the file name without its extension.
        assertEquals("sales", conn.getCatalog());
        Statement other = conn.createStatement();
        // A second close is allowed, and statements made before the close fail afterwards with
        // 25504.
        conn.close();
        conn.close();
        assertCode(25504, () -> other.executeQuery("select 1"));
        conn = DriverManager.getConnection(url);
    }

    @Test
    public void timeoutAndCancelStopAStatement() throws Exception {
        // The recursive query has no stop condition, so it runs until the statement is stopped.
        String endless = "with recursive r(i) as (select 1 union all select i + 1 from r) select count(*) from r";
        // A one-second timeout must end it with SQLState HYT00 and code 10165.
        stmt.setQueryTimeout(1);
        try {
            stmt.executeQuery(endless);
            fail();
        } catch (SQLException e) {
            assertEquals("HYT00", e.getSQLState());
            assertEquals(10165, e.getErrorCode());
        }
        Statement running = conn.createStatement();
        running.setQueryTimeout(30);
        AtomicBoolean done = new AtomicBoolean();
        // Calls cancel every 200 ms until the query has failed; calls that throw because nothing
        // runs yet are ignored and retried.
        Thread canceller = new Thread(() -> {
            while (!done.get()) {
                try {
                    Thread.sleep(200);
                    running.cancel();
                } catch (Exception e) {
                    // not running yet
                }
            }
        });
        canceller.start();
        long start = System.currentTimeMillis();
        try {
            running.executeQuery(endless);
            fail();
        } catch (SQLException e) {
            assertEquals("interrupted", e.getMessage());
        } finally {
            // Set in finally so the canceller loop ends whatever the outcome.
            done.set(true);
        }
        canceller.join();
        // The 30-second timeout did not end the query; cancel must stop it within five seconds.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void tracesToTheDriverManagerLogWriter() throws Exception {
        StringWriter out = new StringWriter();
        // With a DriverManager log writer set, the SQL must show up in the trace; both writers are
        // reset in finally so later tests do not trace.
        DriverManager.setLogWriter(new PrintWriter(out));
        try {
            stmt.executeQuery("select name from item");
        } finally {
            DriverManager.setLogWriter(null);
            OdxCLJTrace.setLogWriter((PrintWriter) null);
        }
        assertTrue(out.toString(), out.toString().contains("SQL: select name from item"));
    }

    @Test
    public void blobsReadBackWhatWasWritten() throws Exception {
        PreparedStatement ps = conn.prepareStatement("update item set data = ? where id = 1");
        // The declared length 10 covers exactly hello blob across both parts.
        ps.setBinaryStream(1, inTwoReads("hello ", "blob"), 10);
        ps.executeUpdate();
        ResultSet rs = stmt.executeQuery("select data from item where id = 1");
        assertTrue(rs.next());
        assertArrayEquals("hello blob".getBytes(), rs.getBytes(1));
        Blob blob = rs.getBlob("data");
        assertEquals(10, blob.length());
        // Blob positions are 1-based: bytes 1 to 5 are hello and byte 10 is the last b.
        assertArrayEquals("hello".getBytes(), blob.getBytes(1, 5));
        assertArrayEquals("b".getBytes(), blob.getBytes(10, 1));
        // position finds blob at 7 whether the pattern is a Blob or bytes, gives -1 when absent
        // and 1 for an empty pattern.
        assertEquals(7, blob.position(new SerialBlob("blob".getBytes()), 1));
        assertEquals(7, blob.position("blob".getBytes(), 1));
        assertEquals(-1, blob.position("none".getBytes(), 1));
        assertEquals(1, blob.position(new byte[0], 1));
        assertEquals('h', blob.getBinaryStream().read());
        // Reading from position 11, past the 10-byte length, fails with 25521.
        assertCode(25521, () -> blob.getBytes(11, 1));
    }
}
