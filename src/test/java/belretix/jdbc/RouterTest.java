/*
 * Tests the routing driver, which reads an XML config and sends each statement to one of several
 * servers, each a SQLite file reached through the direct driver. createServers builds servers one
 * and two, each with a whoami row holding its own name, so an answer shows which server ran the
 * query; only two has the onlytwo table, and table n holds a large number on one and 10 on two.
 * The write helpers compose the config from server and rule fragments, and open connects with an
 * optional URL suffix such as ;RULE=name.
 */
package belretix.jdbc;

import static belretix.jdbc.DriverTest.assertCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The router through DriverManager, with two belretix servers
public class RouterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File config;

    // A user's JAVA rule: every statement goes to server "two", "@table" becomes "whoami"
    public static class TwoRule extends OdxJDBCRouterRule {
        /**
         * Runs as the JAVA rule named in the config; the SQL set here is what the returned server
         * executes.
         */
        public OdxJDBCRouterServer process() throws Exception {
            setSql(getSql().replace("@table", "whoami"));
            return getServer("two");
        }
    }

    @Before
    public void createServers() throws Exception {
        for (String name : new String[] {"one", "two"}) {
            Connection c = DriverManager.getConnection("jdbc:belretix:driver:" + new File(folder.getRoot(), name + ".db"));
            Statement s = c.createStatement();
            s.executeUpdate("create table whoami (name text)");
            s.executeUpdate("insert into whoami values ('" + name + "')");
            s.executeUpdate("create table n (v int)");
            // One's n holds 100000000, so counting up to n.v outlasts a one-second timeout there,
            // while two's 10 finishes at once.
            s.executeUpdate("insert into n values (" + (name.equals("one") ? 100000000 : 10) + ")");
            if (name.equals("two")) s.executeUpdate("create table onlytwo (x int)");
            c.close();
        }
        config = new File(folder.getRoot(), "router.xml");
    }

    private String server(String name, String body) {
        return "<server><name>" + name + "</name>" + body + "</server>";
    }

    private String server(String name) {
        // A server entry naming the direct driver class and the SQLite file of that name.
        return server(name, "<jdbcDriver>belretix.jdbc.OdxJDBCDriver</jdbcDriver><connectionString>jdbc:belretix:driver:"
                + folder.getRoot() + "/" + name + ".db</connectionString>");
    }

    private String rule(String name, String type, String body) {
        return "<rule><name>" + name + "</name>" + (type == null ? "" : "<type>" + type + "</type>") + body + "</rule>";
    }

    private void write(String global, String servers, String rules) throws Exception {
        // Global settings come before servers and rules, all inside the OdxJDBCIR namespace.
        Files.write(config.toPath(), ("<?xml version=\"1.0\"?><config xmlns=\"OdxJDBCIR\">" + global + "<servers>" + servers
                + "</servers><rules>" + rules + "</rules></config>").getBytes());
    }

    private void write(String rules) throws Exception {
        write("", server("one") + server("two"), rules);
    }

    private Connection open(String option) throws SQLException {
        // option is appended straight to the config path, so when present it must start with a
        // semicolon.
        return DriverManager.getConnection("jdbc:belretix:router:" + config + option);
    }

    private static String ask(Statement s, String sql) throws SQLException {
        ResultSet rs = s.executeQuery(sql);
        assertTrue(rs.next());
        return rs.getString(1);
    }

    /**
     * Opens and closes a connection per call, so each answer reflects the config as read at that
     * moment.
     */
    private String whoami(String option) throws SQLException {
        Connection c = open(option);
        try {
            return ask(c.createStatement(), "select name from whoami");
        } finally {
            c.close();
        }
    }

    @Test
    public void opensWithTheUrlRuleElseTheDefaultElseTheFirstAndRereadsTheConfig() throws Exception {
        // Server names in rules match ignoring case (TWO), and so do rule names in the URL
        // (toone).
        String rules = rule("toOne", "DEFAULTSERVER", "<defaultServer>one</defaultServer>")
                + rule("toTwo", "DEFAULTSERVER", "<defaultServer>TWO</defaultServer>");
        write(rules + "<defaultRule>toTwo</defaultRule>");
        // With no URL rule the defaultRule toTwo applies; ;RULE= picks toOne.
        assertEquals("two", whoami(""));
        assertEquals("one", whoami(";RULE=toone"));
        // The config loses defaultRule but gets its old time stamp back, so the router keeps the
        // cached version and still answers two; a newer stamp makes it reread, and with no default
        // rule the first rule, toOne, applies.
        long stamp = config.lastModified();
        write(rules);
        assertTrue(config.setLastModified(stamp));
        assertEquals("two", whoami(""));
        assertTrue(config.setLastModified(stamp + 5000));
        assertEquals("one", whoami(""));
    }

    @Test
    public void ruleChecksRefuseABadRule() throws Exception {
        write(rule("ok", "DEFAULTSERVER", "<defaultServer>one</defaultServer>") + rule("untyped", null, "")
                + rule("java", "JAVA", "") + rule("regexp", "REGEXP", "<defaultServer>one</defaultServer>")
                + rule("plain", "DEFAULTSERVER", ""));
        // ;SERVER=one fails with 25544 and an unknown rule with 25545 naming it; a rule without
        // type gives 25553, a JAVA rule without class 25546, a REGEXP rule without conditions
        // 25548, a DEFAULTSERVER rule without server 25547.
        assertCode(25544, () -> open(";SERVER=one"));
        assertEquals("Unknown rule name: missing", assertCode(25545, () -> open(";RULE=missing")).getMessage());
        assertCode(25553, () -> open(";RULE=untyped"));
        assertCode(25546, () -> open(";RULE=java"));
        assertCode(25548, () -> open(";RULE=regexp"));
        assertCode(25547, () -> open(";RULE=plain"));
        // A bad rule fails only when chosen; the first rule still opens.
        assertEquals("one", whoami(""));
        config.delete();
        // With the config file gone, opening fails with error code 0.
        assertCode(0, () -> open(";RULE=other"));
    }

    @Test
    public void defaultServerRuleSendsEveryStatementToItsServer() throws Exception {
        write(rule("all", "DEFAULTSERVER", "<defaultServer>two</defaultServer>"));
        Connection c = open("");
        Statement s = c.createStatement();
        // A routed statement starts with the JDBC defaults: no row, size or time limits,
        // forward-only, read-only, cursors closed at commit.
        assertArrayEquals(new int[] {0, 0, 0, 0, ResultSet.FETCH_FORWARD, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                ResultSet.CLOSE_CURSORS_AT_COMMIT}, new int[] {s.getMaxRows(), s.getMaxFieldSize(), s.getQueryTimeout(),
                s.getFetchSize(), s.getFetchDirection(), s.getResultSetType(), s.getResultSetConcurrency(), s.getResultSetHoldability()});
        assertEquals(1, s.executeUpdate("insert into whoami values ('added')"));
        // Both the insert and the count ran on two, which now holds two rows.
        assertEquals("2", ask(s, "select count(*) from whoami"));
        assertTrue(s.execute("select count(*) from onlytwo"));
        c.close();
    }

    @Test
    public void regexpRuleSendsToTheFirstMatchElseTheDefault() throws Exception {
        // (?i) and word boundaries let the first condition match ONLYTWO in any case; the second
        // matches the bare text two anywhere, so a literal 'two' sends a query to one.
        write(rule("split", "REGEXP", "<defaultServer>one</defaultServer><conditions>"
                + "<condition><regexp>(?i)\\bonlytwo\\b</regexp><server>two</server></condition>"
                + "<condition><regexp>two</regexp><server>one</server></condition></conditions>"));
        Connection c = open("");
        Statement s = c.createStatement();
        // Conditions are tried in order: the first match wins although 'two' also matches the
        // second.
        assertEquals("0", ask(s, "select count(*) from ONLYTWO where 'two' = 'two'"));
        assertEquals("one", ask(s, "select name from whoami where 'two' = 'two'"));
        // No condition matches, so the default server one answers.
        assertEquals("one", ask(s, "select name from whoami"));
        c.close();
    }

    @Test
    public void javaRulePicksTheServerAndRewritesTheSql() throws Exception {
        write(rule("java", "JAVA", "<className>" + TwoRule.class.getName() + "</className>")
                + rule("missing", "JAVA", "<className>no.such.Rule</className>"));
        Connection c = open("");
        // @table is replaced before execution, so server two runs select name from whoami.
        assertEquals("two", ask(c.createStatement(), "select name from @table"));
        c.close();
        Connection m = open(";RULE=missing");
        // A rule class that cannot be loaded lets the connection open and fails only when a
        // statement runs, with 25554.
        assertCode(25554, () -> m.createStatement().executeQuery("select 1"));
    }

    @Test
    public void failedAndTimedOutStatementsAreRerouted() throws Exception {
        // onErrorRule and onTimeoutRule name the rule that reruns a statement that failed or ran
        // out of time.
        write(rule("primary", "DEFAULTSERVER", "<defaultServer>one</defaultServer><onErrorRule>backup</onErrorRule>")
                + rule("slow", "DEFAULTSERVER", "<defaultServer>one</defaultServer><onTimeoutRule>backup</onTimeoutRule>")
                + rule("backup", "DEFAULTSERVER", "<defaultServer>two</defaultServer>"));
        Connection c = open(";RULE=primary");
        // onlytwo is missing on one, so the error sends the query to two, which answers 0;
        // prepared inserts and queries are rerouted with their parameters.
        assertEquals("0", ask(c.createStatement(), "select count(*) from onlytwo"));
        PreparedStatement insert = c.prepareStatement("insert into onlytwo values (?)");
        insert.setInt(1, 7);
        assertEquals(1, insert.executeUpdate());
        PreparedStatement query = c.prepareStatement("select x from onlytwo where x = ?");
        query.setInt(1, 7);
        ResultSet rs = query.executeQuery();
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
        PreparedStatement any = c.prepareStatement("select x from onlytwo where x = ?");
        any.setInt(1, 7);
        assertTrue(any.execute());
        c.close();
        c = open(";RULE=slow");
        Statement s = c.createStatement();
        s.setQueryTimeout(1);
        // On one the count runs toward 100000000 and times out after one second; rerun on two it
        // stops at 10.
        assertEquals("10", ask(s, "with recursive r(i) as (select 1 union all select i + 1 from r, n where i < n.v) "
                + "select count(*) from r"));
        // slow has no onErrorRule, so a failing statement reports SQLite's code 1 instead of being
        // rerouted.
        assertCode(1, () -> s.executeQuery("select * from nowhere"));
        c.close();
    }

    @Test
    public void poolsTakeServerSettingsOverGlobalOnesAndConnectionsTakeTheProperties() throws Exception {
        // The global pool allows 5 active connections and fails when exhausted; server two
        // overrides maxActive with 1, while one keeps the global 5.
        write("<global><connectionPooling><maxActive>5</maxActive><whenExhaustedAction>FAIL</whenExhaustedAction>"
                + "</connectionPooling></global>", server("one") + server("two", "<jdbcDriver>belretix.jdbc.OdxJDBCDriver"
                + "</jdbcDriver><connectionString>jdbc:belretix:driver:" + folder.getRoot() + "/two.db</connectionString>"
                + "<connectionPooling><maxActive>1</maxActive></connectionPooling>"),
                rule("toTwo", "DEFAULTSERVER", "<defaultServer>two</defaultServer>")
                + rule("toOne", "DEFAULTSERVER", "<defaultServer>one</defaultServer>"));
        Connection c = open("");
        Statement first = c.createStatement();
        // The first statement holds two's only pooled connection, so a second statement finds the
        // pool exhausted.
        first.executeQuery("select * from whoami");
        try {
            c.createStatement().executeQuery("select * from whoami");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Pool exhausted"));
        }
        // On one, under the global limit, two statements run side by side.
        Connection o = open(";RULE=toOne");
        Statement a = o.createStatement();
        a.executeQuery("select * from whoami");
        o.createStatement().executeQuery("select * from whoami");

        Map<String, Class<?>> types = new HashMap<>();
        types.put("T", String.class);
        o.setTypeMap(types);
        o.setCatalog("one");
        // Settings made on the routing connection reach the server connection a statement uses, as
        // the type map read through the result set shows.
        assertEquals(types, a.executeQuery("select 1").getStatement().getConnection().getTypeMap());
        o.setHoldability(1);
        // Holdability 1 is refused when the next statement runs, with 25500; autocommit false,
        // read-only and serializable fail the same way with 25509, 25510 and 25511, the codes the
        // direct driver gives.
        assertCode(25500, () -> a.executeQuery("select 1"));
        Connection p = open(";RULE=toOne");
        p.setAutoCommit(false);
        assertCode(25509, () -> p.createStatement().executeQuery("select 1"));
        p.setAutoCommit(true);
        p.setReadOnly(true);
        assertCode(25510, () -> p.createStatement().executeQuery("select 1"));
        p.setReadOnly(false);
        p.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        assertCode(25511, () -> p.createStatement().executeQuery("select 1"));
        o.close();
        p.close();
        c.close();
    }

    @Test
    public void preparedStatementsAreRoutedWhenPreparedAndPassTheParameters() throws Exception {
        write(rule("split", "REGEXP", "<defaultServer>one</defaultServer><conditions>"
                + "<condition><regexp>onlytwo</regexp><server>two</server></condition></conditions>"));
        Connection c = open("");
        // Routing is decided from the SQL text at prepareStatement, so the insert goes to two and
        // the select, which lacks onlytwo, to one.
        PreparedStatement insert = c.prepareStatement("insert into onlytwo values (?)");
        insert.setInt(1, 42);
        assertEquals(1, insert.executeUpdate());
        PreparedStatement query = c.prepareStatement("select name from whoami where name <> ?");
        query.setString(1, "nobody");
        ResultSet rs = query.executeQuery();
        assertTrue(rs.next());
        assertEquals("one", rs.getString(1));
        // The row the prepared insert added is found on two.
        assertEquals("42", ask(c.createStatement(), "select x from onlytwo"));
        c.close();
    }

    @Test
    public void serverErrorsHaveTheirCodes() throws Exception {
        // Each server or rule is broken in one way, and the error appears only when a statement
        // runs: no driver class 25549, no connection string 25550, an unloadable driver class
        // 25552, an unknown server 25551.
        write("", server("nodriver", "<connectionString>jdbc:belretix:driver:x.db</connectionString>")
                + server("noconnection", "<jdbcDriver>belretix.jdbc.OdxJDBCDriver</jdbcDriver>")
                + server("baddriver", "<jdbcDriver>no.such.Driver</jdbcDriver><connectionString>x</connectionString>"),
                rule("nodriver", "DEFAULTSERVER", "<defaultServer>nodriver</defaultServer>")
                + rule("noconnection", "DEFAULTSERVER", "<defaultServer>noconnection</defaultServer>")
                + rule("baddriver", "DEFAULTSERVER", "<defaultServer>baddriver</defaultServer>")
                + rule("noserver", "DEFAULTSERVER", "<defaultServer>unknown</defaultServer>"));
        String[][] cases = {{"nodriver", "25549"}, {"noconnection", "25550"}, {"baddriver", "25552"}, {"noserver", "25551"}};
        for (String[] rule : cases) {
            Connection c = open(";RULE=" + rule[0]);
            assertCode(Integer.parseInt(rule[1]), () -> c.createStatement().execute("select 1"));
            c.close();
        }
    }
}
