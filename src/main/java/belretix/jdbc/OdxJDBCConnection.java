/*
 * Adapts one client connection object to java.sql.Connection, either by opening a new one from a
 * connection string or by sharing the one held by another JDBC connection for pooled use.
 * Statements and prepared statements are created against that client connection and recorded in a
 * list, which close walks to notify each statement before the connection itself goes. A null
 * client-connection reference is the closed state: checkConnection, isClosed and close all key off
 * it. Transactions are not offered: auto-commit is fixed on, commit does nothing, and rollback,
 * stored procedures and most later JDBC features throw client errors.
 */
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

import belretix.client.OdxCLJConnection;
import belretix.client.OdxCLJException;
import belretix.client.OdxCLJTrace;

public final class OdxJDBCConnection implements Connection {

    /**
     * Client connection that all work goes through; null means never opened or closed, and it may
     * be shared with the connection this one mirrors.
     */
    private OdxCLJConnection m_oaConnection;
    /**
     * Created on the first getMetaData call and reused after that.
     */
    private DatabaseMetaData m_dbMetaData;
    /**
     * Set only through setConnections; when present, close hands off to it instead of closing the
     * client connection.
     */
    private OdxJDBCPooledConnection m_pooledConnection;
    /**
     * Statements created here and not yet freed; add, remove and close synchronize on this list
     * itself.
     */
    private ArrayList<OdxJDBCStatement> m_jdbcStatements;
    /**
     * Returned and replaced by reference; setTypeMap stores the caller's map without copying.
     */
    private Map<String, Class<?>> m_typeMap;
    /**
     * Handed to each statement at creation, so changing it affects only statements created
     * afterwards.
     */
    private boolean m_noThread;

    // ----------------------------------------------------------------------------------------------------
    // Standard Constructor
    // ----------------------------------------------------------------------------------------------------
    protected OdxJDBCConnection() {
        // Construction leaves the client connection null, so the object counts as closed until
        // open or setConnections runs.
        trace(null);
        m_jdbcStatements = new ArrayList<>();
        m_typeMap = new HashMap<>();
        m_noThread = false;
    }

    // ----------------------------------------------------------------------------------------------------
    // Open a JDBC Connection
    // ----------------------------------------------------------------------------------------------------
    protected void open(String connectionString, Properties properties) throws SQLException {
        trace("initialize");
        // A fresh client connection is made per call; the driver passes the connection string with
        // its prefix removed and environment variables expanded.
        m_oaConnection = new OdxCLJConnection();
        m_oaConnection.open(connectionString, properties);
    }

    // ----------------------------------------------------------------------------------------------------
    // Mirror an existing JDBC Connection
    // ----------------------------------------------------------------------------------------------------
    protected void setConnections(OdxJDBCPooledConnection pooledConnection, OdxJDBCConnection jdbcConnection) {

        // Save value of the Pooled Connection so that close knows what to do
        trace("initialize(pooledConnection)");
        // Recording the pooled connection switches close to its logical path.
        m_pooledConnection = pooledConnection;
        // Shares the other connection's client connection object, so both JDBC connections work
        // through the same client object.
        m_oaConnection = jdbcConnection.getOaConnection();
    }

    // ----------------------------------------------------------------------------------------------------
    // Get the Open Access Connection
    // ----------------------------------------------------------------------------------------------------
    protected OdxCLJConnection getOaConnection() {
        return m_oaConnection;
    }

    // ----------------------------------------------------------------------------------------------------
    // Ensure Connection is open or throw an error
    // ----------------------------------------------------------------------------------------------------
    protected void checkConnection() throws SQLException {
        // Guard used before work that needs the client connection; it throws once close or
        // clearConnection has nulled the reference.
        if (m_oaConnection == null) {
            throw OdxCLJException.error(OdxCLJException.DL_MSG_CONNECTION_NOT_OPEN);
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Drop the reference to the Open Access Connection
    // ----------------------------------------------------------------------------------------------------
    protected void clearConnection() {
        // Drops only this object's reference; the client connection itself is not closed here and
        // stays usable by any other holder.
        m_oaConnection = null;
    }

    // ----------------------------------------------------------------------------------------------------
    // Close all Statements for a JDBC Connection
    // ----------------------------------------------------------------------------------------------------
    private void closeStatements() throws SQLException {
        trace("closeStatements");
        synchronized (m_jdbcStatements) {
            // A copy is iterated so that any removal from the list while a statement is notified
            // does not disturb the loop; the lock is reentrant, so freeStatement called from the
            // same thread does not block.
            for (OdxJDBCStatement statement : new ArrayList<>(m_jdbcStatements)) {
                statement.connectionClosed();
            }
            // Cleared after notification so the connection holds no statements once closed.
            m_jdbcStatements.clear();
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Forget a closed Statement
    // ----------------------------------------------------------------------------------------------------
    protected void freeStatement(OdxJDBCStatement statement) {
        synchronized (m_jdbcStatements) {
            // Removes by equals; a statement that is not in the list leaves it unchanged.
            m_jdbcStatements.remove(statement);
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Close the Open Access Connection
    // ----------------------------------------------------------------------------------------------------
    private void closeConnection() throws SQLException {
        trace("closeConnection");
        // The null check lets a second close pass without touching the client; the reference is
        // nulled either way so isClosed reports true afterwards.
        if (m_oaConnection != null) {
            m_oaConnection.close();
        }
        m_oaConnection = null;
    }

    // ----------------------------------------------------------------------------------------------------
    // Trace Method
    // ----------------------------------------------------------------------------------------------------
    private void trace(String method) {
        OdxCLJTrace.print(this, method);
    }

    // ----------------------------------------------------------------------------------------------------
    // Displays the contents of JDBC Connection
    // ----------------------------------------------------------------------------------------------------
    protected void dump() {
        // Writes this connection, its client connection, then each recorded statement to the trace
        // output.
        OdxCLJTrace.print("Inside " + this);
        OdxCLJTrace.print(" - " + m_oaConnection);
        for (int i = 0; i < m_jdbcStatements.size(); i++) {
            m_jdbcStatements.get(i).dump();
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Create Statement
    // ----------------------------------------------------------------------------------------------------
    @Override
    public Statement createStatement() throws SQLException {
        // Defaults to forward-only, read-only results, the same pair used by the one-argument
        // prepareStatement and prepareCall below.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    // ----------------------------------------------------------------------------------------------------
    // Prepare Statement
    // ----------------------------------------------------------------------------------------------------
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    // ----------------------------------------------------------------------------------------------------
    // Prepare Call
    // ----------------------------------------------------------------------------------------------------
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    // ----------------------------------------------------------------------------------------------------
    // Native SQL is the SQL unchanged
    // ----------------------------------------------------------------------------------------------------
    @Override
    public String nativeSQL(String line) throws SQLException {
        trace("nativeSQL");
        return line;
    }

    // ----------------------------------------------------------------------------------------------------
    // Automatically Commit Statement
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Only true is accepted; turning auto-commit on is a no-op and turning it off throws.
        if (!autoCommit) {
            throw OdxCLJException.error(OdxCLJException.DL_MSG_ALWAYS_AUTO_COMMIT);
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Is Statement Automatically committed
    // ----------------------------------------------------------------------------------------------------
    @Override
    public boolean getAutoCommit() {
        // Fixed at true to match setAutoCommit, which never lets it change.
        return true;
    }

    // ----------------------------------------------------------------------------------------------------
    // Commit Statement
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void commit() {
        // This is a Noop for this datasource
    }

    // ----------------------------------------------------------------------------------------------------
    // rollback Statement
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void rollback() throws SQLException {
        // This is not supported
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_ROLLBACK);
    }

    // ----------------------------------------------------------------------------------------------------
    // Close JDBC Connection
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void close() throws SQLException {
        trace("close");
        // Statements are notified first, while the client connection reference is still in place.
        closeStatements();
        // A pooled connection gets its logical close and this object forgets the shared client
        // connection; otherwise the client connection is closed outright.
        if (m_pooledConnection != null) {
            m_pooledConnection.logicalClose();
            clearConnection();
        } else {
            closeConnection();
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // Is JDBC Connection closed
    // ----------------------------------------------------------------------------------------------------
    @Override
    public boolean isClosed() {
        // Closed means no client connection reference, which covers never opened, closed, and
        // logically closed.
        return m_oaConnection == null;
    }

    // ----------------------------------------------------------------------------------------------------
    // Get Meta Data for the Database
    // ----------------------------------------------------------------------------------------------------
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        trace("getMetaData");
        checkConnection();
        // Built once from this connection and its client connection, then returned on every later
        // call.
        if (m_dbMetaData == null) {
            m_dbMetaData = new OdxJDBCDatabaseMetaData(this, m_oaConnection);
        }
        return m_dbMetaData;
    }

    // ----------------------------------------------------------------------------------------------------
    // Set Not Thread Enabled
    // ----------------------------------------------------------------------------------------------------
    public void setNoThread(boolean noThread) throws SQLException {
        // Stored only; statements pick it up when they are created.
        m_noThread = noThread;
    }

    // ----------------------------------------------------------------------------------------------------
    // Read only mode is not supported
    // ----------------------------------------------------------------------------------------------------
    public void setReadOnly(boolean readOnly) throws SQLException {
        // Only false is accepted; true throws, as modification cannot be switched off.
        if (readOnly) {
            throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_MODIFIED_ACCESS);
        }
    }

    public boolean isReadOnly() {
        // Always false, consistent with setReadOnly rejecting true.
        return false;
    }

    /**
     * Ignores the argument; getCatalog reports the client's environment name whatever was set.
     */
    public void setCatalog(String catalog) {
        // This is a Noop for this datasource
    }

    public String getCatalog() throws SQLException {
        checkConnection();
        // The catalog is the client connection's environment name.
        return m_oaConnection.getEnvironmentName();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        // Only TRANSACTION_NONE is accepted; every other level throws.
        if (level != Connection.TRANSACTION_NONE) {
            throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_TRANSACTION);
        }
    }

    public int getTransactionIsolation() {
        return Connection.TRANSACTION_NONE;
    }

    public SQLWarning getWarnings() {
        // No warnings are kept, so this always returns null.
        return null;
    }

    public void clearWarnings() {
        // This is a Noop for this datasource
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Builds, initializes, then registers the statement; registration comes after initialize
        // returns, so a failing initialize leaves nothing in the list.
        trace("createStatement");
        checkConnection();
        OdxJDBCStatement statement = new OdxJDBCStatement(this);
        // The result set type and concurrency pass through unchanged, together with the current
        // m_noThread value.
        statement.initialize(m_oaConnection, resultSetType, resultSetConcurrency, m_noThread);
        synchronized (m_jdbcStatements) {
            m_jdbcStatements.add(statement);
        }
        return statement;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        // Follows the same check, build, initialize, register order as createStatement, minus the
        // trace line; the prepared statement goes into the same list as plain statements.
        checkConnection();
        OdxJDBCPreparedStatement preparedStatement = new OdxJDBCPreparedStatement(this);
        preparedStatement.initialize(m_oaConnection, sql, resultSetType, resultSetConcurrency, m_noThread);
        synchronized (m_jdbcStatements) {
            m_jdbcStatements.add(preparedStatement);
        }
        return preparedStatement;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        trace("prepareCall");
        // Stored procedures are refused whatever the arguments, which also covers the one-argument
        // prepareCall above.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_STORED_PROCEDURE);
    }

    public Map<String, Class<?>> getTypeMap() {
        return m_typeMap;
    }

    public void setTypeMap(Map<String, Class<?>> map) {
        m_typeMap = map;
    }

    /**
     * From here on each method throws the client's not-implemented error, except the setClientInfo
     * pair, which throws SQLClientInfoException.
     */
    public void setHoldability(int holdability) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public int getHoldability() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Savepoint setSavepoint() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultHoldability) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultHoldability) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultHoldability) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Clob createClob() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Blob createBlob() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public NClob createNClob() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public SQLXML createSQLXML() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public boolean isValid(int timeout) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Both setClientInfo forms throw a bare SQLClientInfoException, the exception type the
        // Connection interface declares for them.
        throw new SQLClientInfoException();
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public String getClientInfo(String name) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Properties getClientInfo() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void setSchema(String schema) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public String getSchema() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void abort(Executor executor) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public int getNetworkTimeout() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    /**
     * unwrap and isWrapperFor both throw, so callers cannot probe this class through the Wrapper
     * interface.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }
}
