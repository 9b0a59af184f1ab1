/*
 * Checks the driver's DatabaseMetaData against a fresh SQLite database file built in a temporary
 * folder before each test. open creates two tables and a secondary index, then caches the
 * connection's metadata in md, and close releases the connection afterwards. Each test flattens a
 * metadata ResultSet with rows into one string and compares it whole, so row order, the chosen
 * columns and null values all count.
 */
package belretix.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belretix.client.OdxCLJStatus;

// Database metadata through DriverManager
public class DatabaseMetaDataTest {

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so every test starts from an
     * empty database file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection conn;
    /**
     * Read once per test after the schema is built; filtersByTypePatternAndUniqueness adds a temp
     * table later and still sees it through this object.
     */
    private DatabaseMetaData md;

    @Before
    public void open() throws Exception {
        conn = DriverManager.getConnection("jdbc:belretix:driver:" + new File(folder.getRoot(), "shop.db"), "alice", "pw");
        Statement s = conn.createStatement();
        // The composite primary key makes SQLite build sqlite_autoindex_orders_1, whose two key
        // columns are expected in declaration order, region then num.
        s.executeUpdate("create table orders (region char(4), num integer, amount decimal(10,2), note varchar(40), "
                + "primary key (region, num))");
        // The unique code column yields sqlite_autoindex_item_1, while an integer primary key is
        // the rowid and gets no index, so item reports just one index.
        s.executeUpdate("create table item (id integer primary key, code text unique, qty int)");
        // The descending first key column is expected with ASC_OR_DESC null, the ascending second
        // with A.
        s.executeUpdate("create index orders_amount on orders (amount desc, note)");
        s.close();
        md = conn.getMetaData();
    }

    @After
    public void close() throws Exception {
        conn.close();
    }

    /**
     * Reads rs to its end, joining the chosen 1-based columns with commas and ending each row with
     * a semicolon; an SQL NULL prints as null and an empty result gives the empty string. The row
     * end is found by comparing values, so a column number that also appears last would end the
     * row early.
     */
    private static String rows(ResultSet rs, int... columns) throws SQLException {
        StringBuilder b = new StringBuilder();
        while (rs.next()) {
            for (int c : columns) b.append(rs.getString(c)).append(c == columns[columns.length - 1] ? ";" : ",");
        }
        return b.toString();
    }

    @Test
    public void describesTheDatabase() throws Exception {
        assertEquals(((OdxJDBCConnection) conn).getOaConnection().getVersion(), md.getDatabaseProductVersion());
        assertTrue(md.getDatabaseProductVersion().matches("\\d+\\.\\d+.*"));
        assertEquals("OdxJDBC", md.getDriverName());
        assertEquals(OdxCLJStatus.VERSION, md.getDriverVersion());
        assertEquals(4, md.getDriverMajorVersion());
        assertTrue(md.getURL().endsWith("shop.db"));
        assertEquals("alice", md.getUserName());
        assertFalse(md.isReadOnly());
        assertEquals(conn, md.getConnection());
        // The catalog is the file name without its extension, shop, and sqlite_master is listed
        // ahead of it.
        assertEquals("sqlite_master;shop;", rows(md.getCatalogs(), 1));
        assertEquals("main;", rows(md.getSchemas(), 1));
        assertEquals("shop,main,item,TABLE;shop,main,orders,TABLE;shop,main,sqlite_master,SYSTEM TABLE;",
                rows(md.getTables(null, null, null, null), 1, 2, 3, 4));
        assertEquals("LOCAL TEMPORARY;SYSTEM TABLE;TABLE;", rows(md.getTableTypes(), 1));
        // Picked columns are name, JDBC type, type name, size, decimal digits, char octet length
        // and ordinal position; decimal(10,2) is reported as FLOAT with size 10 and 2 digits,
        // integer with size 11.
        assertEquals("region,1,CHARACTER,4,0,4,1;num,4,INTEGER,11,0,0,2;amount,6,FLOAT,10,2,0,3;note,12,VARCHAR,40,0,40,4;",
                rows(md.getColumns(null, null, "orders", null), 4, 5, 6, 7, 9, 16, 17));
        assertEquals("orders,region,1;orders,num,2;", rows(md.getPrimaryKeys(null, null, "orders"), 3, 4, 5));
        // unique=false lists non-unique orders_amount too, one row per key column.
        assertEquals("item,sqlite_autoindex_item_1,101,1,code,A;"
                + "orders,orders_amount,102,1,amount,null;orders,orders_amount,102,2,note,A;"
                + "orders,sqlite_autoindex_orders_1,102,1,region,A;orders,sqlite_autoindex_orders_1,102,2,num,A;",
                rows(md.getIndexInfo(null, null, null, false, false), 3, 6, 7, 8, 9, 10));
        // Driver-specific call scoped by catalog, schema, table and index name, giving one row per
        // key column in key order.
        assertEquals("orders_amount,amount,6,10,0,8,0,1;orders_amount,note,12,40,8,40,0,2;",
                rows(((OdxJDBCDatabaseMetaData) md).getIndexComponents("shop", "main", "orders", "orders_amount"),
                        4, 5, 6, 8, 9, 10, 11, 12));
    }

    @Test
    public void filtersByTypePatternAndUniqueness() throws Exception {
        // A temp table lives in SQLite's temp schema, so it is the only LOCAL TEMPORARY entry and
        // brings sqlite_temp_master into the SYSTEM TABLE list.
        conn.createStatement().executeUpdate("create temp table scratch (x int)");
        assertEquals("scratch,LOCAL TEMPORARY;", rows(md.getTables(null, null, null, new String[] {"LOCAL TEMPORARY"}), 3, 4));
        assertEquals("main,sqlite_master;temp,sqlite_temp_master;",
                rows(md.getTables(null, null, null, new String[] {"SYSTEM TABLE"}), 2, 3));
        assertEquals("", rows(md.getTables(null, null, null, new String[] {"VIEW"}), 3));
        // SHOP finds catalog shop and O% finds orders, so both comparisons ignore case.
        assertEquals("orders;", rows(md.getTables("SHOP", "main", "O%", new String[] {"TABLE"}), 3));
        // The underscore matches one character, so i_e% finds item, and schema % matches every
        // schema.
        assertEquals("item;", rows(md.getTables(null, "%", "i_e%", null), 3));
        assertEquals("", rows(md.getTables("other", null, null, null), 3));
        // orders exists only in main, so asking the temp schema for it returns nothing.
        assertEquals("", rows(md.getTables(null, "temp", "orders", null), 3));
        // Both patterns apply: tables like ord% and columns containing o, in ordinal order; num
        // has no o.
        assertEquals("region;amount;note;", rows(md.getColumns(null, null, "ord%", "%o%"), 4));
        // id is reported as the primary key even though, as the rowid, it has no index.
        assertEquals("id;", rows(md.getPrimaryKeys(null, null, "item"), 4));
        // unique=true drops orders_amount, and the table pattern % spans both tables.
        assertEquals("item,code;orders,region;orders,num;", rows(md.getIndexInfo(null, null, "%", true, false), 3, 9));
        assertEquals("sqlite_autoindex_item_1;", rows(md.getIndexInfo(null, null, "item", false, false), 6));
    }
}
