/*
 * Presents a client result set as a JDBC ResultSet, passing cursor moves, the client's typed reads
 * and row changes straight to the wrapped OdxCLJResultSet. Values the client has no getter for are
 * built from getString: BigDecimal parses the text; byte arrays, Blobs and binary streams decode
 * it as Base64; the text streams wrap it; null text gives null. Every working setter turns its
 * value into a string or null and hands it to updateColumnValue, with bytes as Base64 and dates as
 * millisecond counts. Outside the last section, each label overload resolves its label with
 * findColumn and calls the index overload; calls in that section throw the not-implemented error.
 */
package belretix.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;

import belretix.client.OdxCLJException;
import belretix.client.OdxCLJResultSet;
import belretix.client.OdxCLJTrace;

/**
 * The class is final and its constructor protected, so instances come only from this package, for
 * example from OdxJDBCDatabaseMetaData with a null statement.
 */
public final class OdxJDBCResultSet implements ResultSet {

    /**
     * Null when the result set came from database metadata; getStatement returns it as it is.
     */
    private OdxJDBCStatement m_statement;
    /**
     * Every working call ends here, and this wrapper keeps no cursor or row state of its own.
     */
    private OdxCLJResultSet m_oaResultSet;

    // ----------------------------------------------------------------------------------------------------
    // Wrap a client result set; the statement is null for database metadata
    // ----------------------------------------------------------------------------------------------------
    protected OdxJDBCResultSet(OdxJDBCStatement statement, OdxCLJResultSet oaResultSet) {
        // Traces with a null method name before the fields are set, which is fine because trace
        // uses only this.
        trace(null);
        m_statement = statement;
        m_oaResultSet = oaResultSet;
    }

    // ----------------------------------------------------------------------------------------------------
    // Trace Method
    // ----------------------------------------------------------------------------------------------------
    private void trace(String method) {
        // Each traced call passes this object and the method name to OdxCLJTrace.
        OdxCLJTrace.print(this, method);
    }

    // ----------------------------------------------------------------------------------------------------
    // Displays the contents of the Result Set
    // ----------------------------------------------------------------------------------------------------
    protected void dump() {
        // Writes two trace lines: this wrapper, then the string form of the wrapped client result
        // set.
        OdxCLJTrace.print("Inside " + this);
        OdxCLJTrace.print(" - " + m_oaResultSet);
    }

    // ----------------------------------------------------------------------------------------------------
    // Read a stream of the given length
    // ----------------------------------------------------------------------------------------------------
    private static byte[] readBytes(InputStream x, int length) throws SQLException {
        // The array always has length entries; readNBytes stops early at end of stream and leaves
        // the unread tail at zero, so length 5 on a 3-byte stream gives the 3 bytes followed by
        // two zeros. A negative length throws NegativeArraySizeException before any read.
        byte[] b = new byte[length];
        try {
            x.readNBytes(b, 0, length);
        } catch (IOException e) {
            // The IOException is converted by OdxCLJException.error and thrown, so callers see the
            // driver's error type.
            throw OdxCLJException.error(e);
        }
        return b;
    }

    // ----------------------------------------------------------------------------------------------------
    // Cursor movement and position
    // ----------------------------------------------------------------------------------------------------
    public boolean next() throws SQLException {
        return m_oaResultSet.next();
    }

    public void close() throws SQLException {
        trace("close");
        // Closing the wrapper closes the client result set but leaves the statement untouched.
        m_oaResultSet.close();
    }

    public boolean wasNull() throws SQLException {
        // getBigDecimal, getBytes, getBlob and the stream getters all read through getString, so
        // wasNull after any of them reports on that same column read.
        return m_oaResultSet.wasNull();
    }

    public int findColumn(String columnLabel) throws SQLException {
        // Every label overload resolves its label here, so label matching for all getters and
        // setters is whatever the client's getColumnNumber applies.
        return m_oaResultSet.getColumnNumber(columnLabel);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // Each call builds a new metadata object, and all of them wrap the same client result set.
        return new OdxJDBCResultSetMetaData(m_oaResultSet);
    }

    public Statement getStatement() throws SQLException {
        return m_statement;
    }

    public boolean isBeforeFirst() throws SQLException {
        return m_oaResultSet.isBeforeFirst();
    }

    public boolean isAfterLast() throws SQLException {
        return m_oaResultSet.isAfterLast();
    }

    public boolean isFirst() throws SQLException {
        return m_oaResultSet.isFirst();
    }

    public boolean isLast() throws SQLException {
        return m_oaResultSet.isLast();
    }

    public void beforeFirst() throws SQLException {
        m_oaResultSet.beforeFirst();
    }

    public void afterLast() throws SQLException {
        m_oaResultSet.afterLast();
    }

    public boolean first() throws SQLException {
        return m_oaResultSet.first();
    }

    public boolean last() throws SQLException {
        return m_oaResultSet.last();
    }

    public boolean absolute(int row) throws SQLException {
        return m_oaResultSet.absolute(row);
    }

    public boolean relative(int rows) throws SQLException {
        return m_oaResultSet.relative(rows);
    }

    public boolean previous() throws SQLException {
        return m_oaResultSet.previous();
    }

    public int getRow() throws SQLException {
        return m_oaResultSet.getRow();
    }

    public int getType() throws SQLException {
        return m_oaResultSet.getType();
    }

    public int getConcurrency() throws SQLException {
        return m_oaResultSet.getConcurrency();
    }

    public void setFetchDirection(int direction) throws SQLException {
        m_oaResultSet.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return m_oaResultSet.getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException {
        m_oaResultSet.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return m_oaResultSet.getFetchSize();
    }

    public SQLWarning getWarnings() throws SQLException {
        // Warnings are never collected, so this is always null.
        return null;
    }

    public void clearWarnings() throws SQLException {
        // Warnings are not reported
    }

    // ----------------------------------------------------------------------------------------------------
    // Column values by index and by label
    // ----------------------------------------------------------------------------------------------------
    public String getString(int columnIndex) throws SQLException {
        // The derived getters below all start from this text value.
        return m_oaResultSet.getColumnValueString(columnIndex);
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueBoolean(columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    public byte getByte(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueByte(columnIndex);
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    public short getShort(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueShort(columnIndex);
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    public int getInt(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueInt(columnIndex);
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    public long getLong(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueLong(columnIndex);
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    public float getFloat(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueFloat(columnIndex);
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    public double getDouble(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueDouble(columnIndex);
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // Blanks around the text are trimmed first: " 12.50 " gives 12.50 with scale 2; text that
        // is not a number makes the BigDecimal constructor throw NumberFormatException.
        return value == null ? null : new BigDecimal(value.trim());
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // The trimmed text is decoded as standard Base64: "AQID" gives bytes 1, 2, 3, and text
        // that is not valid Base64 makes the decoder throw IllegalArgumentException.
        return value == null ? null : Base64.getDecoder().decode(value.trim());
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    public Date getDate(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueDate(columnIndex);
    }

    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public Time getTime(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueTime(columnIndex);
    }

    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    public Object getObject(int columnIndex) throws SQLException {
        return m_oaResultSet.getColumnValueObject(columnIndex);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        byte[] value = getBytes(columnIndex);
        // The Blob holds the bytes decoded at the time of this call.
        return value == null ? null : new OdxJDBCBlob(value);
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // ISO-8859-1 gives one byte per character, and characters above U+00FF are written as '?'.
        return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.ISO_8859_1));
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // The bytes are UTF-8, so A takes one byte and é two.
        return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
    }

    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        // The reader works on the whole column text read at the time of this call.
        return value == null ? null : new StringReader(value);
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] value = getBytes(columnIndex);
        // The stream holds the Base64-decoded bytes from getBytes.
        return value == null ? null : new ByteArrayInputStream(value);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = getBigDecimal(columnIndex);
        // Rounds half up to the given scale: "2.345" with scale 2 gives 2.35, while "2.344" gives
        // 2.34.
        return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    /**
     * The Calendar is not used here or in the time and timestamp overloads below, so each gives
     * the same result as its overload without one.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getDate(columnIndex);
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    // ----------------------------------------------------------------------------------------------------
    // Changes to the current row or the insert row
    // ----------------------------------------------------------------------------------------------------
    public void updateNull(int columnIndex) throws SQLException {
        // Writing NULL means passing null to updateColumnValue, which the object setters below
        // also do for a null argument.
        m_oaResultSet.updateColumnValue(columnIndex, null);
    }

    public void updateNull(String columnLabel) throws SQLException {
        updateNull(findColumn(columnLabel));
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        // The text is passed as it is, null included.
        m_oaResultSet.updateColumnValue(columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // Booleans and numbers are written in their Java string form, so true becomes "true" and a
        // byte of -5 becomes "-5".
        m_oaResultSet.updateColumnValue(columnIndex, String.valueOf(x));
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        m_oaResultSet.updateColumnValue(columnIndex, String.valueOf(x));
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        m_oaResultSet.updateColumnValue(columnIndex, String.valueOf(x));
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        m_oaResultSet.updateColumnValue(columnIndex, String.valueOf(x));
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        m_oaResultSet.updateColumnValue(columnIndex, String.valueOf(x));
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        // Float text comes from String.valueOf, so 0.1f becomes "0.1" and 1e10f becomes "1.0E10".
        m_oaResultSet.updateColumnValue(columnIndex, String.valueOf(x));
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        m_oaResultSet.updateColumnValue(columnIndex, String.valueOf(x));
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        // BigDecimal.toString can use exponent notation: new BigDecimal("1E+3") is written as
        // "1E+3", not "1000".
        m_oaResultSet.updateColumnValue(columnIndex, x == null ? null : x.toString());
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        // The encoding matches the decoding in getBytes, so bytes 1, 2, 3 are written as "AQID"
        // and read back unchanged.
        m_oaResultSet.updateColumnValue(columnIndex, x == null ? null : Base64.getEncoder().encodeToString(x));
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        // Dates, times and timestamps are written as decimal milliseconds since the epoch, not as
        // date text; one day after the epoch becomes "86400000".
        m_oaResultSet.updateColumnValue(columnIndex, x == null ? null : String.valueOf(x.getTime()));
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        m_oaResultSet.updateColumnValue(columnIndex, x == null ? null : String.valueOf(x.getTime()));
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        // getTime gives whole milliseconds, so a timestamp's nanoseconds below one millisecond are
        // not written.
        m_oaResultSet.updateColumnValue(columnIndex, x == null ? null : String.valueOf(x.getTime()));
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        // Any other object is written through its toString.
        m_oaResultSet.updateColumnValue(columnIndex, x == null ? null : x.toString());
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        // scaleOrLength is ignored, so this behaves like the two-argument updateObject.
        updateObject(columnIndex, x);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        // The blob is read whole from position 1, since blob positions start at 1, and is stored
        // as Base64 through updateBytes.
        updateBytes(columnIndex, x == null ? null : x.getBytes(1, (int) x.length()));
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        // readBytes supplies exactly length bytes, and each byte becomes one character.
        updateString(columnIndex, new String(readBytes(x, length), StandardCharsets.ISO_8859_1));
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        // The stream's bytes are stored as Base64 through updateBytes.
        updateBytes(columnIndex, readBytes(x, length));
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        // The buffer holds length chars, and the loop keeps reading until it is full or read
        // returns -1, adding each partial read to n. For length 6 with reads of "abc" then "def",
        // n goes 0, 3, 6. If the reader ends after "abc", the last three chars stay the NUL
        // character and remain in the string.
        char[] cbuf = new char[length];
        try {
            for (int n = 0, r; n < length && (r = x.read(cbuf, n, length - n)) >= 0; n += r);
        } catch (IOException e) {
            throw OdxCLJException.error(e);
        }
        updateString(columnIndex, new String(cbuf));
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    public void updateRow() throws SQLException {
        // The row calls go straight to the client result set, with no checks here.
        m_oaResultSet.updateRow();
    }

    public void insertRow() throws SQLException {
        m_oaResultSet.insertRow();
    }

    public void deleteRow() throws SQLException {
        m_oaResultSet.deleteRow();
    }

    public void cancelRowUpdates() throws SQLException {
        m_oaResultSet.cancelRowUpdates();
    }

    public void moveToInsertRow() throws SQLException {
        m_oaResultSet.moveToInsertRow();
    }

    public void moveToCurrentRow() throws SQLException {
        m_oaResultSet.moveToCurrentRow();
    }

    public boolean rowUpdated() throws SQLException {
        // Always false, matching the metadata's updatesAreDetected, insertsAreDetected and
        // deletesAreDetected answers.
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    // ----------------------------------------------------------------------------------------------------
    // Not supported by this result set
    // ----------------------------------------------------------------------------------------------------
    public String getCursorName() throws SQLException {
        // The cursor name, holdability, refreshRow and isClosed all throw, so a caller checking
        // isClosed gets an exception instead of a boolean.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public int getHoldability() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void refreshRow() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public boolean isClosed() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        // The mapped and typed getObject overloads throw; only the one-argument getObject works.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Ref getRef(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        // getClob throws, while the same text is available through getString or
        // getCharacterStream.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Clob getClob(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Array getArray(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public URL getURL(int columnIndex) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public URL getURL(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        // Row ids throw, which matches ROWID_UNSUPPORTED in the metadata.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public String getNString(int columnIndex) throws SQLException {
        // The N variants throw, while getString reads the same column text.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public String getNString(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        // updateNString throws, while updateString stores text.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    /**
     * Of the stream setters, only the ones above with an int length work; the ones with no length
     * or a long length throw.
     */
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    /**
     * Stream-based Blob setters throw, while updateBlob with a Blob and updateBinaryStream with an
     * int length store bytes.
     */
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        // Clob setters throw, while updateString or updateCharacterStream with an int length store
        // text.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }
}
