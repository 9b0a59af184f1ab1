/*
 * Wraps a JDBC prepared statement whose SQL is first rewritten by the inherited routing rule. It
 * also keeps enough state to rebuild the statement on a different route after a failure. Each
 * supported setter applies its value to the underlying statement at once and records a closure,
 * keyed by parameter index, that can apply the same value again. When executeQuery, executeUpdate
 * or execute throws, the SQL is rewritten by the timeout rule or the error rule, a new underlying
 * statement is created, and the recorded closures are replayed onto it before one more attempt.
 * Stream setters and clearParameters change the record instead of adding to it, and the newer
 * setters throw a not-implemented error.
 */
package belretix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;

import belretix.client.OdxCLJException;

public final class
     OdxJDBCRouterPreparedStatement
              extends        
                      OdxJDBCRouterStatement        
              implements      
                      PreparedStatement
{
   /**
    * SQL after the initial routing rule; the retry rules are applied to this rewritten text, not
    * to the SQL the caller passed. It is never updated on retry, so each later failure reroutes
    * from the same starting text.
    */
   private String   m_sql;
   /**
    * One entry per index, so setting the same index twice keeps only the latest closure. HashMap
    * iteration is not in index order, so replay order is unspecified; this works only because each
    * closure carries its own index.
    */
   private HashMap<Integer, Parameter> m_parameters = new HashMap<Integer, Parameter>();

   // A parameter setting, set again on the statement of a rerouted SQL
   private interface Parameter
   {
      /**
       * Called once when the value is first set and again for each replay onto a recreated
       * statement.
       */
      void set(PreparedStatement statement) throws SQLException;
   }

   protected                          
             OdxJDBCRouterPreparedStatement(            
                OdxJDBCRouterConnection c) 
   {
      super(c);
   }

   // Applies the routing rule to the SQL and creates the
   // underlying prepared statement for the resulting SQL.
   protected 
      void
          initialize(
             String                        sql
          )
          throws
             SQLException
   {
      // The rule is applied before createStatement, so the underlying statement is built from the
      // routed SQL rather than the caller's text.
      m_sql = processRule(sql);
      createStatement(m_sql);
   }

   protected 
      void
          initialize(
             String                        sql
            ,int                        resultSetType
            ,int                        resultSetConcurrency
          )
          throws
             SQLException
   {
      m_sql = processRule(sql);
      initialize(resultSetType, resultSetConcurrency);
      createStatement(m_sql);
   }

   protected 
      void
             initialize(
                String                        sql
               ,int                        resultSetType
               ,int                        resultSetConcurrency
               ,int                        resultSetHoldability
             )
            throws
               SQLException
   {
      // Same as the two-argument form, but the holdability is handed on with the type and
      // concurrency before the statement is created.
      m_sql = processRule(sql);
      initialize(
         resultSetType
        ,resultSetConcurrency
        ,resultSetHoldability
      );
      createStatement(m_sql);
   }

   private void
         checkStatement(
         )
         throws SQLException
   {
      // A null inherited statement means it was never created or has been closed; every public
      // method except the not-implemented ones starts with this check.
      if (m_statement == null)
      {
         throw OdxCLJException.error(OdxCLJException.DL_MSG_STATEMENT_IS_CLOSED);
      }
   }

   // Sets a parameter on the underlying statement and remembers it
   private void
         setParameter(
            int                 parameterIndex
           ,Parameter           parameter
         )
         throws SQLException
   {
      // The value is applied before it is recorded, so if the driver rejects it the map is left
      // unchanged and any earlier value for that index is still the one replayed.
      parameter.set((PreparedStatement)m_statement);
      m_parameters.put(parameterIndex, parameter);
   }

   // Sets the remembered parameters on the underlying statement
   private void
         setParameters(
         )
         throws SQLException
   {
      // Each closure re-runs its original setter with the values it captured. Arrays and objects
      // are captured by reference, so a replay sends whatever they hold at retry time.
      for (Parameter parameter : m_parameters.values())
         parameter.set((PreparedStatement)m_statement);
   }

   public ResultSet
                executeQuery(
                )
                throws
                   SQLException
   {
      // Throws the closed-statement error before any attempt, so no reroute happens on a closed
      // statement.
      checkStatement();
      ResultSet resultSet = null;
      try
      {
         resultSet = ((PreparedStatement)m_statement).executeQuery();
      } catch (SQLException sqle) {
         String sql = null;
         // The timeout rule wins only when one is set and the error is a timeout. Any other case
         // falls to the error rule, which also traces the exception, and with neither rule the
         // original exception is rethrown. For example, if only an error rule is set, a timeout
         // error takes the error-rule path, and if only a timeout rule is set, a non-timeout error
         // is rethrown.
         if (m_onTimeoutRule != null && isTimeoutError(sqle))
            sql = processRule(m_sql, m_onTimeoutRule);
         else if (m_onErrorRule != null)
         {
            trace(sqle);
            sql = processRule(m_sql, m_onErrorRule);
         }
         else
            throw sqle;
         // The following lines cast m_statement again, so they work on whatever statement
         // createStatement leaves there; the recorded parameters must be replayed before executing
         // or the new statement would run with unset placeholders.
         createStatement(sql);
         setParameters();
         // Only one retry is made; an exception here reaches the caller without further rerouting.
         resultSet = ((PreparedStatement)m_statement).executeQuery();
      }
      return resultSet;
   }

   public int
          executeUpdate(       
          )
          throws        
             SQLException
   {
      // Follows the same failure path as executeQuery: pick the timeout or error rule, rebuild,
      // replay parameters, and run once more.
      checkStatement();
      int updateCount = 0;
      try
      {
         updateCount = ((PreparedStatement)m_statement).executeUpdate();
      } catch (SQLException sqle) {
         String sql = null;
         // The rule-selection order matches executeQuery; with no applicable rule the update count
         // is never assigned and the exception propagates.
         if (m_onTimeoutRule != null && isTimeoutError(sqle))
            sql = processRule(m_sql, m_onTimeoutRule);
         else if (m_onErrorRule != null)
         {
            trace(sqle);
            sql = processRule(m_sql, m_onErrorRule);
         }
         else
            throw sqle;
         createStatement(sql);
         setParameters();
         // A second failure propagates, and m_statement stays on the rerouted statement for later
         // calls.
         updateCount = ((PreparedStatement)m_statement).executeUpdate();
      }
      return updateCount;
   }

   public void
          setNull(             
             int                 parameterIndex
            ,int                 sqlType
          )
          throws
             SQLException
   {
      checkStatement();
      // The lambda captures both the index and the SQL type, so a replay sets the same typed null
      // on the new statement.
      setParameter(parameterIndex, s -> s.setNull(parameterIndex, sqlType));
   }

   public void
          setBoolean(          
             int                 parameterIndex
            ,boolean             x     
          )           
          throws      
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setBoolean(parameterIndex, x));
   }

   public void
          setByte(             
            int                 parameterIndex
           ,byte                x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setByte(parameterIndex, x));
   }

   public void
          setShort(            
             int                 parameterIndex
            ,short               x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setShort(parameterIndex, x));
   }

   public void
          setInt(              
            int                     parameterIndex
           ,int                     x 
          )
          throws
             SQLException
   {
      checkStatement();
      // Like every recording setter, the primitive value is captured by the closure, so later
      // changes to the caller's variable do not affect a replay.
      setParameter(parameterIndex, s -> s.setInt(parameterIndex, x));
   }

   public void
          setLong(             
             int                     parameterIndex
            ,long                    x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setLong(parameterIndex, x));
   }

   public void
          setFloat(            
             int                 parameterIndex
            ,float               x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setFloat(parameterIndex, x));
   }

   public void
          setDouble(           
             int                 parameterIndex
            ,double              x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setDouble(parameterIndex, x));
   }

   public void
          setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setBigDecimal(parameterIndex, x));
   }

   public void
          setString(           
             int                 parameterIndex
            ,String              x
          )
          throws
             SQLException
   {
      checkStatement();
      // A null string is captured as null and replayed as such; how the driver treats it is left
      // to the driver.
      setParameter(parameterIndex, s -> s.setString(parameterIndex, x));
   }

   public void
          setBytes(            
             int                 parameterIndex
            ,byte[]              x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setBytes(parameterIndex, x));
   }

   public void
          setDate(             
             int                 parameterIndex
            ,java.sql.Date       x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setDate(parameterIndex, x));
   }

   public void
          setTime(             
             int                 parameterIndex
            ,java.sql.Time       x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setTime(parameterIndex, x));
   }

   public void
          setTimestamp(        
             int                 parameterIndex
            ,java.sql.Timestamp  x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setTimestamp(parameterIndex, x));
   }

   public void
          setAsciiStream(      
             int                 parameterIndex
            ,java.io.InputStream x
            ,int                 length
          )
          throws
             SQLException
   {
      checkStatement();
      ((PreparedStatement)m_statement).setAsciiStream(parameterIndex, x, length);
      // The stream is applied directly and any earlier recorded value for this index is removed.
      // After a reroute the index is therefore left unset on the new statement rather than holding
      // a stale value.
      m_parameters.remove(parameterIndex);
   }

   @Deprecated
   public void
          setUnicodeStream(    
             int                 parameterIndex
            ,java.io.InputStream x
            ,int                 length
          )
          throws
             SQLException
   {
      checkStatement();
      ((PreparedStatement)m_statement).setUnicodeStream(parameterIndex, x, length);
      // Same handling as setAsciiStream: applied once, never replayed.
      m_parameters.remove(parameterIndex);
   }

   public void
          setBinaryStream(     
             int                 parameterIndex
            ,java.io.InputStream x
            ,int                 length
          )
          throws
             SQLException
   {
      checkStatement();
      ((PreparedStatement)m_statement).setBinaryStream(parameterIndex, x, length);
      // Same handling as setAsciiStream: applied once, never replayed.
      m_parameters.remove(parameterIndex);
   }

   public void
          clearParameters(     
          )
          throws
             SQLException
   {
      checkStatement();
      ((PreparedStatement)m_statement).clearParameters();
      // The record is cleared together with the driver's parameters so a later retry does not
      // bring back values the caller discarded.
      m_parameters.clear();
   }

   public void
          setObject(           
             int                 parameterIndex
            ,Object              x   
            ,int                 targetSqlType
            ,int                 scaleOrLength 
          )   
          throws
             SQLException
   {
      checkStatement();
      // Captures the scale or length with the object so a replay converts it the same way.
      setParameter(parameterIndex, s -> s.setObject(parameterIndex, x,  targetSqlType, scaleOrLength));
   }

   public void
          setObject(           
             int                 parameterIndex
            ,Object              x  
            ,int                 targetSqlType
          )  
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setObject(parameterIndex, x, targetSqlType));
   }

   public void
          setObject(           
             int                 parameterIndex
            ,Object              x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setObject(parameterIndex, x));
   }

   public boolean
          execute(             
          )
          throws
             SQLException
   {
      // Same reroute logic as executeQuery; the returned flag comes from whichever attempt
      // succeeded.
      checkStatement();
      boolean executed = false;
      try
      {
         executed = ((PreparedStatement)m_statement).execute();
      } catch (SQLException sqle) {
         String sql = null;
         // The timeout rule is used only for timeout errors; otherwise the error rule is used, and
         // with neither the exception is rethrown.
         if (m_onTimeoutRule != null && isTimeoutError(sqle))
            sql = processRule(m_sql, m_onTimeoutRule);
         else if (m_onErrorRule != null)
         {
            trace(sqle);
            sql = processRule(m_sql, m_onErrorRule);
         }
         else
            throw sqle;
         createStatement(sql);
         setParameters();
         // After this retry the flag reflects the rerouted statement, so any results or update
         // counts must be read from the new statement.
         executed = ((PreparedStatement)m_statement).execute();
      }
      return executed;
   }

   public void
          addBatch(            
          )
          throws
             SQLException
   {
      // Nothing is recorded, so batch entries live only on the current underlying statement and
      // are not carried onto a statement recreated by a reroute.
      checkStatement();
      ((PreparedStatement)m_statement).addBatch();
   }

   public void 
          setCharacterStream(   
             int                 parameterIndex
            ,Reader              reader
            ,int                 length
          )
          throws
             SQLException
   {
      checkStatement();
      ((PreparedStatement)m_statement).setCharacterStream(parameterIndex, reader, length);
      // Same handling as the other stream setters: applied once, and any recorded value for the
      // index is dropped.
      m_parameters.remove(parameterIndex);
   }

   public void
          setRef(
             int                 parameterIndex
            ,Ref                 x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setRef(parameterIndex, x));
   }

   public void
          setBlob(             
             int                 parameterIndex
            ,Blob                x 
          )
          throws
             SQLException
   {
      checkStatement();
      // The Blob object itself is captured, so a replay passes the same instance to the new
      // statement.
      setParameter(parameterIndex, s -> s.setBlob(parameterIndex, x));
   }

   public void
          setClob(             
             int                 parameterIndex
            ,Clob                x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setClob(parameterIndex, x));
   }

   public void
          setArray(int         parameterIndex, Array x) throws SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setArray(parameterIndex, x));
   }

   public ResultSetMetaData
          getMetaData(
          )
          throws
             SQLException
   {
      checkStatement();
      // Metadata comes from the current underlying statement, which after a reroute is the one
      // built from the rewritten SQL.
      return ((PreparedStatement)m_statement).getMetaData();
   }

   public void 
          setDate(        int      parameterIndex, Date x, Calendar cal) throws SQLException
   {
      checkStatement();
      // The calendar is captured along with the date, so a replay applies the same time zone
      // conversion.
      setParameter(parameterIndex, s -> s.setDate(parameterIndex, x, cal));
   }

   public void 
          setTime(        int     parameterIndex, Time x, Calendar cal) throws SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setTime(parameterIndex, x, cal));
   }

   public void
          setTimestamp(     int       parameterIndex, Timestamp x, Calendar cal) throws SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setTimestamp(parameterIndex, x, cal));
   }

   public void
          setNull(int         parameterIndex, int sqlType, String typeName) throws SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setNull(parameterIndex, sqlType, typeName));
   }

   public void
          setURL(             
             int                 parameterIndex
            ,URL                 x
          )
          throws
             SQLException
   {
      checkStatement();
      setParameter(parameterIndex, s -> s.setURL(parameterIndex, x));
   }

   public ParameterMetaData
          getParameterMetaData(
          )
          throws
             SQLException
   {
      checkStatement();
      // Describes the placeholders of the current underlying statement, which may differ after a
      // reroute if the rewritten SQL has different parameters.
      return ((PreparedStatement)m_statement).getParameterMetaData();
   }

   public void
          setRowId(int parameterIndex, RowId x)
          throws
             SQLException
   {
      // This and each following setter throw without touching the statement or the recorded
      // parameters.
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setNString(int parameterIndex, String value)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setNCharacterStream(int parameterIndex, Reader value, long length)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setNClob(int parameterIndex, NClob value)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setClob(int parameterIndex, Reader reader, long length)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setBlob(int parameterIndex, InputStream inputStream, long length)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setNClob(int parameterIndex, Reader reader, long length)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setSQLXML(int parameterIndex, SQLXML xmlObject)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setAsciiStream(int parameterIndex, InputStream x, long length)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setBinaryStream(int parameterIndex, InputStream x, long length)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setCharacterStream(int parameterIndex, Reader reader, long length)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setAsciiStream(int parameterIndex, InputStream x)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setBinaryStream(int parameterIndex, InputStream x)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setCharacterStream(int parameterIndex, Reader reader)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setNCharacterStream(int parameterIndex, Reader value)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setClob(int parameterIndex, Reader reader)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setBlob(int parameterIndex, InputStream inputStream)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }

   public void
          setNClob(int parameterIndex, Reader reader)
          throws
             SQLException
   {
      throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
   }
}
