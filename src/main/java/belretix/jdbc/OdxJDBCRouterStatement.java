package belretix.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belretix.client.OdxCLJException;
import belretix.client.OdxCLJTrace;
import belretix.xml.OdxJDBCIR.ConditionsType;
import belretix.xml.OdxJDBCIR.RuleTypeType;
import belretix.xml.OdxJDBCIR.RulesType;

/**

The <CODE>OdxJDBCRouterStatement</CODE> class implements the routing
logic for driver SQL statements.  SQL is analyzed and rewritten to
fit specified associations with databases.  Statements get passed to 
the underlying JDBC driver.

@see belretix.jdbc.OdxJDBCRouterConnection

**/

public class OdxJDBCRouterStatement implements Statement
{
  protected OdxJDBCRouterConnection m_connection;
  /**
   * This is the underlying driver connection for the server chosen by the current rule. It is
   * replaced on each routed execute and closed by processRule and close.
   */
  protected Connection              m_jdbcConnection;
  protected Statement               m_statement;
  /**
   * These name the error and timeout fallback rules of the last rule applied, and are null when
   * that rule has none.
   */
  protected String                  m_onErrorRule;
  protected String                  m_onTimeoutRule;

  /* initialization settings */
  private Integer                   m_resultSetType;
  protected Integer                 m_resultSetConcurrency;
  protected Integer                 m_holdability;

  /* execution settings */
  private Integer                   m_maxFieldSize;
  private Integer                   m_maxRows;
  private Boolean                   m_escape;
  private Integer                   m_queryTimeout;
  private Integer                   m_fetchDirection;
  private Integer                   m_fetchSize;

  /**
    This protected constructor allows only processes within this package to 
    create an instance of this object.  
  **/
  protected OdxJDBCRouterStatement ( OdxJDBCRouterConnection connection ) 
  {
    // No underlying connection or statement exists until the first execute routes the SQL.
    m_connection = connection;
  }

  /**
    This protected member function is used to remember
    the attributes set in createStatement() and
    prepareStatement()
  **/
  protected void initialize ( int resultSetType, int resultSetConcurrency )
  {
    m_resultSetType        = new Integer(resultSetType);
    m_resultSetConcurrency = new Integer(resultSetConcurrency);
  }

  /**
    This protected member function is used to remember
    the attributes set in createStatement() and
    prepareStatement()
  **/
  protected void initialize (int resultSetType, int resultSetConcurrency,
    int holdability)
  {
    initialize(resultSetType,resultSetConcurrency);
    m_holdability = new Integer(holdability);
  }

  /**
    This private member function creates a statement on the underlying 
    JDBC driver, using the parameters set during initialization.
  **/
  private void createStatement() throws SQLException
  {
    createStatement (null);
  }

  /**
    This protected member function creates a statement on the underlying 
    JDBC driver, using the parameters set during initialization.
  **/
  protected void createStatement(String sql) throws SQLException
  {
    // The two initialize methods set type and concurrency together, so both are null or both are
    // set. Holdability is set only by the three-argument form.
    if (m_resultSetType == null && m_resultSetConcurrency == null)
      if (sql == null)
        m_statement = m_jdbcConnection.createStatement();
      else
        m_statement = m_jdbcConnection.prepareStatement(sql);
    else
      if (m_holdability != null)
        if (sql == null)
          m_statement = m_jdbcConnection.createStatement(
            m_resultSetType.intValue(),
            m_resultSetConcurrency.intValue(),
            m_holdability.intValue());
        else
          m_statement = m_jdbcConnection.prepareStatement(sql,
            m_resultSetType.intValue(),
            m_resultSetConcurrency.intValue(),
            m_holdability.intValue());
      else
        if (sql == null)
          m_statement = m_jdbcConnection.createStatement(
            m_resultSetType.intValue(),
            m_resultSetConcurrency.intValue());
        else
          m_statement = m_jdbcConnection.prepareStatement(sql,
            m_resultSetType.intValue(),
            m_resultSetConcurrency.intValue());

    /* process the execution settings */
    if (m_maxFieldSize != null)
      m_statement.setMaxFieldSize(m_maxFieldSize);
    if (m_maxRows != null)
      m_statement.setMaxRows(m_maxRows);
    if (m_escape != null)
      m_statement.setEscapeProcessing(m_escape);
    if (m_queryTimeout != null)
      m_statement.setQueryTimeout(m_queryTimeout);
    if (m_fetchDirection != null)
      m_statement.setFetchDirection(m_fetchDirection);
    if (m_fetchSize != null)
      m_statement.setFetchSize(m_fetchSize);
  }

  protected void trace(String msg) 
  {
    // The message is tagged with this statement, while exceptions are traced without it.
    OdxCLJTrace.print (this, msg);
  }

  protected void trace (Exception e)
  {
    OdxCLJTrace.print (e);
  }

  /**
    This protected helper function will execute the rule configured
    by the system administrator.  It will determine the underlying
    server(s) to query, and rewrite the SQL statement if needed.
  **/
  protected String processRule (String sql) throws SQLException
  {
    return processRule(sql,null);
  }

  /**
    This protected helper function will execute the rule configured
    by the system administrator.  It will determine the underlying
    server(s) to query, and rewrite the SQL statement if needed.
  **/
  protected String processRule (String sql, String exceptionRule) throws SQLException
  {
    // Every call routes afresh, so the statement and connection from the previous routing are
    // closed before a connection is obtained for the newly chosen server.
    if (m_statement != null)
    {
      m_statement.close();
    }
    if (m_jdbcConnection != null)
    {
      m_jdbcConnection.close();
    }

    // Cleared before the rule lookup so that if anything below throws, no fallback rule from the
    // previous call is left for the execute methods to use.
    m_onTimeoutRule=null;
    m_onErrorRule=null;
    RulesType.Rule rule =  m_connection.getRule (exceptionRule);
    trace ("Processing rule "+rule.getName()+" for the following sql: "+sql);

    OdxJDBCRouterServer server = null;
    RuleTypeType type = rule.getType();
    // A JAVA rule loads the named class and creates a fresh instance through its no-argument
    // constructor on every call. The class must implement OdxJDBCRouterRule. Any failure inside
    // the second try, including a failed cast, is rethrown wrapped by OdxCLJException.error.
    if (type == RuleTypeType.JAVA)
    {
      String className = rule.getClassName();
      trace ("Executing method from the following class: "+className);
      Class jrClass = null;
      try
      {
        jrClass = java.lang.Class.forName (className);
      }
      catch (ClassNotFoundException e)
      {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_UNABLE_TO_LOAD_CLASS, className);
      }

      try
      {
        OdxJDBCRouterRule jr = (OdxJDBCRouterRule) jrClass.newInstance();
        jr.setSql (sql);
        jr.setServerList(m_connection.getServerList());
        server = jr.process();
        // The rewritten SQL is taken only when the rule returns a server. With a null server the
        // input SQL is kept, even if the rule changed its copy, and routing falls to the default
        // server below.
        if (server != null)
        {
          trace ("Method returns a server object: "+server.getName());
          String newSql = jr.getSql();
          trace ("Sql: "+newSql);
          if (!newSql.equals(sql))
          {
            trace ("Original sql: "+sql);
            sql = newSql;
          }
        }
        else
          trace ("Method returns a null server");
      }
      catch (java.lang.InstantiationException e)
      {
        throw OdxCLJException.error(e);
      }
      catch (Exception e)
      {
        throw OdxCLJException.error(e);
      }
    }
    else
    if (type == RuleTypeType.REGEXP)
    {
      ConditionsType.Condition c;
      Iterator<ConditionsType.Condition> iter = rule.getConditions().getCondition().iterator();
      // Conditions are tried in list order and the first match wins, so a broad pattern placed
      // early hides the conditions after it.
      while (iter.hasNext())
      {
        c = iter.next();
        String regexp = c.getRegexp();
        trace ("Regexp processed: "+regexp);
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(sql);
  
        // find() matches anywhere in the SQL, not the whole text, and is case-sensitive unless the
        // pattern says otherwise. For example, "ORDERS" matches "select * from ORDERS where id =
        // 1".
        if (m.find() )
        {
          server = m_connection.getServer(c.getServer());
          trace ("Matched, server used: "+server.getName());
          break;
        }
        else
          trace ("No match");
      }
    }

    // Reached when a JAVA rule returned no server or no REGEXP condition matched. If the rule
    // names no default server, server stays null and is passed to getConnection as it is.
    if (server == null)
    {
      String defaultServer = rule.getDefaultServer();
      if (defaultServer != null)
      {
        server = m_connection.getServer(defaultServer);
        if (server != null)
          trace ("Use default server: "+server.getName());
      }
    }

    m_jdbcConnection = m_connection.getConnection (server);
    // These are set only after routing has succeeded, and they are the fallbacks of the rule just
    // applied. The execute methods consult them when the first attempt fails.
    m_onErrorRule = rule.getOnErrorRule();
    m_onTimeoutRule = rule.getOnTimeoutRule();
    return sql;
  }

  protected boolean isTimeoutError(SQLException e)
  {
    String sqlState = e.getSQLState();
    boolean bTimeout=false;
    // HYT00 is the standard SQLSTATE for an expired timeout. An exception with no SQLSTATE is
    // treated as a plain error.
    if (sqlState!=null && sqlState.equals("HYT00"))
    {
      trace("Timeout occurred.");
      bTimeout=true;
    }
    return bTimeout;
  }

  /* ---------------------------------------------------- */
  /* JDBC STATEMENT INTERFACE                             */
  /* ---------------------------------------------------- */

  /**
    Executes the SQL query in this <code>Statement</code> object
    and returns the result set generated by the query.

    @param sql		an SQL statement to be sent to the database, 
			typically a static SQL <code>SELECT</code> statement
    @return		a <code>ResultSet</code> object that contains 
			the data produced by the query.
    @exception SQLException 	if a database access occurs.
  **/
  public ResultSet executeQuery (
    String sql)
    throws SQLException
  {
    // processRule must run first, because it sets the underlying connection that createStatement
    // uses.
    String ruleSql=processRule(sql);
    createStatement();

    java.sql.ResultSet rs = null;
    try 
    {
      rs = m_statement.executeQuery(ruleSql);
    } 
    catch (SQLException e) 
    {
      // The timeout rule takes precedence, and a timeout with no timeout rule falls through to the
      // error rule. The retry reroutes the original SQL, not the rewritten text, so the fallback
      // rule starts from scratch. It runs once, and a failure on the retry propagates to the
      // caller.
      if (m_onTimeoutRule!=null && isTimeoutError(e))
      {
        ruleSql=processRule(sql,m_onTimeoutRule);
      }
      else if (m_onErrorRule!=null)
      {
        trace(e);
        ruleSql=processRule(sql,m_onErrorRule);
      } 
      else
      {
        throw e;
      }
      createStatement();
      rs = m_statement.executeQuery (ruleSql);
    }
    return rs;

  }

  /**
    Executes the SQL statement in this <code>Statement</code> object,
    which must be an SQL Data Manipulation Language (DML) statement,
    such as <code>INSERT</code>, <code>UPDATE</code> or 
    <code>DELETE</code>; or an SQL statement that returns nothing, 
    such as a DDL statement.

    @param sql 	an SQL Data Manipulation Language (DML) statement, such as <code>INSERT</code>, <code>UPDATE</code> or 
	<code>DELETE</code>; or an SQL statement that returns nothing, 
	such as a DDL statement.
    @return	either the row count for <code>INSERT</code>, 
	<code>UPDATE</code> or <code>DELETE</code> statements, or 
	0 for SQL statements that return nothing
    @exception SQLException 	if a database access occurs.
  **/
  public int executeUpdate (
    String sql) 
    throws SQLException
  {
    // Routing and the single retry follow the same order as executeQuery.
    String ruleSql=processRule(sql);
    createStatement();

    int result=0;
    try 
    {
      result = m_statement.executeUpdate (ruleSql);
    } 
    catch (SQLException e) 
    {
      if (m_onTimeoutRule!=null && isTimeoutError(e))
      {
        ruleSql=processRule(sql,m_onTimeoutRule);
      }
      else if (m_onErrorRule!=null)
      {
        trace(e);
        ruleSql=processRule(sql,m_onErrorRule);
      }
      else
      {
        throw e;
      }
      createStatement();
      result = m_statement.executeUpdate (ruleSql);
    }
    return result;
  }

  /**
    Releases this <code>Statement</code> object's database and JDBC 
    resources immediately instead of waiting for this to happen when 
    it is automatically closed; it is a good idea to release 
    <code>ResultSet</code> objects as soon as possible.
  
    @exception SQLException	if a database access occurs.
  **/
  public void close () throws SQLException
  {
    // The fields are nulled after closing, so a second close does nothing. The statement is closed
    // before the connection it was created on.
    if (m_statement != null)
    {
      m_statement.close();
      m_statement = null;
    }
    if (m_jdbcConnection != null)
    {
      m_jdbcConnection.close();
      m_jdbcConnection = null;
    }
  }

  /**
    Returns the maximum length of data returned for any column value.

    @return	the maximum length of data returned for any column value.
		If 0 then no limit.
    @exception SQLException 	if a database access occurs.
  **/
  public int getMaxFieldSize() throws SQLException 
  {
    // Before the first execute there is no underlying statement, so the remembered value is
    // returned, or 0 (no limit) when none was set.
    return (m_statement != null) ? m_statement.getMaxFieldSize()
      : (m_maxFieldSize == null) ? 0 : m_maxFieldSize.intValue();
  }

  /**
    Sets the maximum length of data returned for any column value.

    @param max	the maximum length of data returned for any column value
    @exception SQLException 	if a database access occurs.
  **/
  public void setMaxFieldSize (int max) throws SQLException 
  {
    // The value is stored even when a statement exists, so it carries over to the new statement
    // the next execute creates.
    m_maxFieldSize = max;
    if (m_statement != null)
      m_statement.setMaxFieldSize(max);
  }

  /**
    Returns the maximum number of rows returned for any ResultSet.

    @return	The maximum number of rows returned for any ResultSet.
		If 0 then no limit.
    @exception SQLException 	if a database access occurs.
  **/
  public int getMaxRows() throws SQLException 
  {
    return (m_statement != null) ? m_statement.getMaxRows()
      : (m_maxRows == null) ? 0 : m_maxRows.intValue();
  }

  /**
    Sets the maximum number of rows returned as a result of a query.
 
    @param max	The maximum number of rows returned for any ResultSet.
		If 0 then no limit.
    @exception SQLException 	if a database access occurs.
  **/
  public void setMaxRows (int max) throws SQLException 
  {
    m_maxRows = max;
    if (m_statement != null)
      m_statement.setMaxRows(max);
  }

  /**
    Sets escape processing.  The setting is remembered and passed
    to the underlying statement.

    @param 	enable	enable escape processing
    @exception SQLException 	if a database access occurs.
  **/
  public void setEscapeProcessing (boolean enable) throws SQLException 
  {
    m_escape = new Boolean (enable);
    if (m_statement != null)
      m_statement.setEscapeProcessing(enable);
  }

  /**
    Returns the number of seconds a driver will wait for 
    a Statement to execute.  If the limit is exceeded, a 
    SQLException is thrown.

    @return the timeout value in seconds
    @exception SQLException if a database occurs.
  **/
  public int getQueryTimeout() throws SQLException
  {
    return (m_statement != null) ? m_statement.getQueryTimeout()
      : (m_queryTimeout == null) ? 0 : m_queryTimeout.intValue();
  }

  /**
    Sets the number of seconds a driver will wait for 
    a Statement to execute.  If the limit is exceeded, a 
    SQLException is thrown.

    @param seconds query timeout values in seconds
    @exception SQLException if a database occurs.
  **/
  public void setQueryTimeout(int seconds) throws SQLException
  {
    m_queryTimeout = new Integer(seconds);
    if (m_statement != null)
      m_statement.setQueryTimeout(seconds);
  }

  /**
    Cancels this <code>Statement</code> object if both the DBMS and      
    driver support aborting an SQL statement.
    This method can be used by one thread to cancel a statement that
    are being executed by another thread.

    @exception SQLException 	if a database access occurs.
  **/
  public void cancel() throws SQLException
  {
    // With no statement yet there is nothing to cancel, so the call does nothing.
    if (m_statement != null)
      m_statement.cancel();
  }

  /**
    Returns the first warning reported by calls on this  
    <code>Statement</code> object.
    Subsequent <code>SQLWarnings</code> will be chained to this    
    <codeSQLWarning>.
  
    <p>The warning chain is automatically cleared each time        
    a statement is (re)executed.
  
    <p><B>Note:</B>  If you are processing a <code>ResultSet</code>      
    then any warnings associated with <code>ResultSet</code> reads
    will be chained on the <code>ResultSet</code> object.

    @return     the first <code>SQLWarning</code> or null
    @exception SQLException 	if a database access occurs.
  **/
  public SQLWarning getWarnings() throws SQLException
  {
    return (m_statement != null) ? m_statement.getWarnings() : null;
  } 
           
  /**
    Clears all the warnings reported on this <code>Statement</code>
    object. This method should be called after each explicit, implicit,
    or batch statement is executed, otherwise <code>SQLWarnings</code>
    can accumulate, possibly causing a memory overflow.
 
    @exception SQLException     if a database access occurs.
  **/
  public void clearWarnings () throws SQLException 
  {
    if (m_statement != null)
      m_statement.clearWarnings();
  }

  /**
    The <CODE>setCursorName</CODE> 
 
    method is not supported.
 
    @param      name    the new name for the SQL cursor
    @exception SQLException if a database access occurs
  **/
  public void setCursorName (
    String name) 
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /******************************************
   * Execute Methods
   ******************************************/

  /**
    Executes an SQL statement, which may return multiple results.

    @param sql		SQL statement
    @return		<code>true</code> if the first result is 
			a <code>ResultSet</code> object; <code>false</code> 
			if it is an update count or there are no results
    @exception SQLException if a database access occurs
  **/
  public boolean execute (
    String sql) 
    throws SQLException
  {
    // Routing and the single retry follow the same order as executeQuery.
    String ruleSql=processRule(sql);
    createStatement();

    boolean result=false;
    try
    {
      result = m_statement.execute(ruleSql);
    } 
    catch (SQLException e) 
    {
      if (m_onTimeoutRule!=null && isTimeoutError(e))
      {
        ruleSql=processRule(sql,m_onTimeoutRule);
      }
      else if (m_onErrorRule!=null)
      {
        trace(e);
        ruleSql=processRule(sql,m_onErrorRule);
      }
      else
      {
        throw e;
      }
      createStatement();
      result = m_statement.execute (ruleSql);
    }
    return result;
  }

  /**
    Returns the current result of the underlying statement as a
    <CODE>ResultSet</CODE>.

    @return	the current <CODE>ResultSet</CODE>, or null if there
		is no statement or no result set.
    @see belretix.jdbc.OdxJDBCRouterStatement#execute

    @exception SQLException	if a database access occurs.
  **/
  public ResultSet getResultSet()
    throws SQLException
  {
    return (m_statement != null) ? m_statement.getResultSet() : null;
  }

  /**
    Returns the current result as an update count; if the result 
    is a <code>ResultSet</code> object or there are no more results, 
    -1 is returned. This method should be called only once per result.   

    @return	either the update count (-1 if the current result is a 
		<code>ResultSet</code> object or there are no more results, 
		or 0 if there are no more results)
    @exception SQLException	if a database access occurs.
  **/
  public int getUpdateCount () throws SQLException 
  {
    // With no statement, -1 is returned, which is the JDBC value for "no more results".
    return (m_statement != null) ? m_statement.getUpdateCount() : -1;
  }

  /**
    Moves to a <code>Statement</code> object's next result.  It returns
    <code>true</code> if this result is a <code>ResultSet</code>
    object.
 
    <P> There are no more results when 
	(!getMoreResults() && (getUpdateCount() == -1)
 
    @return <code>true</code> if the next result is a 
		<code>ResultSet</code> object; <code>false</code> 
		if it is an update count or there are no more results
    @see belretix.jdbc.OdxJDBCRouterStatement#execute
    @see belretix.jdbc.OdxJDBCRouterStatement#getResultSet
    @see belretix.jdbc.OdxJDBCRouterStatement#getUpdateCount

    @exception SQLException if a database access occurs.
  **/
  public boolean getMoreResults () throws SQLException 
  {
    // With no statement there are no results, so false together with an update count of -1 ends a
    // result loop.
    return (m_statement != null) ? m_statement.getMoreResults() : false;
  }
 
  /**
    Set the fetch direction used by the query.
    The fetch direction must be
		ResultSet.FETCH_FORWARD,
		ResultSet.FETCH_REVERSE or
		ResultSet.FETCH_UNKNOWN

    @param	direction 	Fetch Direction
    @exception SQLException if a database access error occurs 
  **/
  public void setFetchDirection (
    int direction) 
    throws SQLException
  {
    m_fetchDirection = new Integer(direction);
    if (m_statement != null)
      m_statement.setFetchDirection(direction);
  }

  /**
    Returns the existing fetch direction for ResultSet objects
    created using the this Statement object.

    @return	fetch direction, one of the following:
		ResultSet.FETCH_FORWARD,
		ResultSet.FETCH_REVERSE or
		ResultSet.FETCH_UNKNOWN
    @exception SQLException if a database access error occurs 
  **/
  public int getFetchDirection()
    throws SQLException
  {
    // Before execution, an unset direction is reported as FETCH_FORWARD, the JDBC default.
    return (m_statement != null) ? m_statement.getFetchDirection()
      : (m_fetchDirection == null) ? ResultSet.FETCH_FORWARD : m_fetchDirection.intValue();
  }

  /**
    Gives the JDBC driver a hint as to the number of rows 
    that should be fetched from the database when more rows  
    are needed. 
 
    <P> Note: This method is only a hint to the JDBC driver, 
    which may, or may not, choose to ignore the hint.

    @exception SQLException if a database access error occurs 
  **/
  public void setFetchSize (
    int rows) 
    throws SQLException
  {
    m_fetchSize = new Integer(rows);
    if (m_statement != null)
      m_statement.setFetchSize(rows);
  }

  /**
    Returns the number of rows the JDBC driver will try to fetch from the 
    database when more rows are needed. 

    @return	the current fetch size for the ResultSet objects produced  
		by this ResultSet object
    @exception SQLException if a database access error occurs 
  **/
  public int getFetchSize()
    throws SQLException
  {
    return (m_statement != null) ? m_statement.getFetchSize()
      : (m_fetchSize == null) ? 0 : m_fetchSize.intValue();
  }

  /**
    Returns the result set concurrency. 
 
    @return	ResultSet.CONCUR_READ_ONLY or 
		ResultSet.CONCUR_UPDATABLE
    @exception SQLException if a database access error occurs 
  **/
  public int getResultSetConcurrency () throws SQLException 
  {
    // An unset concurrency is reported as CONCUR_READ_ONLY, the JDBC default, which matches a
    // statement created without initialize.
    return (m_statement != null) ? m_statement.getResultSetConcurrency()
      : (m_resultSetConcurrency == null) ? ResultSet.CONCUR_READ_ONLY : m_resultSetConcurrency.intValue();
  }

  /**
    Returns the result set type of the underlying statement, or the
    type set during initialization if no statement exists yet.
 
    @exception SQLException if a database access error occurs 
  **/
  public int getResultSetType () throws SQLException 
  {
    // An unset type is reported as TYPE_FORWARD_ONLY, the JDBC default, which matches a statement
    // created without initialize.
    return (m_statement != null) ? m_statement.getResultSetType()
      : (m_resultSetType == null) ? ResultSet.TYPE_FORWARD_ONLY : m_resultSetType.intValue();
  }

  /**
    Unsupported method.
  **/
  public void addBatch (
    String sql)
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unsupported method.
  **/
  public void clearBatch ()
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unsupported method.
  **/
  public int[] executeBatch ()
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Retrieves the <code>Connection</code> object
    that produced this <code>Statement</code> object.

    @return the connection that produced this statement
    @exception SQLException if a database access error occurs.
  **/
  public Connection getConnection() throws SQLException
  {
    // Returns the routing connection that created this statement, not the underlying driver
    // connection the SQL runs on.
    return m_connection;
  }

  /**
    Moves to the underlying statement's next result, handling
    the current result as given by <code>current</code>.

    @return <code>true</code> if the next result is a
		<code>ResultSet</code> object; otherwise <code>false</code>
    @exception SQLException if a database access error occurs.
  **/
  public boolean getMoreResults (
    int current) throws SQLException
  {
    return (m_statement != null) ? m_statement.getMoreResults(current) : false;
  }

  /**
    Unimplemented.
  **/
  public ResultSet getGeneratedKeys ()
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public int executeUpdate (
    String sql,	int autoGeneratedKeys)
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public int executeUpdate (
    String sql, int [] columnIndexes) 
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public int executeUpdate (
    String sql, String [] columnNames) 
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public boolean execute (
    String sql,	int autoGeneratedKeys)
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public boolean execute (
    String sql, int [] columnIndexes)
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public boolean execute (
    String sql, String [] columnNames) 
    throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Returns the result set holdability.
 
    @return 	one of:
		ResultSet.HOLD_CURSORS_OVER_COMMIT or
		ResultSet.CLOSE_CURSORS_AT_COMMIT
    @exception SQLException if a database access error occurs 
  **/
  public int getResultSetHoldability() throws SQLException
  {
    // Without a statement or an explicit holdability, the routing connection's holdability is
    // reported.
    return (m_statement != null) ? m_statement.getResultSetHoldability()
      : (m_holdability == null) ? m_connection.getHoldability() : m_holdability.intValue();
  }

  /**
    Unimplemented.
  **/
  public boolean isClosed () throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public void setPoolable (boolean poolable) throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public boolean isPoolable () throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public void closeOnCompletion () throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public boolean isCloseOnCompletion () throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public <T> T unwrap (Class<T> iface) throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }

  /**
    Unimplemented.
  **/
  public boolean isWrapperFor (Class<?> iface) throws SQLException
  {
    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
  }
}
