/*
 * Implements a JDBC prepared statement by building the final SQL as plain text instead of sending
 * parameters separately. The prepared text is split at each '?' into fragments, and each
 * placeholder gets one slot that holds a ready-made SQL literal. The setters turn Java values into
 * that literal text. The execute methods and addBatch splice fragments and literals into one
 * string and hand it to the parent statement's string-based methods. initialize must run before
 * any setter or execute call, and many of the newer JDBC setters throw a not-implemented error.
 */
package belretix.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;

import belretix.client.OdxCLJConnection;
import belretix.client.OdxCLJException;

public final class OdxJDBCPreparedStatement extends OdxJDBCStatement implements PreparedStatement {

	/**
	 * One slot per placeholder, holding literal text already formatted for SQL: quoted strings,
	 * bare digits or the keyword NULL. A null entry means the parameter has not been set. The
	 * array length is always the fragment count minus one.
	 */
	private String[] m_values;

	/**
	 * Text between placeholders, in order. It stays null until prepareStatement runs, and checkSQL
	 * relies on that to detect an unprepared statement.
	 */
	private ArrayList<String> m_sqls;

	protected OdxJDBCPreparedStatement(OdxJDBCConnection conn) {
		super(conn);
	}

	/**
	 * The parent setup runs first, then the SQL is parsed, so the fragment and slot arrays exist
	 * before any setter is reached.
	 */
	protected void initialize(OdxCLJConnection connection, String sql, int type, int conc, boolean noThread) throws SQLException {
		initialize(connection, type, conc, noThread);
		prepareStatement(sql);
	}

	/**
	 * Splits on every '?', wherever it appears, including inside quoted text. For example, "SELECT
	 * * FROM t WHERE a=? AND b=?" gives the fragments "SELECT * FROM t WHERE a=", " AND b=" and
	 * "", with two value slots. A lone "?" gives two empty fragments and one slot.
	 */
	private void prepareStatement(String sql) {
		m_sqls = new ArrayList<String>();
		int index;
		while ((index = sql.indexOf("?")) >= 0) {
			if (index == 0)
				m_sqls.add("");
			else
				m_sqls.add(sql.substring(0, index));
			// A '?' in the last position leaves nothing after it, so the remainder becomes empty
			// and the loop stops.
			if (index < (sql.length() - 1))
				sql = sql.substring(index + 1);
			else
				sql = "";
		}
		m_sqls.add(sql);
		// The final remainder is always added, so the fragment list is never empty and the slot
		// count can be zero.
		m_values = new String[m_sqls.size() - 1];
	}

	/**
	 * Interleaves fragment i with value i, then appends the last fragment. With fragments "a=", "
	 * AND b=", "" and values "1", "'x'", the result is "a=1 AND b='x'". Any unset slot aborts the
	 * build with an error.
	 */
	private String combineSQL() throws SQLException {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for (; i < m_values.length; i++) {
			if (m_values[i] == null)
				throw OdxCLJException.error(OdxCLJException.DL_MSG_VALUE_NEEDED);
			sb.append(m_sqls.get(i));
			sb.append(m_values[i]);
		}
		// After the loop, i equals the slot count, which picks the trailing fragment.
		sb.append(m_sqls.get(i));
		return sb.toString();
	}

	private void checkSQL() throws SQLException {
		if (m_sqls == null)
			throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_PREPARED_SQL);
	}

	/**
	 * JDBC parameter indexes are 1-based, so the valid range is 1 to the slot count. It also
	 * confirms that the statement was prepared.
	 */
	private void checkIndex(int index) throws SQLException {
		checkSQL();
		if ((index <= 0) || (index > m_values.length))
			throw OdxCLJException.error(OdxCLJException.DL_MSG_INCORRECT_PARAM_INDEX);
	}

	/**
	 * Wraps the value in single quotes and puts a backslash before each quote or backslash. For
	 * example, O'Neil becomes 'O\'Neil'. The fast path copies the text unchanged when neither
	 * character occurs.
	 */
	private static String fixString(String s) {
		StringBuffer ret = new StringBuffer();
		ret.append("'");
		if ((s.indexOf("'")!=-1) || (s.indexOf("\\")!=-1)) {
			// escape quotes and backslashes so the value cannot end the literal
			for (int i=0; i<s.length(); i++) {
				char cr = s.charAt(i);
				if ((cr=='\'') || (cr=='\\'))
					ret.append('\\');
				ret.append(cr);
			}
		} else 
			ret.append(s); // does not have to do anything..
		ret.append("'");
		return ret.toString();
	}

	/**
	 * The SQL string is rebuilt on every call and the values are left in place, so the statement
	 * can be run again with the same parameters.
	 */
	public ResultSet executeQuery() throws SQLException {
		checkSQL();
		return super.executeQuery(combineSQL());
	}

	public int executeUpdate() throws SQLException {
		checkSQL();
		return super.executeUpdate(combineSQL());
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		checkIndex(parameterIndex);
		// The unquoted NULL keyword is stored whatever the sqlType is.
		m_values[parameterIndex - 1] = "NULL";
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		checkIndex(parameterIndex);
		// Booleans are stored as the bare digits 1 and 0.
		m_values[parameterIndex -1] = (x ? "1" : "0");
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		checkIndex(parameterIndex);
		m_values[parameterIndex -1] = String.valueOf(x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		checkIndex(parameterIndex);
		m_values[parameterIndex -1] = String.valueOf(x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		checkIndex(parameterIndex);
		m_values[parameterIndex -1] = String.valueOf(x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		checkIndex(parameterIndex);
		m_values[parameterIndex -1] = String.valueOf(x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		checkIndex(parameterIndex);
		// String.valueOf keeps Java's number format, so a large float such as 1e10f becomes 1.0E10
		// in the SQL.
		m_values[parameterIndex -1] = String.valueOf(x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
	    checkIndex(parameterIndex);
		m_values[parameterIndex -1] = String.valueOf(x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		checkIndex(parameterIndex);
	      // Stored unquoted as BigDecimal.toString(), which can use exponent notation for some
	      // scales.
	      m_values[parameterIndex -1] = x == null ? "NULL" : x.toString();
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		checkIndex(parameterIndex);
		m_values[parameterIndex - 1] = x == null ? "NULL" : fixString(x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
	    checkIndex(parameterIndex);
		// Bytes travel as quoted Base64 text. For example, {1,2,3} becomes 'AQID'. A null array
		// becomes NULL through setString.
		setString(parameterIndex, x == null ? null : Base64.getEncoder().encodeToString(x));
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
	    checkIndex(parameterIndex);
		// java.sql.Date.toString() gives yyyy-mm-dd, which is then quoted. Time and Timestamp
		// below follow the same pattern with their own toString forms.
		m_values[parameterIndex - 1] = x == null ? "NULL" : fixString(x.toString());
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		checkIndex(parameterIndex);
		m_values[parameterIndex - 1] = x == null ? "NULL" : fixString(x.toString());
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
	    checkIndex(parameterIndex);
		m_values[parameterIndex - 1] = x == null ? "NULL" : fixString(x.toString());
	}

	/**
	 * Reads up to length bytes into a buffer of exactly that size and decodes them as ISO-8859-1,
	 * so each byte becomes one character. The result is quoted like any string.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		checkIndex(parameterIndex);
		byte[] b = new byte[length];
		try {
			x.readNBytes(b, 0, length);
		} catch (IOException e) {
			throw OdxCLJException.error(e);
		}
		try {
			m_values[parameterIndex - 1] = fixString(new String(b, "8859_1"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw OdxCLJException.error(e);
		}
	}

	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		checkIndex(parameterIndex);
	   	byte[] b = new byte[length];
	    try {
	    	x.readNBytes(b, 0, length);
		} catch (IOException e) {
			throw OdxCLJException.error(e);
		}
		try {
			// Same as the ASCII variant, but the bytes are decoded as UTF-8.
			m_values[parameterIndex - 1] = fixString(new String(b, "UTF8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw OdxCLJException.error(e);
		}
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
	    checkIndex(parameterIndex);
	    byte[] b = new byte[length];
	    try {
	    	x.readNBytes(b, 0, length);
		} catch (IOException e) {
			throw OdxCLJException.error(e);
		}
		// The raw bytes go through setBytes, so binary streams end up as quoted Base64.
		setBytes(parameterIndex, b);
	}

	/**
	 * Resets every slot to unset, so combineSQL will refuse to build until each parameter is set
	 * again.
	 */
	public void clearParameters() throws SQLException {
	    for (int i=0;i<m_values.length;i++)
	    	m_values[i] = null;
	}

	/**
	 * Converts x through its toString() and the target type's parser, then delegates to the
	 * matching setter, which does the index check. A parse failure surfaces as an unchecked
	 * NumberFormatException. Types not listed fall through to default and leave the slot
	 * untouched.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		switch (targetSqlType) {
			case Types.BIGINT:
				setLong(parameterIndex, Long.parseLong(x.toString()));
			    break;
			case Types.BIT:
				// Boolean.valueOf yields true only for "true" in any letter case. Any other text,
				// such as "1", stores 0.
				setBoolean(parameterIndex, Boolean.valueOf(x.toString()));
			    break;
			case Types.TINYINT:
				setByte(parameterIndex, Byte.parseByte(x.toString()));
			    break;
			case Types.SMALLINT:
				setShort(parameterIndex, Short.parseShort(x.toString()));
			    break;
			case Types.INTEGER:
				setInt(parameterIndex, Integer.parseInt(x.toString()));
			    break;
			case Types.FLOAT:
			case Types.REAL:
				setFloat(parameterIndex, Float.parseFloat(x.toString()));
			    break;
			case Types.DOUBLE:
				setDouble(parameterIndex, Double.parseDouble(x.toString()));
			    break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				BigDecimal bd = new BigDecimal(x.toString());
				bd.setScale(scale);
				setBigDecimal(parameterIndex, bd);
			    break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				setString(parameterIndex, x.toString());
			    break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Temporal targets are stored as quoted text, taken from x.toString() whatever the
				// object's class is.
				setString(parameterIndex, x.toString());
			    break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				if (x instanceof Blob)
					setBlob(parameterIndex, (Blob) x);
				else if (x instanceof byte[])
					setBytes(parameterIndex, (byte[]) x);
				else if (x instanceof Serializable) {
					try {
						ByteArrayOutputStream bops = new ByteArrayOutputStream();
						ObjectOutputStream oops = new ObjectOutputStream(bops);
						oops.writeObject(x);
						oops.flush();
						setBytes(parameterIndex, bops.toByteArray());
					} catch (IOException ioe) {
						throw OdxCLJException.error(ioe);
					}
				} else 
					throw OdxCLJException.error(OdxCLJException.DL_MSG_UNKNOWN_OBJECT_TYPE);
			    break;
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.DISTINCT:
			case Types.STRUCT:
			case Types.ARRAY:
			case Types.CLOB:
			case Types.REF:
				throw OdxCLJException.error(OdxCLJException.DL_MSG_OBJECT_NOT_SUPPORTED);
			default:
				break;
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		setObject(parameterIndex, x, targetSqlType, 0);
	}

	/**
	 * Numbers, Booleans and Characters go through setString, so they are quoted: Integer 5 becomes
	 * '5', unlike setInt's bare 5. A null x matches no instanceof test, falls to the BINARY path
	 * and throws the unknown-object-type error.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
	    checkIndex(parameterIndex);
		if (x instanceof Number || x instanceof Boolean || x instanceof Character)
			setString(parameterIndex, x.toString());
		else if (x instanceof Date)
			setDate(parameterIndex, (Date) x);
		else if (x instanceof Time)
			setTime(parameterIndex, (Time) x);
		else if (x instanceof Timestamp)
			setTimestamp(parameterIndex, (Timestamp) x);
		else if (x instanceof String)
			setString(parameterIndex, (String) x);
		else if (x instanceof StringBuffer)
			setString(parameterIndex, x.toString());
		else
			setObject(parameterIndex, x, Types.BINARY);
	}

	public boolean execute() throws SQLException {
		checkSQL();
		return super.execute(combineSQL());
	}

	/**
	 * Snapshots the fully built SQL into the parent's batch, then clears every slot, so each
	 * batched row must set all of its parameters again.
	 */
	public void addBatch() throws SQLException {
		super.addBatch(combineSQL());
		clearParameters();
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
	    checkIndex(parameterIndex);
	    char[] cbuf = new char[length];
	    try {
	    	// read may return fewer characters than requested, so the loop keeps reading until
	    	// length characters arrive or the stream ends.
	    	for (int n = 0, r; n < length && (r = reader.read(cbuf, n, length - n)) >= 0; n += r);
		} catch (IOException e) {
			throw OdxCLJException.error(e);
		}
		// The whole buffer is used, so if the stream ends early, the unfilled positions remain
		// '\0' characters in the literal.
		m_values[parameterIndex - 1] = fixString(new String(cbuf));
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
	    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	/**
	 * Buffers are int-sized, so blobs longer than Integer.MAX_VALUE are rejected. The stream is
	 * closed by try-with-resources after setBinaryStream has read it.
	 */
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
	    checkIndex(parameterIndex);
	    long len;
	    if ((len=x.length())>Integer.MAX_VALUE)
	    	throw OdxCLJException.error(OdxCLJException.DL_MSG_BINARY_TOO_LONG);
	    try (InputStream in = x.getBinaryStream()) {
	    	setBinaryStream(parameterIndex, in, (int) len);
	    } catch (IOException e) {
	    	throw OdxCLJException.error(e);
	    }
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
	    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
	    checkIndex(parameterIndex);
	    // The Array's toString() text is inserted as is, without quoting.
	    m_values[parameterIndex - 1] = x.toString();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
	    throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	/**
	 * The Calendar is ignored, and the value is formatted exactly as in the two-argument setter.
	 * setTime and setTimestamp below do the same.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		setDate(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		setTimestamp(parameterIndex, x);
	}

	/**
	 * Behaves like setNull(int, int): the type name is ignored.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
	    checkIndex(parameterIndex);
	    m_values[parameterIndex - 1] = "NULL";
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	/**
	 * Only setString handles text. The national-character variants throw not-implemented.
	 */
	public void setNString(int parameterIndex, String value) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	/**
	 * The long-length stream variants throw not-implemented, while the int-length variants above
	 * read the stream into memory.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	/**
	 * The stream-based Blob variants throw not-implemented. Only setBlob(int, Blob) reads blob
	 * data.
	 */
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}
}
