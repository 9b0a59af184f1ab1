/*
 * Manages one database session, held in an OdxCLJStatus, together with a pool of extra sessions
 * opened to the same URL with the same options. open must run first: it connects, keeps the URL
 * and options, and puts this instance into its own pool. Methods that check the connection throw
 * while no session is held. lockConnection hands out a free pooled connection or opens a new one,
 * and unlockConnection returns it. Statements created here are tracked so that release can clear
 * them, while each metadata call builds a fresh result-set object from the current session. close
 * releases every pooled connection, this one included.
 */
package belretix.client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public final class OdxCLJConnection
{
	/**
	 * URL and options are kept so that lockConnection can open further sessions with the same
	 * settings.
	 */
	private String m_url;
	private Properties m_options;
	/**
	 * Pool shared by the connections opened from this one; every access synchronizes on it.
	 */
	private OdxCLJPoolArray<OdxCLJConnection> m_connections;
	/**
	 * Statements created by this connection; they are cleared on release and removed one by one
	 * through freeStatement.
	 */
	private ArrayList<OdxCLJStatement> m_statements;
	/**
	 * Null before open and after release; checkConnection guards every call that uses it.
	 */
	private OdxCLJStatus m_status;

	private void checkConnection() throws SQLException
	{
		if (m_status == null)
			throw OdxCLJException.error(OdxCLJException.DL_MSG_CONNECTION_NOT_OPEN);
	}

	private void connect(String url, Properties options) throws SQLException
	{
		trace("connect");
		// Reconnecting first drops any current session, so only one session is held at a time.
		if (m_status != null)
		{
			m_status.disconnect();
			m_status = null;
		}
		m_status = new OdxCLJStatus();
		m_status.connect(url, options);
	}

	protected OdxCLJConnection lockConnection() throws SQLException
	{
		trace("lockConnection");
		OdxCLJConnection c;
		synchronized (m_connections)
		{
			// Only taking a pooled connection happens under the lock; connecting a new one runs
			// outside it, so a slow connect does not block other threads.
			c = m_connections.lock();
		}
		// Null means no pooled connection is free, so a new one is opened with the saved URL and
		// options and added to the pool already locked.
		if (c == null)
		{
			c = new OdxCLJConnection();
			c.connect(m_url, m_options);
			synchronized (m_connections)
			{
				m_connections.addLock(c);
			}
		}
		return c;
	}

	protected void unlockConnection(OdxCLJConnection c) throws SQLException
	{
		trace("unlockConnection");
		synchronized (m_connections)
		{
			// The connection stays open and goes back to the pool for reuse.
			m_connections.unlock(c);
		}
	}

	protected void freeStatement(OdxCLJStatement statement)
	{
		trace("freeStatement");
		synchronized (m_statements)
		{
			m_statements.remove(statement);
		}
	}

	protected int getEndian() throws SQLException
	{
		checkConnection();
		return m_status.getEndian();
	}

	protected OdxCLJStatus getStatus()
	{
		return m_status;
	}

	private void release() throws SQLException
	{
		trace("release");
		synchronized (m_statements)
		{
			// Each statement is cleared before the list is emptied, then the session is
			// disconnected, which leaves this connection not open.
			for (OdxCLJStatement s : m_statements)
			{
				s.clear();
			}
			m_statements.clear();
		}
		if (m_status != null)
		{
			m_status.disconnect();
			m_status = null;
		}
	}

	private void trace(String name)
	{
		OdxCLJTrace.print(this, name);
	}

	public OdxCLJConnection()
	{
		trace(null);
		m_connections = new OdxCLJPoolArray<OdxCLJConnection>();
		m_statements = new ArrayList<OdxCLJStatement>();
	}

	public void open(String url, Properties options) throws SQLException
	{
		trace("open");
		// URL and options are stored only after connect succeeds, so a failed open leaves the
		// instance out of the pool.
		connect(url, options);
		m_url = url;
		// The given options become defaults rather than a copy, so lookups fall through to that
		// object and later changes to it stay visible.
		m_options = new Properties(options);
		synchronized (m_connections)
		{
			m_connections.add(this);
		}
	}

	public boolean isReadOnly() throws SQLException
	{
		checkConnection();
		return m_status.getReadOnly();
	}

	public OdxCLJStatement createStatement(int resultSetType, int resultSetConcurrency, boolean noThread) throws SQLException
	{
		trace("createStatement");
		checkConnection();
		OdxCLJStatement statement = new OdxCLJStatement(this);
		statement.setResultSetType(resultSetType);
		statement.setResultSetConcurrency(resultSetConcurrency);
		statement.setNoThread(noThread);
		synchronized (m_statements)
		{
			m_statements.add(statement);
		}
		return statement;
	}

	public void close() throws SQLException
	{
		trace("close");
		synchronized (m_connections)
		{
			// Releases every pooled connection, this one included; afterwards each throws "not
			// open" on use until it is opened again.
			for (Iterator<OdxCLJConnection> ci = m_connections.iterator(); ci.hasNext();)
			{
				OdxCLJConnection c = ci.next();
				c.release();
			}
			m_connections.clear();
		}
	}

	public String getURL()
	{
		return m_url;
	}

	public String getUserName()
	{
		// Empty before open; after open it is null when no user property was given.
		return (m_options != null ? m_options.getProperty("user") : "");
	}

	public String getVersion() throws SQLException
	{
		checkConnection();
		return m_status.getVersion();
	}

	public String getEnvironmentName() throws SQLException
	{
		checkConnection();
		return m_status.getEnvironmentName();
	}

	public OdxCLJResultSet getEnvironment() throws SQLException
	{
		checkConnection();
		// Each metadata call builds a new result-set object over the current session.
		return (new OdxCLJEnvironmentInfo()).initialize(m_status);
	}

	public OdxCLJResultSet getDatabases() throws SQLException
	{
		checkConnection();
		return (new OdxCLJDatabaseInfo()).initialize(m_status);
	}

	public OdxCLJResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException
	{
		checkConnection();
		return (new OdxCLJTableInfo()).initialize(m_status, catalog, schemaPattern, tablePattern, types);
	}

	public OdxCLJResultSet getTableTypes() throws SQLException
	{
		checkConnection();
		// The table types list does not use the session, yet it still requires an open connection.
		return (new OdxCLJTableTypes()).initialize();
	}

	public OdxCLJResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException
	{
		checkConnection();
		return (new OdxCLJColumnInfo()).initialize(m_status, catalog, schemaPattern, tablePattern, columnPattern);
	}

	public OdxCLJResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		checkConnection();
		return (new OdxCLJPrimaryKeys()).initialize(m_status, catalog, schema, table);
	}

	public OdxCLJResultSet getIndexes(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		checkConnection();
		return (new OdxCLJIndexInfo()).initialize(m_status, catalog, schema, table, unique, approximate);
	}

	public OdxCLJResultSet getIndexComponents(String catalog, String schema, String table, String index) throws SQLException
	{
		checkConnection();
		return (new OdxCLJIndexComponentInfo()).initialize(m_status, catalog, schema, table, index);
	}
}
