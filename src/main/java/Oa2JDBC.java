/*
 * Exposes JDBC as flat static functions that take and return plain handles: a Connection,
 * Statement, ResultSet or metadata object goes in, and one call is forwarded to the standard JDBC
 * interfaces or to the belretix driver's own classes. The expected sequence is getConnection,
 * createStatement, execute, then either getUpdateCount or getResultSet, then getResultSetMetaData
 * and the column getters. After that comes nextRow with the value getters and wasNull, and finally
 * closeResultSet, closeStatement and disconnect. Failures propagate as exceptions, which
 * getErrorCode and getErrorMessage turn into a number and a text.
 */
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import belretix.jdbc.OdxJDBCResultSetMetaData;
import belretix.jdbc.OdxJDBCStatement;

public class Oa2JDBC {
	public static Connection getConnection(
		String url,
		String hostOaConnectOptions) throws Exception {

		// Loading the driver class by name lets it register with DriverManager, so the
		// getConnection calls below can resolve the URL to it.
		Class.forName ("belretix.jdbc.OdxJDBCDriver");
		// A null options string connects with the bare URL; an empty string is not null and is
		// still sent as a property.
		if (hostOaConnectOptions == null)
			return DriverManager.getConnection(url);

			        Properties props = new Properties();
        // The whole option string is passed to the driver as one property, under the key
        // HOSTOACONNECTOPTIONS.
        props.setProperty("HOSTOACONNECTOPTIONS", hostOaConnectOptions);

        return DriverManager.getConnection (url, props);
	}

	public static Statement createStatement ( Connection conn ) throws Exception {

		return conn.createStatement();
	}

	public static boolean execute (
		Statement stmt,
		String query ) throws Exception {

		// True means the first result is a ResultSet for getResultSet; false means an update count
		// or no result, read through getUpdateCount.
		return stmt.execute(query);
	}

	public static int getUpdateCount (
		Statement stmt) throws Exception {

		// Per JDBC this is -1 when the current result is a ResultSet or there are no more results.
		return stmt.getUpdateCount();
	}

	public static int getQualCount (
		Statement stmt) throws Exception {

		// The cast throws ClassCastException unless the statement came from the belretix driver;
		// getParentCount and getPreintCount rely on the same cast.
		return ((OdxJDBCStatement)stmt).getQualifyingCount();
	}

	public static int getParentCount (
		Statement stmt) throws Exception {

		return ((OdxJDBCStatement)stmt).getParentCount();
	}

	public static int getPreintCount (
		Statement stmt) throws Exception {

		return ((OdxJDBCStatement)stmt).getPreIntersectCount();
	}

	public static ResultSet getResultSet (
		Statement stmt) throws Exception {

		// Null when the current result is an update count rather than rows.
		return stmt.getResultSet();
	}

	public static ResultSetMetaData getResultSetMetaData (
		ResultSet resultSet) throws Exception {

		return resultSet.getMetaData();
	}

	public static int getResultColumnCount (
		ResultSetMetaData meta) throws Exception {

		return meta.getColumnCount();
	}	

	public static int getResultColumnType (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		// The parameter is the driver's own metadata class, so the object from
		// getResultSetMetaData must be of that type; only getResultColumnCount and
		// getResultColumnScale accept the plain interface.
		return meta.getType(column);
	}	

	public static int getResultColumnSubtype (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getSubtype(column);
	}	

	public static String getResultColumnEnvironment (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		// The environment is read from the JDBC catalog name.
		return meta.getCatalogName(column);
	}	

	public static String getResultColumnDatabase (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		// The database is read from the JDBC schema name.
		return meta.getSchemaName(column);
	}	

	public static String getResultColumnTable (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getTableName(column);
	}	

	public static String getResultColumnName (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getColumnName(column);
	}	

	public static String getResultColumnAlias (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getAlias(column);
	}	

	public static int getResultColumnDatatype (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getOaDatatype(column);
	}	

	public static int getResultColumnLength (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getOaLength(column);
	}	

	public static int getResultColumnUsage (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getUsage(column);
	}	

	public static int getResultColumnOccur (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getOccurrences(column);
	}	

	public static String getResultColumnOptions (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getOptions(column);
	}	

	public static int getResultColumnScale (
		ResultSetMetaData meta,
		int column) throws Exception {

		// Uses the standard interface, so it works with any driver's metadata.
		return meta.getScale(column);
	}

	public static int getResultColumnReqDatatype(
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getRequiredDatatype(column);
	}	

	public static int getResultColumnReqLength (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getRequiredLength(column);
	}	

	public static int getResultColumnReqUsage (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getRequiredUsage(column);
	}	

	public static String getResultColumnReqOptions (
		OdxJDBCResultSetMetaData meta,
		int column) throws Exception {

		return meta.getRequiredOptions(column);
	}	

	public static boolean nextRow (
		ResultSet resultSet) throws Exception {

		// The cursor starts before the first row, so this must return true once before any value
		// getter is called.
		return resultSet.next();
	}	

	public static String getString (
		ResultSet resultSet,
		int column) throws Exception {

		// Column numbers are 1-based, as everywhere in JDBC.
		return resultSet.getString(column);
	}	

	public static long getLong (
		ResultSet resultSet,
		int column) throws Exception {

		// SQL NULL comes back as 0 from the numeric getters, so wasNull is needed to tell the two
		// apart.
		return resultSet.getLong(column);
	}	

	public static int getInt (
		ResultSet resultSet,
		int column) throws Exception {

		return resultSet.getInt(column);
	}	

	public static short getShort (
		ResultSet resultSet,
		int column) throws Exception {

		return resultSet.getShort(column);
	}	

	public static double getDouble (
		ResultSet resultSet,
		int column) throws Exception {

		return resultSet.getDouble(column);
	}	

	public static float getFloat (
		ResultSet resultSet,
		int column) throws Exception {

		return resultSet.getFloat(column);
	}	

	public static boolean wasNull (
		ResultSet resultSet) throws Exception {

		// Reflects only the most recent getter call on this result set.
		return resultSet.wasNull();
	}	

	public static DatabaseMetaData getDatabaseMetaData(
		Connection conn) throws Exception {

		return conn.getMetaData();
	}	

	public static String getDatabaseProductVersion (
		DatabaseMetaData meta) throws Exception {

		return meta.getDatabaseProductVersion();
	}	

	public static void closeResultSet (
		ResultSet resultSet) throws Exception {

		resultSet.close();
	}	

	public static void closeStatement (
		Statement stmt ) throws Exception {

		stmt.close();
	}	

	public static void disconnect (
		Connection conn) throws Exception {

		conn.close();
	}	

	public static int getErrorCode(
		Throwable exception) {

 		// Exceptions that are not SQLException map to 0, as do SQLExceptions carrying no vendor
 		// code.
 		if ( exception instanceof SQLException )
			return ((SQLException) exception).getErrorCode();
		else
			return 0;
	}

	public static String getErrorMessage(
		Throwable exception ) {

 		// May be null when the exception was created without a message.
 		return exception.getMessage();
	}

	public static String getMemoryInfo() {

		// All three figures are bytes, for example "Free: 1024,Total: 4096,Max: 8192"; free is
		// part of total, and max is the limit the heap may grow to.
		return "Free: " + Runtime.getRuntime().freeMemory() +
			   ",Total: " +Runtime.getRuntime().totalMemory() +
			   ",Max: " + Runtime.getRuntime().maxMemory();
	}

	public static void setTraceFile(
		String traceFileName ) throws Exception {

		// Opens the file in append mode so earlier trace output is kept; the writer becomes the
		// global DriverManager log for every driver in the JVM.
		DriverManager.setLogWriter (new PrintWriter (new FileWriter (traceFileName, true)));
	} 
}
