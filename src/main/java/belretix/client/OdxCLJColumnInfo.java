/*
 * Presents column descriptions for a catalog, schema, table and column as an 18-column result set
 * laid out like JDBC getColumns. initialize fetches a byte buffer from the session status, takes
 * the row count from it and declares the column layout. It must run before any value is read. The
 * getters then read the current row from the buffer through native helpers or return fixed values,
 * and close drops the buffer.
 */
package belretix.client;

import java.sql.SQLException;
import java.sql.Types;

public final class OdxCLJColumnInfo extends OdxCLJResultSet
{
	/**
	 * Buffer holding every matching column's entry; it is read per row by the native helpers and
	 * set to null by close.
	 */
	private byte[] m_columnInfo;

	protected OdxCLJColumnInfo initialize(OdxCLJStatus status, String catalog, String schema, String table, String column) throws SQLException
	{
		m_columnInfo = status.getColumnInfo(catalog, schema, table, column);
		// One result row per entry the native helper counts in the buffer.
		setRowCount(OdxCLJNative.getInfoCount(m_columnInfo));
		setColumnCount(18);
		setColumnInfo(1, "TABLE_CAT", Types.CHAR, 32);
		setColumnInfo(2, "TABLE_SCHEM", Types.CHAR, 32);
		setColumnInfo(3, "TABLE_NAME", Types.CHAR, 32);
		setColumnInfo(4, "COLUMN_NAME", Types.CHAR, 32);
		setColumnInfo(5, "DATA_TYPE", Types.SMALLINT, 2);
		setColumnInfo(6, "TYPE_NAME", Types.CHAR, 32);
		setColumnInfo(7, "COLUMN_SIZE", Types.INTEGER, 4);
		setColumnInfo(8, "BUFFER_LENGTH", Types.SMALLINT, 2);
		setColumnInfo(9, "DECIMAL_DIGITS", Types.INTEGER, 4);
		setColumnInfo(10, "NUM_PREC_RADIX", Types.INTEGER, 4);
		setColumnInfo(11, "NULLABLE", Types.INTEGER, 4);
		setColumnInfo(12, "REMARKS", Types.CHAR, 60);
		setColumnInfo(13, "COLUMN_DEF", Types.CHAR, 32);
		setColumnInfo(14, "SQL_DATA_TYPE", Types.INTEGER, 4);
		setColumnInfo(15, "SQL_DATETIME_SUB", Types.INTEGER, 4);
		setColumnInfo(16, "CHAR_OCTET_LENGTH", Types.INTEGER, 4);
		setColumnInfo(17, "ORDINAL_POSITION", Types.INTEGER, 4);
		setColumnInfo(18, "IS_NULLABLE", Types.CHAR, 4);
		return this;
	}

	@Override
	protected String getValueString(int column)
	{
		switch (column)
		{
		case 1:
		case 2:
		case 3:
		case 4:
			// Names are read from the buffer at the same index as the result column.
			return OdxCLJNative.getColumnInfoValueString(m_columnInfo, getRow(), column);
		case 6:
			// TYPE_NAME is derived from the numeric type stored at buffer column 5, the same value
			// returned for DATA_TYPE.
			return OdxCLJNative.getTypeName(OdxCLJNative.getColumnInfoValueInt(m_columnInfo, getRow(), 5));
		case 12:
		case 13:
			// REMARKS and COLUMN_DEF are always null and IS_NULLABLE is always empty; other
			// columns yield null here.
			return null;
		case 18:
			return "";
		}
		return null;
	}

	@Override
	protected int getValueInt(int column)
	{
		switch (column)
		{
		case 11:
			// NULLABLE is 2 for every row, the value JDBC names columnNullableUnknown.
			return 2;
		case 7:
		case 9:
		case 16:
		case 17:
		case 5:
			// These integers are read from the buffer at the same column index.
			return OdxCLJNative.getColumnInfoValueInt(m_columnInfo, getRow(), column);
		case 10:
			return 10;
		case 8:
		case 14:
		case 15:
			// Columns without data in the buffer, and any column not listed, read as 0.
			return 0;
		}
		return 0;
	}

	@Override
	public void close() throws SQLException
	{
		super.close();
		// The buffer is released after the base class has closed.
		m_columnInfo = null;
	}
}
