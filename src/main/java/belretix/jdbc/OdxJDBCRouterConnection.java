package belretix.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import belretix.client.OdxCLJException;
import belretix.client.OdxCLJTrace;
import belretix.xml.OdxJDBCIR.RuleTypeType;
import belretix.xml.OdxJDBCIR.RulesType;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Routing connection. It keeps settings and statements itself and obtains real connections from
 * shared per-URL pools through getConnection.
 */
public final class OdxJDBCRouterConnection implements Connection
{
    /**
     * Matched against uppercased text, so this constant must stay uppercase. The leading semicolon
     * is part of the match.
     */
    private static String RULE_NAME_OPTION = ";RULE=";

    private OdxJDBCRouterConfig m_config; //Cached configuration
    private RulesType.Rule m_rule; //Rule for this connection

    /**
     * Shared by all router connections and keyed by the translated connection string. Entries are
     * added and never removed.
     */
    private static HashMap<String, GenericObjectPool> m_connectionPoolList = null;
    private ArrayList<Statement> m_statements; //Array of associated statements

    //Connection properties, applied to each routed connection
    private String m_catalog = null;
    /**
     * These stay null until a setter runs, and only non-null values are pushed to routed
     * connections.
     */
    private Map<String, Class<?>> m_typeMap;
    private Integer m_holdability;
    private Boolean m_autoCommit;
    private Boolean m_readOnly;
    private Integer m_level;

    //Primary constructor
    protected OdxJDBCRouterConnection()
    {
        trace(null);

        //Create the ArrayList that contains statements
        m_statements = new ArrayList<Statement>();
    }

    //For tracer only
    private void trace(String msg)
    {
        //Trace msg
        OdxCLJTrace.print(this, msg);
    }

    //Open the file
    //filename syntax: [<drive>:\][<path>\]<filename>[<rule-option>]
    //drive:           The drive where the XML file is saved (i.e., D) - optional
    //path:            The path of the XML file within the drive - optional
    //filename:        The filename of the XML file
    //rule-option:     ;RULE=[value] - values: any rule name from the given XML file
    // Optionally, if the rule is passed in connection, then it overrides the rule from the XML file
    protected void open(String filename, Properties info) throws SQLException
    {
        String ruleName;
        int semicolonPosition;
        String rule;

        //Initialize rule
        ruleName = null;

        //Get rule-option, if the fileName contains one
        semicolonPosition = filename.indexOf(';');
        // Everything after the first semicolon must be the rule option. For example,
        // "D:\cfg\route.xml;rule=Main" yields filename "D:\cfg\route.xml" and rule "Main". The
        // prefix check ignores case, but the rule name keeps its own case.
        if(semicolonPosition >= 0)
        {
            rule = filename.substring(semicolonPosition);

            //See if this is the rule option
            if(!rule.toUpperCase().startsWith(RULE_NAME_OPTION))
                throw OdxCLJException.error(OdxCLJException.DL_MSG_INVALID_CONNECTION_OPTION);

            //Get the rule name and adjust the filename
            ruleName = rule.substring(RULE_NAME_OPTION.length());

            // The option is stripped before the config lookup, so the config cache is keyed by the
            // bare path.
            filename = filename.substring(0, semicolonPosition);
        }

        //Trace
        trace("Opening: " + filename);
        if(ruleName != null) trace("Rule passed in the connection string: " + ruleName);

        //Get the config
        m_config = OdxJDBCRouterConfig.getConfig(filename);

        //Get the rule out of the file
        setRule(ruleName);
    }

    //Initialize the router rule
    private void setRule(String ruleName) throws SQLException
    {
        String rule;

        //Get the rules
        trace("Setting the rule");
        RulesType rules = m_config.getRules();

        //A rule passed in the connection string overrides the default rule
        rule = ruleName == null ? rules.getDefaultRule() : ruleName;
        // Precedence is the rule from the connection string, then defaultRule from the XML, then
        // the first rule listed. The config must hold at least one rule for this fallback.
        if(rule == null)
        {
            //Use the first rule in the XML
            m_rule = rules.getRule().get(0);
            trace("Using the first rule in the config file: " + m_rule.getName());

            //Make sure the rule is properly set up
            checkRule(m_rule);
        }
        else
        {
            if(ruleName == null)
                trace("Using default rule: " + rule);
            else
                trace("Using the following rule: " + rule);

            //Search for this rule specifically
            m_rule= getRule(rule);
        }
    }

    //Check rule properties
    private void checkRule(RulesType.Rule r) throws SQLException
    {
        RuleTypeType type;
        String className;
        String serverName;

        //Make sure the rule is valid
        type = r.getType();
        // A rule must declare a type. Types other than the three checked here pass without further
        // checks.
        if(type == null)
            throw OdxCLJException.error(OdxCLJException.DL_MSG_UNKNOWN_RULE_TYPE);
        else if(type == RuleTypeType.JAVA)
        {
            //Make sure the class name defined
            className = r.getClassName();
            if(className == null)
                throw OdxCLJException.error(OdxCLJException.DL_MSG_MISSING_CLASSNAME);
            else
                trace("Rule type: JAVA, className: " + className);
        }
        else if(type == RuleTypeType.REGEXP)
        {
            //Make sure that conditions are present
            if(r.getConditions() == null)
                throw OdxCLJException.error(OdxCLJException.DL_MSG_MISSING_CONDITIONS);
            else
                trace("Rule type: REGEXP");
        }
        else if(type == RuleTypeType.DEFAULTSERVER)
        {
            //Check default server
            serverName = r.getDefaultServer();
            if(serverName == null)
                throw OdxCLJException.error(OdxCLJException.DL_MSG_MISSING_DFLT_SERVER);
            else
                trace("Rule type: DEFAULTSERVER, serverName: " + serverName);
        }
    }

    //Get the specific rule by name
    protected RulesType.Rule getRule(String ruleName) throws SQLException
    {
        RulesType.Rule r;

        // Null means this connection's current rule.
        if(ruleName == null) return(m_rule);

        //Loop through the rules searching for the one defined
        r = null;
        for(RulesType.Rule rule: m_config.getRules().getRule())
        {
            // Names match ignoring case, and the first match in file order wins.
            if(ruleName.equalsIgnoreCase(rule.getName()))
            {
                r = rule;
                break;
            }
        }

        //If not found, throw an exception
        if(r == null)
            throw OdxCLJException.error(OdxCLJException.DL_MSG_UNKNOWN_RULE_NAME, ruleName);
        else
            //Check to make sure that the rule has defined properly
            checkRule(r);

        //Return the rule
        return r;
    }

    //Get the server list from the config file
    protected HashMap<String, OdxJDBCRouterServer> getServerList()
    {
        return(m_config.getServerList());
    }

    //Get details about a specific server
    protected OdxJDBCRouterServer getServer(String serverName)
    {
        return(m_config.getServer(serverName));
    }

    //Create a connection
    //server - Server details
    protected Connection getConnection(OdxJDBCRouterServer server) throws SQLException
    {
        String jdbcDriver;
        String connectionString;
        Connection conn;

        //See if server defined
        if(server == null)
            throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_SERVER_TO_CONNECT);

        //Get JDBC Driver Name
        jdbcDriver = server.getJdbcDriver();
        if(jdbcDriver == null)
            throw OdxCLJException.error(OdxCLJException.DL_MSG_NULL_JDBC_DRIVER);
        else
        {
            //Load the driver
            trace("Loading driver: " + jdbcDriver);

            try
            {
                // Loading the class lets the driver register itself with DriverManager before the
                // pool's DriverManagerConnectionFactory opens connections.
                Class.forName(jdbcDriver);
            }
            catch (ClassNotFoundException cnfe)
            {
                throw OdxCLJException.error(OdxCLJException.DL_MSG_UNABLE_TO_LOAD_DRIVER, jdbcDriver);
            }
        }

        //Connect to the server
        connectionString = server.getConnectionString();
        if(connectionString == null)
            throw OdxCLJException.error(OdxCLJException.DL_MSG_NULL_CONN_STRING);

        //The connection string may hold credentials, so only the server is traced
        trace("Connecting to server: " + server.getName());
        // Driver and connection-string checks come first, so a bad server entry fails before a
        // pool is created for it.
        conn = getConnectionFromPool(OdxJDBCDriver.translatePath(connectionString), server);

        //Some necessary initializations; a connection that refuses one goes back to the pool
        try
        {
            // A pooled connection may carry settings from an earlier borrower. Only values set on
            // this router connection are applied; unset ones are left as the pooled connection has
            // them.
            if(m_typeMap != null) conn.setTypeMap(m_typeMap);
            if(m_autoCommit != null) conn.setAutoCommit(m_autoCommit);
            if(m_readOnly != null) conn.setReadOnly(m_readOnly);
            if(m_catalog != null) conn.setCatalog(m_catalog);
            if(m_level != null) conn.setTransactionIsolation(m_level);
            if(m_holdability != null) conn.setHoldability(m_holdability);
        }
        catch (SQLException e)
        {
            // Closing a pooled connection returns it to the pool rather than ending the session.
            conn.close();
            throw e;
        }

        return conn;
    }

    // Get a connection from the pool, using the URL provided
    // or create a new connection pool and return a connection
    // if a pool does not exist for the given URL
    private static synchronized Connection getConnectionFromPool(String connectURI, OdxJDBCRouterServer server)
            throws SQLException
    {
        // The method is static synchronized, so pool lookup and creation are serialized across all
        // router connections and threads.
        GenericObjectPool connectionPool;
        PoolingDataSource dataSource;

        // Initialize object
        connectionPool = null;

        // See if the connection pool list exists
        if(m_connectionPoolList == null)
        {
            // Instantiate the list of connection pools
            m_connectionPoolList = new HashMap<String, GenericObjectPool>();
        }
        else
        {
            // Use the URI as the key to find the connection pool
            connectionPool = m_connectionPoolList.get(connectURI);
        }

        // See if a connection pool was found
        if(connectionPool == null)
        {
            // Create a new connection pool
            OdxCLJTrace.print("New connection pool created");
            // Created without a factory. The PoolableConnectionFactory built below attaches itself
            // to this pool, which is why its result is not kept. It gets no validation query, and
            // its connections default to read-write with auto-commit on. The connection factory
            // gets null properties, so any credentials must be in the URL itself.
            connectionPool = new GenericObjectPool(null);

            // Add the connection pool to the pool list
            m_connectionPoolList.put(connectURI, connectionPool);

            // Create a JDBC connection factory
            ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(connectURI, null);

            // Use the connection factory to create a PoolableConnection factory
            new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, true);
        }

        // Refresh connection pooling setting in case they've changed
        connectionPool.setMaxActive(server.getMaxActive());
        // These calls, together with setMaxActive just above, run on every call, so changed config
        // values reach an existing pool. Two servers with the same connection string share one
        // pool, and the last caller's limits win.
        connectionPool.setWhenExhaustedAction(server.getWhenExhaustedAction());
        connectionPool.setMaxWait(server.getMaxWait());
        connectionPool.setMaxIdle(server.getMaxIdle());

        // Create a PoolingDataSource
        dataSource = new PoolingDataSource(connectionPool);

        // Return a connection
        return dataSource.getConnection();
    }

    //Add to the list of associated statements
    private void addStatement(Statement s)
    {
        //Synchronize statements array
        synchronized (m_statements)
        {
            //Add it to the array
            m_statements.add(s);
        }
    }

    public Statement createStatement() throws SQLException
    {
        //Create a statement object
        OdxJDBCRouterStatement stmt = new OdxJDBCRouterStatement(this);

        //Add this statement
        addStatement(stmt);

        //Return the statement
        return stmt;
    }

    /**
     * Registered before initialize, so a statement whose initialize throws is still closed by
     * close().
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        //Create the prepared statement
        OdxJDBCRouterPreparedStatement pstat = new OdxJDBCRouterPreparedStatement(this);

        //Add this statement
        addStatement(pstat);

        //Initialize the statement
        pstat.initialize(sql);

        //Return the statement
        return pstat;
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_STORED_PROCEDURE);
    }

    /**
     * SQL is forwarded unchanged.
     */
    public String nativeSQL(String sql) throws SQLException
    {
        //Nothing to do
        return sql;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // This setter, like the other property setters, only stores the value. It applies to
        // routed connections obtained afterwards, not to ones already handed out.
        m_autoCommit = autoCommit;
    }

    /**
     * The reported default of true is not pushed to routed connections; only an explicit
     * setAutoCommit is.
     */
    public boolean getAutoCommit() throws SQLException
    {
        //Auto-commit is on unless it was set
        return m_autoCommit == null ? true : m_autoCommit;
    }

    public void commit() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void rollback() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    /**
     * Closes every tracked statement but no routed connection. If a statement's close throws, the
     * remaining statements stay open, the list is kept, and the connection still reports open.
     */
    public void close() throws SQLException
    {
        //Synchronize list of statements
        synchronized (m_statements)
        {
            //Loop through the list of associated statements
            for(Statement s: m_statements)
            {
                //Close the statement
                s.close();
            }

            //Remove all references
            m_statements.clear();
        }

        //Close the connection
        m_config = null;
        // isClosed tests these two fields; open sets both of them again.
        m_rule = null;
    }

    public boolean isClosed() throws SQLException
    {
        //If the config or rule is null, then we are closed
        if(m_config == null || m_rule == null)
            return(true);
        else
            //Not closed
            return(false);
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        //No meta data for RouterConnection
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        m_readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException
    {
        //Not read-only unless it was set
        return m_readOnly == null ? false : m_readOnly;
    }

    public void setCatalog(String catalog) throws SQLException
    {
        m_catalog = catalog;
    }

    public String getCatalog() throws SQLException
    {
        return m_catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        m_level = level;
    }

    public int getTransactionIsolation() throws SQLException
    {
        // Reports TRANSACTION_NONE when unset. That default is never pushed to routed connections,
        // which keep their own isolation.
        return m_level == null ? Connection.TRANSACTION_NONE : m_level.intValue();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        //No SQLWarnings
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void clearWarnings() throws SQLException
    {
        //No SQLWarnings
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    /**
     * Initialized before registration, so a statement whose initialize throws is not tracked.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // Create a statement object
        OdxJDBCRouterStatement stmt = new OdxJDBCRouterStatement(this);

        // Initialize the statement with the given resultSet attributes
        stmt.initialize(resultSetType, resultSetConcurrency);

        // Add this statement
        addStatement(stmt);

        // Return the statement
        return stmt;
    }

    /**
     * Registered before initialize, as in the single-argument form.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        // Create the prepared statement
        OdxJDBCRouterPreparedStatement pstat = new OdxJDBCRouterPreparedStatement(this);

        // Add this statement
        addStatement(pstat);

        // Initialize the prepared statement
        pstat.initialize(sql, resultSetType, resultSetConcurrency);

        // Return the statement
        return pstat;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_STORED_PROCEDURE);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        // Returns the map exactly as given to setTypeMap, or null if it was never set.
        return m_typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        m_typeMap = map;
    }

    public void setHoldability(int holdability) throws SQLException
    {
        m_holdability = holdability;
    }

    public int getHoldability() throws SQLException
    {
        // Reports CLOSE_CURSORS_AT_COMMIT when unset. As with the other defaults, it is not
        // applied to routed connections.
        return m_holdability == null ?
                ResultSet.CLOSE_CURSORS_AT_COMMIT : m_holdability.intValue();
    }

    public Savepoint setSavepoint() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Savepoint setSavepoint(String name) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void rollback(Savepoint savepoint) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    /**
     * Initialized before registration, as in the two-argument form.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException
    {
        // Create a statement object
        OdxJDBCRouterStatement stmt = new OdxJDBCRouterStatement(this);

        // Initialize the statement with the given resultSet attributes
        stmt.initialize(resultSetType, resultSetConcurrency, resultSetHoldability);

        // Add this statement
        addStatement(stmt);

        // Return the statement
        return stmt;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException
    {
        // Create the prepared statement
        OdxJDBCRouterPreparedStatement pstat = new OdxJDBCRouterPreparedStatement(this);

        // Add this statement
        addStatement(pstat);

        // Initialize the prepared statement
        pstat.initialize(sql, resultSetType, resultSetConcurrency, resultSetHoldability);

        // Return the statement
        return pstat;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_STORED_PROCEDURE);
    }

    public PreparedStatement prepareStatement(String sql, int autoGenKeys) throws SQLException
    {
        // Not implemented
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        // Not implemented
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        // Not implemented
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Clob createClob() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Blob createBlob() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public NClob createNClob() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public SQLXML createSQLXML() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public boolean isValid(int timeout) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        // Thrown without any failed-property details.
        throw new SQLClientInfoException();
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        throw new SQLClientInfoException();
    }

    public String getClientInfo(String name) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Properties getClientInfo() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void setSchema(String schema) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public String getSchema() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void abort(Executor executor) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public int getNetworkTimeout() throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }
}
