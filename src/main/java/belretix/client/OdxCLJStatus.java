package belretix.client;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
* <b>Description:</b><br>
* 	This class is an BelreTix implementation of the ODBC driver status object.
* 	Manages the interaction between the native and java layers.
*
*/

public class OdxCLJStatus
{
///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      CONSTANTS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  // Public Version Information
  public static final String   VERSION = "4.1.5";
  public static final int      MAJOR_VERSION = 4;
  public static final int      MINOR_VERSION = 1;
  public static final int      BUILD_VERSION = 5;
  public static final int      JDBC_MAJOR_VERSION = 1;
  public static final int      JDBC_MINOR_VERSION = 3;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PRIVATE DATA
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  // Instance Data
  private byte[]                m_instance;                             // ODBC instance.

  // Status Data
  private int[]                 m_oaStatus;                             // Status Array
  private int                   m_endian;                               // Platform endian flag
  private boolean               m_readOnly;                             // Connection read only flag
  private int                   m_updateCursor;                         // Update cursor
  private String                m_oaVersion;                            // OA Version
  private String                m_environmentName;                      // Environment name
  private String                m_syscatName;                           // Syscat name
  private byte[]                m_databaseInfo;                         // Database information

///////////////////////////////////////////////////////////////////////////////////////////////////
//
// Constructor
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  protected OdxCLJStatus()
  {
    // Every native call below reads and writes this array. Index 0 holds the error code, where
    // zero is success. The getters read count 3, buffer length 4, cursor 6, CPU time 8, elapsed
    // time 9, parent 10, pre-intersect 11, columns 12, statement id 13 and update flag 16.
    m_oaStatus = OdxCLJNative.createStatus();
    m_instance = OdxCLJNative.createInstance();
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PRIVATE METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  private int[] getStatus()
  {
    return m_oaStatus;
  }

  private void setStatus(int[] status)
  {
    m_oaStatus = status;
  }

  protected int getErrorCode()
  {
    return m_oaStatus[0];
  }

  protected int getStatusCount()
  {
    return m_oaStatus[3];
  }
  
  /*
  *  Pass the status buffer length through to callers
  */
  public int getStatusBufferLength()
  {
    return m_oaStatus[4];
  }  
  

  protected int getStatusCursor()
  {
    return m_oaStatus[6];
  }

  protected int getStatusCPUTime()
  {
    return m_oaStatus[8];
  }

  protected int getStatusElapsedTime()
  {
    return m_oaStatus[9];
  }

  protected int getStatusParentCount()
  {
    return m_oaStatus[10];
  }

  protected int getStatusPreIntersectCount()
  {
    return m_oaStatus[11];
  }

  protected int getStatusColumnCount()
  {
    return m_oaStatus[12];
  }

  protected int getStatusStatementId()
  {
    return m_oaStatus[13];
  }

  protected int getStatusUpdateFlag()
  {
    return m_oaStatus[16];
  }

  /**
   * Puts the given cursor into slot 6 and returns the one that was there. executeUpdate calls this
   * in pairs.
   */
  private int replaceStatusCursor(int cursor)
  {
    int rc = m_oaStatus[6];
    m_oaStatus[6] = cursor;
    return rc;
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PROTECTED METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  protected int getEndian()
  {
    return m_endian;
  }

  protected boolean getReadOnly()
  {
    return m_readOnly;
  }

  protected String getErrorMessage()
  {
    return OdxCLJNative.getErrorMessage(m_instance, m_oaStatus);
  }

  protected static String getErrorMessage(int error)
  {
    return OdxCLJNative.getStaticErrorMessage(error);
  }

  private void trace(String msg)
  {
    OdxCLJTrace.print(this, msg);
  }

  /**
   * Each entry is prefixed with a space, so a non-empty result starts with one. Keys are matched
   * ignoring case. Example: {user=a, mode=x, HOSTOACONNECTOPTIONS=foo} gives " mode='x' foo", in
   * the order propertyNames enumerates.
   */
  protected static String makeOptionString(Properties options)
  {
    if (options == null)
    {
      return "";
    }

    StringBuffer optBuf = new StringBuffer();
    Enumeration en = options.propertyNames();
    String key;
    String val;
    // Create the options string.
    //
    while (en.hasMoreElements())
    {
      key = (String) en.nextElement();
      // Don't include the user or password in the options string.
      //
      if (!key.equalsIgnoreCase("user") && !key.equalsIgnoreCase("password"))
      {
        val = options.getProperty(key);
        if (val == null)
        {
          // if value does not exist skip.
          //
          continue;
        }
        else if (key.equalsIgnoreCase("HOSTOACONNECTOPTIONS"))
        {
          // This key's value is appended raw, without the key or quotes.
          optBuf.append(" ").append(val);
        }
        else
        {
          optBuf.append(" ").append(key).append("='").append(val).append("'");
        }
      }
    } // while

    if (optBuf.length() != 0)
    {
      return optBuf.toString();
    }
    else
    {
      return "";
    }
    
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      Connection and SQL statement methods
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
  * Establishes the connection used for the session.
  *
  * <p><b>Return Value:</b>
  * <p>None; throws a SQLException Object if an error occurs.
  */
  protected void connect(String dsn, Properties props)
    throws SQLException
  {
    trace("connect");
    // These defaults apply only when props is null. Props without user or password pass null to
    // the native call.
    String user = "";
    String password = "";
    if (props != null)
    {
      user = props.getProperty("user");
      password = props.getProperty("password");
    }
    // Credentials travel as separate arguments because makeOptionString leaves them out.
    byte[] result = OdxCLJNative.connect(dsn, makeOptionString(props),
                                         m_oaStatus, user, password,
                                         m_instance);
    int rc = m_oaStatus[0];
    if (rc == 0)
    {
      m_endian = OdxCLJNative.getEndianFlag(result);
      m_readOnly = OdxCLJNative.getReadOnlyFlag(result);
      m_oaVersion = OdxCLJNative.getOaVersion(result);
      m_environmentName = OdxCLJNative.getEnvironmentName(result);
      m_syscatName = OdxCLJNative.getSyscatName(result);
      trace("OA Version     : " + m_oaVersion);
      trace("Addin Version  : " + OdxCLJNative.getAddinVersion(result));
      trace("ODBCSRV Version: " + OdxCLJNative.getOdbcSrvVersion(result));
      trace("OdxJDBC Version: " + VERSION);
      result = null;
    }
    else
    {
      // Release the native connection before reporting the failure
      OdxCLJNative.disconnect(m_instance, m_oaStatus);
      throw OdxCLJException.error(result, rc);
    }
  }

  /**
  * Executes an SQL statement.
  *
  * <p><b>Return Value:</b>
  * <p>The result buffer of the statement, or throws a SQLException Object if an error
  * occurs.
  *
  * <p><b>Parameters:</b>
  * <p>sql - the SQL Statement.
  */
  protected byte[] executeSQL(String sql, Properties options, int timeout)
    throws SQLException
  {
    OdxCLJTrace.print("SQL: " + sql);
    // The timeout is the statement's query timeout, passed through unchanged.
    byte[] result = OdxCLJNative.executeSQL(m_instance, m_oaStatus,
                                            makeOptionString(options), timeout,
                                            sql);
    if (m_oaStatus[0] == 0)
    {
      return result;
    }
    else
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

  protected void executeUpdate(String sql)
    throws SQLException
  {
    OdxCLJTrace.print("SQL: " + sql);

    // Switch the cursor.
    int cursor = replaceStatusCursor(m_updateCursor);
    // Runs on the separate update cursor. The query cursor is swapped back before the error check,
    // so it is restored even when this throws.
    byte[] result = OdxCLJNative.executeSQL(m_instance, m_oaStatus,
                                            "", 0, sql);
    m_updateCursor = replaceStatusCursor(cursor);

    if (m_oaStatus[0] == 0)
    {
      result = null;
    }
    else
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

  protected void fetch(byte[] buffer, byte[] nullIndBuffer, int rows,
                                                         byte[] descriptor)
    throws SQLException
  {
    // fetch, cancel, closeCursor and disconnect signal failure by a non-null result rather than by
    // index 0 alone.
    byte[] result = OdxCLJNative.fetch(m_instance, m_oaStatus, rows,
                                       buffer, nullIndBuffer, descriptor);
    if (result != null)
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

  protected String getVersion()
  {
    return m_oaVersion;
  }

  protected String getSyscatName()
  {
    return m_syscatName;
  }

  protected String getEnvironmentName()
  {
    return m_environmentName;
  }

  protected int getDatabaseCount()
    throws SQLException
  {
    // Fetched once and cached. getDatabaseName reads only the cache, so getDatabaseCount must
    // succeed first.
    if (m_databaseInfo == null)
    {
      byte[] result = OdxCLJNative.getDatabaseInfo(m_instance, m_oaStatus);
      if (m_oaStatus[0] != 0)
      {
        throw OdxCLJException.error(result, m_oaStatus[0]);
      }
      m_databaseInfo = result;
    }
    return OdxCLJNative.getInfoCount(m_databaseInfo);
  }

  protected String getDatabaseName(int idx)
  {
    return OdxCLJNative.getDatabaseName(m_databaseInfo, idx);
  }

  protected byte[] getTableInfo(String cat, String schem,
                                String table, int type)
    throws SQLException
  {
    byte[] result = OdxCLJNative.getTableInfo(m_instance, m_oaStatus, cat, schem, table,
                                              type);
    if (m_oaStatus[0] == 0)
    {
      return result;
    }
    else
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

  /**
  * call native method for getColumnInfo and handle errors  if they occur
  * @param cat catalog name
  * @param schem schema name
  * @param table table name
  * @param column column name
  * @return the column information buffer
  * @throws SQLException if the native call reports an error
  */
  protected byte[] getColumnInfo(String cat, String schem,
                                String table, String column)
    throws SQLException
  {
    byte[] result = OdxCLJNative.getColumnInfo(m_instance, m_oaStatus, cat, schem, table,
                                               column);

    if (m_oaStatus[0] == 0)
    {
      return result;
    }
    else
    {
   
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

protected byte[] getPrimaryKeys(String cat, String schem, String table)
    throws SQLException
  {
    byte[] result = OdxCLJNative.getPrimaryKeys(m_instance, m_oaStatus, cat, schem, table);

    if (m_oaStatus[0] == 0)
    {
      return result;
    }
    else
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

  protected byte[] getIndexInfo(String cat, String schem, String table,
                                boolean unique, boolean approx)
    throws SQLException
  {
    byte[] result = OdxCLJNative.getIndexInfo(m_instance, m_oaStatus, cat, schem, table,
                                              unique, approx);
    if (m_oaStatus[0] == 0)
    {
      return result;
    }
    else
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

  /**
  * call native method for getComponentInfo and handle errors if they occur
  * @param cat catalog name
  * @param schem schema name
  * @param table table name
  * @param index index name
  * @return the component information buffer
  * @throws SQLException if the native call reports an error
  */
  protected byte[] getComponentInfo(String cat, String schem,
                                        String table, String index)
    throws SQLException
  {
    byte[] result = OdxCLJNative.getComponentInfo(m_instance, m_oaStatus, cat, schem, table,
                                                  index);
    if (m_oaStatus[0] == 0)
    {
      return result;
    }
    else
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
    
  }

  protected void cancel()
    throws SQLException
  {
    byte[] result = OdxCLJNative.cancel(m_instance, m_oaStatus);

    if (result != null)
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

  protected void closeCursor()
    throws SQLException
  {
    // Calls native only when a query or update cursor is open. Slot 7 carries the update cursor.
    // Both cursors are cleared only on success and kept when the call fails.
    if ((getStatusCursor() != 0) || (m_updateCursor != 0))
    {
      m_oaStatus[7] = m_updateCursor;
      byte[] result = OdxCLJNative.closeCursor(m_instance, m_oaStatus);
      if (result == null)
      {
        m_updateCursor = 0;
        m_oaStatus[6] = 0;
      }
      else
      {
        throw OdxCLJException.error(result, m_oaStatus[0]);
      }
    }
  }

  /**
  * Disconnects driver from OmniConnect host.
  *
  * <p><b>Return Value:</b>
  * <p>None.
  */
  protected void disconnect()
    throws SQLException
  {
    // If closing cursors throws, the native disconnect is not reached.
    closeCursor();
    byte[] result = OdxCLJNative.disconnect(m_instance, m_oaStatus);

    if (result == null)
    {
      // Cursor, slot 5 and error code are reset only after a successful disconnect.
      m_oaStatus[6] = 0;
      m_oaStatus[5] = 0;
      m_oaStatus[0] = 0;
    }
    else
    {
      throw OdxCLJException.error(result, m_oaStatus[0]);
    }
  }

} // End of OdxCLJStatus
