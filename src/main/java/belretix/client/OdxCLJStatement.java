package belretix.client;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
* <b>Description:</b><br>
* 	Encapsulates a statement which is executed and produces an instance of a class that implements
*	the ResultSet interface (for SELECT statements)  or returns an update count (for other statements).
*
* <p><b>Exceptions:</b><br>
* 	SQLException - OdxCLJException
*/

public final class OdxCLJStatement
{
///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PRIVATE DATA
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  private OdxCLJConnection      m_owner;                                // The owning connection
  /**
   * Null except between lockConnection and unlockConnection; m_status is set and cleared together
   * with it.
   */
  private OdxCLJConnection      m_connection;                           // The locked connection object
  private OdxCLJDataResultSet   m_resultSet;                            // The result set
  private OdxCLJStatus          m_status;                               // The status object
  private int                   m_updateCount;                          // Update count
  /**
   * Always three slots: qualifying, parent and pre-intersect counts, in that order. Zeroed by
   * clearCounts before each execution.
   */
  private int[]                 m_qualifyCounts;                        // Status output parameters
  private int                   m_cpuTime;                              // CPU time
  private int                   m_elapsedTime;                          // Elapsed time
  private int                   m_queryTimeout;                         // Time for query timeout
  private int                   m_maxRows;                              // Maximum number of rows
  private int                   m_maxFieldSize;                         // Maximum field size
  private int                   m_fetchSize;                            // Suggested fetch size
  private int                   m_resultSetType;                        // Result set type
  private int                   m_resultSetConcurrency;                 // Result set concurrency
  private int                   m_fetchDirection;                       // Fetch direction
  /**
   * When true, the statement uses the owner directly and unlockConnection hands nothing back.
   */
  private boolean               m_noThread;                             // Use the owning connection without locking
  private boolean               m_open;                                 // Statement open flag

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Constructor
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  protected OdxCLJStatement(OdxCLJConnection owner)
  {
    // A null message makes OdxCLJTrace print only the caller name.
    trace(null);
    m_owner = owner;
    m_resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    m_resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    m_fetchDirection = ResultSet.FETCH_FORWARD;
    // Sized to match indexes 0..2 read by getQualifyingCount, getParentCount and
    // getPreIntersectCount.
    m_qualifyCounts = new int[3];
    m_open = true;
    m_noThread = false;
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PRIVATE METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  private void checkStatement()
    throws SQLException
  {
    // After clear() has run, every method that calls this throws. The setting and count getters do
    // not call it and keep working.
    if (!m_open)
    {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_STATEMENT_IS_CLOSED);
    }
  }

  /**
   * Only one result set exists per statement, so the previous one is closed before it is replaced.
   */
  private void clearResultSet()
    throws SQLException
  {
    trace("clearResultSet");
    if (m_resultSet != null)
    {
      m_resultSet.close();
      m_resultSet = null;
    }
  }

  private void clearCounts()
  {
    m_qualifyCounts[0] = 0;
    m_qualifyCounts[1] = 0;
    m_qualifyCounts[2] = 0;
    m_cpuTime = 0;
    m_elapsedTime = 0;
  }

  /**
   * Locks only once. Later executions reuse the connection held since the first call until
   * unlockConnection runs, and m_status follows that connection's status object.
   */
  private void lockConnection()
    throws SQLException
  {
    trace("lockConnection");
    if (m_connection == null)
    {
      if (m_noThread)
      {
        m_connection = m_owner;
      }
      else
      {
        m_connection = m_owner.lockConnection();
      }
      m_status = m_connection.getStatus();
    }
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PROTECTED METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  protected void unlockConnection()
    throws SQLException
  {
    trace("unlockConnection");
    // Does nothing when no connection is held, so an unlock after an earlier one has no effect.
    if (m_connection != null)
    {
      if (!m_noThread)
      {
        // Only a connection taken through m_owner.lockConnection is returned. In no-thread mode
        // the owner was used directly and nothing was taken.
        m_owner.unlockConnection(m_connection);
      }
      m_status = null;
      m_connection = null;
    }
  }

  /**
   * Marks the statement closed but keeps any locked connection; close() follows this with
   * unlockConnection.
   */
  protected void clear()
    throws SQLException
  {
    trace("clear");
    clearResultSet();
    m_open = false;
  }

  protected void setResultSetType(int type)
  {
    // Scroll-sensitive is stored as scroll-insensitive, so getResultSetType reports the downgraded
    // type.
    if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
    {
      type = ResultSet.TYPE_SCROLL_INSENSITIVE;
    }
    m_resultSetType = type;
  }

  protected void setResultSetConcurrency(int concurrency)
  {
    m_resultSetConcurrency = concurrency;
  }

  protected void setNoThread(boolean noThread)
  {
    // Change only while no connection is held. lockConnection and unlockConnection both read this
    // flag and must see the same value.
    m_noThread = noThread;
  }

  private void trace(String msg)
  {
    OdxCLJTrace.print(this, msg);
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
  * Retrieves the number of seconds the driver will wait for a <code>Statement</code> object 
  * to execute.
  * <p><b>Returns:</b><br>
  * The current query timeout in seconds.
  */
  public int getQueryTimeout()
  {
    return m_queryTimeout;
  }

  /**
  * Sets the number of seconds the driver will wait for a Statement object
  * to execute to the given number of seconds.
  * <p><b>Parameters:</b><br>
  *		seconds - the new query timeout limit in seconds.
  */
  public void setQueryTimeout(int seconds)
  {
    // Passed to the status object on every execution; no range check is made here.
    m_queryTimeout = seconds;
  }

  /**
  * Retrieves the maximum number of rows specified by the maxRows property. 
  * If the limit is exceeded, the excess rows are silently 
  * dropped. A value of 0 (default) means there is no limit.
  * <p><b>Returns:</b><br>
  * The current max row limit; zero means there is no limit.
  */
  public int getMaxRows()
  {
    return m_maxRows;
  }

  /**
  * Sets the maximum number of rows specified by the maxRows property.
  * A value of 0 (default) means there is no limit.
  * <p><b>Parameters:</b><br>
  *		max - the new max rows limit; zero means there is no limit.
  */
  public void setMaxRows(int max)
  {
    // setFetchSize checks against this value only when it is called. Lowering the limit later does
    // not recheck an existing fetch size.
    m_maxRows = max;
  }

  /**
  * Retrieves the maximum column length for binary and character datatypes.
  * If the limit is exceeded, the excess data is silently dropped. 
  * The returned value is an integer representing the maxFieldSize property; 
  * the default value is 0 (no limit).
  * <p><b>Returns:</b><br>
  * The current max column size limit; zero means there is no limit.
  */
  public int getMaxFieldSize()
  {
    return m_maxFieldSize;
  }

  /**
  * Sets the maximum number of bytes that can be used for binary or character datatypes to the
  * given number of bytes. If the limit is exceeded, the excess data is
  * silently dropped.
  * <p><b>Parameters:</b><br>
  * max - the new column size limit in bytes; zero means there is no limit
  */
  public void setMaxFieldSize(int max)
  {
    m_maxFieldSize = max;
  }

  /**
  * Retrieves the ResultSet type. The default is <code>ResultSet.TYPE_FORWARD_ONLY</code>.
  * <p><b>Returns:</b><br>
  * ResultSet Type
  */
  public int getResultSetType()
  {
    return m_resultSetType;
  }

  /**
  * Retrieves the <code>ResultSet</code> concurrency.
  * The default is <code>ResultSet.CONCUR_READ_ONLY</code>.
  * <p><b>Returns:</b><br>
  * ResultSet concurrency
  */
  public int getResultSetConcurrency()
  {
    return m_resultSetConcurrency;
  }

  /**
  * Retrieves the ResultSet fetch direction
  * @return the default fetch direction for result sets generated from this <code>Statement</code> object. The default is <code>ResultSet.FETCH_FORWARD</code>. 
  *
  */
  public int getFetchDirection()
  {
    return m_fetchDirection;
  }

  /**
  * Sets the fetch direction for result sets generated from this <code>Statement</code> object. The driver uses this as a hint.
  *
  */
  public void setFetchDirection(int direction)
  {
    m_fetchDirection = direction;
  }

  /**
  * Retrieves the number of result set rows that is the default fetch size for result sets generated from this     <code>Statement</code> object.
  * <p><b>Returns:</b><br>
  * The default fetch size.
  *
  */
  public int getFetchSize()
  {
    return m_fetchSize;
  }

  /**
  * Gives the driver a hint as to the number of rows that should be fetched from the database when more rows are needed for result sets generated this <code>Statement</code> object.
  * @param max the fetch size; must not be negative nor exceed the max rows limit
  * @throws SQLException if the fetch size is out of range
  */
  public void setFetchSize(int max)
    throws SQLException
  {
    // Negative sizes are rejected, and so are sizes above a nonzero row limit. Example: with
    // maxRows 100, 100 passes and 101 throws. With maxRows 0, any size of 0 or more passes.
    if ((max < 0) || ((m_maxRows != 0) && (max > m_maxRows)))
    {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_INCORRECT_FETCH_SIZE);
    }
    m_fetchSize = max;
  }

  /**
  * Retrieves the current update count for an SQL statement.
  * 
  * <p>
  * <b>Return Value:</b>
  * <p>The current update count for the Statement.
  */
  public int getUpdateCount()
  {
    return m_updateCount;
  }

  /**
  * Get the qualify counts of the last executed statement.
  * <p><b>Return Value:</b>
  * <p>Int array containing the qualifying, parent and pre-intersect counts.
  */
  public int[] getQualifyCounts()
  {
    // Returns the internal array itself, so the next executeSQL overwrites the entries a caller
    // holds.
    return m_qualifyCounts;
  }

 /**
 * Retrieves the qualifying count, if appropriate
 * @return qualify count
 */
  public int getQualifyingCount()
  {
    return m_qualifyCounts[0];
  }

/**
* Retrieves the parent count,  if appropriate
* @return parent count
*/
  public int getParentCount()
  {
    return m_qualifyCounts[1];
  }

/**
* Retrieves the pre-intersect count, if appropriate
* @return pre-intersect count
*/
  public int getPreIntersectCount()
  {
    return m_qualifyCounts[2];
  }

/**
* Retrieves the CPU time of the last executed statement.
* @return CPU time
*/
  public int getCPUTime()
  {
    return m_cpuTime;
  }

/**
* Retrieves the elapsed time of the last executed statement.
* @return elapsed time
*/
  public int getElapsedTime()
  {
    return m_elapsedTime;
  }

/**
* Execute the SQL statement and return the ResultSet.
*
* <p><b>Parameters:</b><br>
*   sql - SQL Statement
*   options - statement options
*
* <b>Return Value:</b>
* <p>A ResultSet object that contains the data produced by the query.
* <p>Note that if the sql statement does not return a ResultSet, exceptions may be thrown by other methods.
* <p>See also: getUpdateCount, getResultSet
*/
  public OdxCLJResultSet executeSQL(String sql, Properties options)
    throws SQLException
  {
    trace("executeSQL");
    checkStatement();
    // The connection must be locked before m_status is read. It stays locked after return, so the
    // result set keeps using the same status object.
    lockConnection();
      // The old result set is closed and the counts are zeroed before the run. If execution
      // throws, getResultSet returns null.
      clearResultSet();
      clearCounts();
      // Throws on a nonzero status error code, and none of the steps below run.
      byte[] info = m_status.executeSQL(sql, options, m_queryTimeout);

      trace("Statement ID: " + m_status.getStatusStatementId());
      trace("Column Count: " + m_status.getStatusColumnCount());
      trace("Status Count: " + m_status.getStatusCount());
      m_updateCount = m_status.getStatusCount();
      // Save the counts here
      m_qualifyCounts[0] = m_updateCount;
      m_qualifyCounts[1] =
        m_status.getStatusParentCount();
      m_qualifyCounts[2] =
        m_status.getStatusPreIntersectCount();
      m_cpuTime = m_status.getStatusCPUTime();
      m_elapsedTime = m_status.getStatusElapsedTime();

      // A column count of zero means no rows come back. m_resultSet then stays null from
      // clearResultSet, and null is returned.
      if (m_status.getStatusColumnCount() != 0)
      {
        m_resultSet = new OdxCLJDataResultSet(this, m_status, info,
                                  m_owner.getEndian());
        // Keep this order: row limit, field size, type and concurrency are set before
        // initialize(), and fetch size and direction after it.
        m_resultSet.setMaxRows(m_maxRows);
        m_resultSet.setMaxFieldSize(m_maxFieldSize);
        m_resultSet.setType(m_resultSetType);
        m_resultSet.setConcurrency(m_resultSetConcurrency);
        m_resultSet.initialize();
        m_resultSet.setFetchSize(m_fetchSize);
        m_resultSet.setFetchDirection(m_fetchDirection);
      }
      else
      {
        OdxCLJTrace.print("Updated: " + m_updateCount);
      }
    return m_resultSet;
  }

/**
* Retrieves the current result as a ResultSet object.
*   
* <p><b>Return Value:</b>
* <p>the current result ResultSet object; null if the result is an update count
* or there are no more results.
* 
* <p><b>Remarks:</b>
* <p>There can be only one ResultSet open for this Statement.
* 
* <p>See also: executeSQL
*/
  public OdxCLJResultSet getResultSet()
    throws SQLException
  {
    checkStatement();
    return m_resultSet;
  }

/**
* Cancel can be used by one thread to cancel a statement that is being
* executed by another thread.
* 
* <p><b>Remarks:</b>
* <p>The calling program should account for the possibility that the statement
* may not be canceled.
*/
  public void cancel()
    throws SQLException
  {
    trace("cancel");
    checkStatement();
    // Read once into a local, because another thread can null m_status through unlockConnection
    // during this call. Does nothing when no connection is held.
    OdxCLJStatus status = m_status;
    if (status != null)
    {
      status.cancel();
    }
  }

/**
* Close and deallocate the statement.
*/
  public void close()
    throws SQLException
  {
    trace("close");
    // The result set is closed and the statement marked closed first. The connection is released
    // next, and the statement is returned to its owner last.
    clear();
    unlockConnection();
    m_owner.freeStatement(this);
  }

} // End of OdxCLJStatement
