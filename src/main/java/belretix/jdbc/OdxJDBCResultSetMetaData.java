package belretix.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import belretix.client.OdxCLJException;
import belretix.client.OdxCLJResultSet;
import belretix.client.OdxCLJTrace;

/**
 * Read-only view of column metadata over one OdxCLJResultSet. Column numbers are passed through
 * unchanged, so their valid range is whatever m_oaResultSet accepts.
 */
public final class OdxJDBCResultSetMetaData implements ResultSetMetaData
{
	/**
	 * Held by reference, not copied, so every answer follows the result set's current state.
	 */
	private OdxCLJResultSet m_oaResultSet;

	//Primary constructor
	protected OdxJDBCResultSetMetaData(OdxCLJResultSet oaResultSet)
	{
		OdxCLJTrace.print(this, null);

		//Result set that supplies the metadata
		m_oaResultSet = oaResultSet;
	}

	//For debugging
	protected void dump()
	{
		OdxCLJTrace.print("Inside " + this);

		//Dump the private variables
		OdxCLJTrace.print(" - " + m_oaResultSet);
	}

	//Number of columns
	public int getColumnCount() throws SQLException
	{
		return m_oaResultSet.getColumnCount();
	}

	//Is column auto-incremented
	public boolean isAutoIncrement(int column) throws SQLException
	{
		//Not support by OA
		return false;
	}

	//Is column case sensitive
	public boolean isCaseSensitive(int column) throws SQLException
	{
		//Not supported by OA
		return false;
	}

	//Is column searchable
	public boolean isSearchable(int column) throws SQLException
	{
		//Always true for BelreTix
		return true;
	}

	//Is column currency
	public boolean isCurrency(int column) throws SQLException
	{
		//Not supported by OA
		return false;
	}

	//Is column nullable
	public int isNullable(int column) throws SQLException
	{
		//Don't know
		return ResultSetMetaData.columnNullableUnknown;
	}

	//Is column signed
	public boolean isSigned(int column) throws SQLException
	{
		// Only these six types report signed; any other type, numeric or not, reports false.
		switch(m_oaResultSet.getColumnDatatype(column))
		{
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
			return true;

		default:
			return false;
		}
	}

	//Recommended size for the column
	public int getColumnDisplaySize(int column) throws SQLException
	{
		return(m_oaResultSet.getColumnDisplaySize(column));
	}

	//Defined column label
	public String getColumnLabel(int column) throws SQLException
	{
		return(m_oaResultSet.getColumnLabel(column));
	}

	//Column name
	public String getColumnName(int column) throws SQLException
	{
		return(m_oaResultSet.getColumnName(column));
	}

	//SQL Schema name
	public String getSchemaName(int column) throws SQLException
	{
		// The schema is taken from the column's database.
		return(m_oaResultSet.getColumnDatabase(column));
	}

	//Column precision
	public int getPrecision(int column) throws SQLException
	{
		return(m_oaResultSet.getPrecision(column));
	}

	//Column scale
	public int getScale(int column) throws SQLException
	{
		return(m_oaResultSet.getScale(column));
	}

	//Column type
	public int getType(int column) throws SQLException
	{
		return(m_oaResultSet.getType(column));
	}

	//Column subtype
	public int getSubtype(int column) throws SQLException
	{
		return(m_oaResultSet.getSubtype(column));
	}

	//Column alias
	public String getAlias(int column) throws SQLException
	{
		return(m_oaResultSet.getAlias(column));
	}

	//Returns the OA Datatype
	public int getOaDatatype(int column) throws SQLException
	{
		return(m_oaResultSet.getOaDatatype(column));
	}

	//Returns the OA Length
	public int getOaLength(int column) throws SQLException
	{
		return(m_oaResultSet.getOaLength(column));
	}

	//Returns the field usage
	public int getUsage(int column) throws SQLException
	{
		return(m_oaResultSet.getUsage(column));
	}

	//Returns the field occurrences
	public int getOccurrences(int column) throws SQLException
	{
		return(m_oaResultSet.getOccurrences(column));
	}

	//Requested datatype
	public int getRequiredDatatype(int column) throws SQLException
	{
		return(m_oaResultSet.getRequiredDatatype(column));
	}

	//Requested Length
	public int getRequiredLength(int column) throws SQLException
	{
		return(m_oaResultSet.getRequiredLength(column));
	}

	//Requested usage
	public int getRequiredUsage(int column) throws SQLException
	{
		return(m_oaResultSet.getRequiredUsage(column));
	}
	
	//Returns the field options
	public String getOptions(int column) throws SQLException
	{
		return(m_oaResultSet.getOptions(column));
	}

	//Returns the requested options
	public String getRequiredOptions(int column) throws SQLException
	{
		return(m_oaResultSet.getRequiredOptions(column));
	}

	//SQL table name
	public String getTableName(int column) throws SQLException
	{
		return m_oaResultSet.getColumnTable(column);
	}

	//SQL catalog name
	public String getCatalogName(int column) throws SQLException
	{
		// The catalog is taken from the column's environment.
		return(m_oaResultSet.getColumnEnvironment(column));
	}

	//Column java.sql.Type
	public int getColumnType(int column) throws SQLException
	{
		return(m_oaResultSet.getColumnDatatype(column));
	}

	//Returns the name of the datatype
	public String getColumnTypeName(int column) throws SQLException
	{
		// Names are coarse. REAL and FLOAT both give FLOAT, all four integer widths give INTEGER,
		// TIMESTAMP gives DATETIME, and any type not listed gives UNKNOWN.
		switch (getColumnType(column))
		{
		case Types.BIT:
			return "BOOLEAN";
		case Types.REAL:
			return "FLOAT";
		case Types.FLOAT:
			return "FLOAT";
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return "INTEGER";
		case Types.CHAR:
			return "CHAR";
		case Types.VARCHAR:
			return "VARCHAR";
		case Types.BINARY:
			return "BINARY";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "DATETIME";
		default:
			return "UNKNOWN";
		}
	}

	//Is column only readable
	public boolean isReadOnly(int column) throws SQLException
	{
		return(m_oaResultSet.isReadOnly(column));
	}

	//Is column writable
	public boolean isWritable(int column) throws SQLException
	{
		// Always the inverse of isReadOnly, while isDefinitelyWritable still answers false for
		// every column.
		return(!m_oaResultSet.isReadOnly(column));
	}

	//Is column data safely writable
	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		//We don't know for sure
		return false;
	}

	//Class name of column as reported by a java.lang.String
	public String getColumnClassName(int column) throws SQLException
	{
		// REAL maps to Float but FLOAT maps to Double, following the JDBC rule that FLOAT is
		// double precision. Types not listed return null instead of a class name.
		switch (getColumnType(column))
		{
		case Types.BIT:
			return "java.lang.Boolean";

		case Types.REAL:
			return "java.lang.Float";

		case Types.FLOAT:
			return "java.lang.Double";

		case Types.SMALLINT:
			return "java.lang.Short";

		case Types.TINYINT:
			return "java.lang.Byte";

		case Types.INTEGER:
			return "java.lang.Integer";

		case Types.BIGINT:
			return "java.lang.Long";

		case Types.CHAR:
		case Types.VARCHAR:
			return "java.lang.String";

		case Types.BINARY:
			// "[B" is the JVM class name of byte[].
			return "[B";

		case Types.DATE:
			return "java.sql.Date";

		case Types.TIME:
			return "java.sql.Time";

		case Types.TIMESTAMP:
			return "java.sql.Timestamp";

		default:
			return null;
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Throws rather than returning false, so a caller probing for a wrapper gets an
		// SQLException.
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
	}
}
