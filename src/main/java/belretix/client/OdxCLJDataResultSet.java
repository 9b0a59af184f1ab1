package belretix.client;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Result set that reads rows from the native result in blocks of fixed-size rows. Row numbers
 * start at 1. The current block covers rows m_fetchStartRow through m_fetchStartRow +
 * m_fetchRowCount - 1. Scrollable sets keep every fetched block in m_rowset so earlier rows can be
 * revisited.
 */
public final class OdxCLJDataResultSet extends OdxCLJResultSet {

	private int m_rowSize;

	private ArrayList<OdxCLJRowset> m_rowset;
	
	private int m_rowsetIndex;	//当前添加到Array中的row set的index
	
	private byte []	m_fetchBuffer;
	private byte [] m_nullIndBuffer;
	private int m_bufferRowCount;
	private int m_bufferSizeDefault = 48000;

	private int m_fetchRowRequest;	//default rows to fetch
	private int m_minRowsToFetch = 32;

	private int m_fetchRowCount;	//rows returned	
	private int m_fetchStartRow;
	/**
	 * Zero means the last row is not yet known. It becomes known when a fetch returns fewer rows
	 * than requested, and it is preset from max rows when that is set.
	 */
	private int m_totalRowCount;
	
	private String [] m_updateBuffer;
	private boolean [] m_updateFlags;
	private byte	[] m_oaResult;
	private int		m_endian;
	private OdxCLJStatus m_status;
	private OdxCLJStatement m_statement;

	private class OdxCLJRowset {

		private byte[] m_fetchBuffer;
		private byte[] m_nullIndBuffer;
		private int m_fetchStartRow;
		private int m_fetchRowCount;

		private OdxCLJRowset(byte[] fetchBuffer, byte[] nullIndBuffer, int fetchStartRow, int fetchRowCount)
		{
			m_fetchBuffer = fetchBuffer;
			m_nullIndBuffer = nullIndBuffer;
			m_fetchStartRow = fetchStartRow;
			m_fetchRowCount = fetchRowCount;
		}
	}

	protected OdxCLJDataResultSet(OdxCLJStatement stmt, OdxCLJStatus status, byte [] oaresult, int endian)
	{
		m_statement = stmt;
		m_status = status;
		m_endian = endian;
		m_oaResult = oaresult;
	}
	
	protected void initialize() throws SQLException {
		
		int max_result_col;
		String col_name;
		int col_index;
		
		max_result_col =  m_status.getStatusColumnCount();
		if(max_result_col == 0)
		{
			//result is non-query
			throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_RESULT_SET);
		}

		this.setColumnCount(max_result_col);
		if (this.getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
			if (m_status.getStatusUpdateFlag() == 0)
				this.setConcurrency(ResultSet.CONCUR_READ_ONLY);
		}

		m_rowSize = m_status.getStatusBufferLength();

		for (col_index = 1; col_index <= max_result_col; col_index++) {
			col_name = OdxCLJNative.getResultSetInfoString(m_oaResult, OdxCLJNative.RSI_LABEL, col_index);

			setColumnInfo(col_index, col_name,
					OdxCLJNative.getResultSetInfoInt(m_oaResult, OdxCLJNative.RSI_DATATYPE, col_index),
					OdxCLJNative.getResultSetInfoInt(m_oaResult, OdxCLJNative.RSI_LENGTH, col_index),
					OdxCLJNative.getResultSetInfoInt(m_oaResult, OdxCLJNative.RSI_PRECISION, col_index),
					OdxCLJNative.getResultSetInfoInt(m_oaResult, OdxCLJNative.RSI_SCALE, col_index));
		}

		//
		// calculate default rows to fetch
		//

		m_fetchRowRequest = calcRowsRequested();
		m_fetchStartRow = 1;
		
		if(this.getMaxRows() != 0)
			m_totalRowCount = this.getMaxRows();
	}

	private int getResultSetInfoInt(int index, int item) throws SQLException
	{
		checkResultSet();
		checkColumnNumber(index);
		return OdxCLJNative.getResultSetInfoInt(m_oaResult, item, index);
	}

	private String getResultSetInfoString(int index, int item) throws SQLException
	{
		checkResultSet();
		checkColumnNumber(index);
		return OdxCLJNative.getResultSetInfoString(m_oaResult, item, index);
	}

	protected String getValueString(int i) {
		return getValueString(i, false);
	}

	protected String getValueString(int index, boolean doTrim) {
		if (isQueryMode()) {
			String value;
			value = OdxCLJNative.getColumnValueString(m_fetchBuffer, m_oaResult,
					getRow() - m_fetchStartRow + 1, index, m_rowSize);
			if (doTrim && value != null)
				value = value.trim();

			return value;
		}
		else
		{
			if (m_updateBuffer != null)
				return m_updateBuffer[index];
			else
				return null;
		}
	}

	protected boolean getValueBoolean(int index) {
		if(isQueryMode()) {
			return OdxCLJNative.getColumnValueBoolean(m_fetchBuffer, m_oaResult,
				getRow() - m_fetchStartRow + 1, index, m_rowSize);
		}
		else {
			return (m_updateBuffer != null && m_updateBuffer[index] != null) ? 
					Boolean.valueOf(m_updateBuffer[index]) : false;
		}		
	}

	protected String getValueBigInt(int index)
	{
		if(isQueryMode()) {
			return OdxCLJNative.getColumnValueBigInt(m_fetchBuffer, m_oaResult,
				getRow() - m_fetchStartRow + 1, index, m_rowSize, m_endian);
		}
		else {
			return (m_updateBuffer != null) ? m_updateBuffer[index] : null;
		}
	}
	
	protected int getValueInt(int index) {
		
		if(isQueryMode()) {
			return OdxCLJNative.getColumnValueInt(m_fetchBuffer, m_oaResult,
				getRow() - m_fetchStartRow + 1, index, m_rowSize, m_endian);
		}
		else {
			return (m_updateBuffer != null && m_updateBuffer[index] != null) ? 
					Integer.valueOf(m_updateBuffer[index]) : 0;
		}
	}

	protected double getValueDouble(int index) {
		
		if(isQueryMode()) {
			return OdxCLJNative.getColumnValueDouble(m_fetchBuffer, m_oaResult,
				getRow() - m_fetchStartRow + 1, index, m_rowSize, m_endian);
		}
		else {
			return (m_updateBuffer != null && m_updateBuffer[index] != null) ? 
					Double.valueOf(m_updateBuffer[index]) : 0;
		}

	}

	protected long getValueTimestamp(int index) {

		if(isQueryMode()) {
			int[] timestamp = OdxCLJNative.getColumnValueTimestamp(
				m_fetchBuffer, m_oaResult, getRow() - m_fetchStartRow + 1,
				index, m_rowSize, m_endian);

			if (timestamp == null)
				return 0;

			// All-zero fields are treated as no value and give 0.
			if (timestamp[0] + timestamp[1] + timestamp[2] + timestamp[3]
				+ timestamp[4] + timestamp[5] + timestamp[6] == 0)
				return 0;

			Calendar cal = Calendar.getInstance();
			// Calendar months start at 0, while the fetched month starts at 1.
			cal.set(timestamp[0], timestamp[1] - 1, timestamp[2],
				timestamp[3], timestamp[4], timestamp[5]);
			cal.set(Calendar.MILLISECOND, timestamp[6]);
			return (cal.getTime()).getTime();
		}
		else {
			if (m_updateBuffer != null && m_updateBuffer[index] != null) {
				try {
					// In update mode the value is parsed with the default-locale date format.
					// Unparsable text gives 0.
					return DateFormat.getDateInstance().parse(m_updateBuffer[index]).getTime();
				} catch (ParseException e) {
					return 0;
				}
			}
			else
				return 0;
		}

	}
	
	protected boolean getNullFlag(int index) {
		
		// Null indicators exist only for fetched rows. Pending update or insert values are never
		// reported as null.
		if (!isQueryMode()) return false;
		
		return OdxCLJNative.getColumnNullFlag(m_nullIndBuffer, getRow() - m_fetchStartRow + 1, index, getColumnCount());
	}

	private int calcRowsRequested() {
		int fetchRows;
		
		//
		// get default row request
		//
		
		if((fetchRows = getFetchSize()) > 0) {
			return fetchRows;
		}

		//
		// calculate row count depending on request size
		//
		
		fetchRows = m_bufferSizeDefault / m_rowSize;
		if(fetchRows < m_minRowsToFetch)
			fetchRows = m_minRowsToFetch;
		
		return fetchRows;
	}

	private void saveRowset() {
		
		if(m_rowset == null)
			m_rowset = new ArrayList<OdxCLJRowset>();
		
		m_rowset.add(new OdxCLJRowset(m_fetchBuffer, m_nullIndBuffer, m_fetchStartRow, m_fetchRowCount));
		m_rowsetIndex = m_rowset.size() - 1;
	}

	private void setRowset(int index) throws SQLException {
		
		// When the requested block is beyond the saved ones, the last saved block is selected
		// first. Then next() runs from its last row, which fetches and saves further blocks until
		// the index exists or the rows run out.
		if(index >= m_rowset.size()) {
			
			//
			// make sure that all previous row rowset is in the array
			//
			
			setRowset(m_rowset.size() - 1);
			
			//
			// if not found, try to fetch the record
			//
			
			while(index >= m_rowset.size()) {

				// Placing the cursor on the block's last row forces next() to fetch the following
				// block.
				setRow(m_fetchStartRow + m_fetchRowCount - 1);
				
				if(!next())
					break;
			}
			
			//
			// if still not found, then nothing to do 
			//
			
			if(index >= m_rowset.size())
				return;
		}
		
		if(index == m_rowsetIndex)
			return;

		OdxCLJRowset row;
		row = m_rowset.get(index);
		
		m_fetchBuffer = row.m_fetchBuffer;
		m_nullIndBuffer = row.m_nullIndBuffer;
		m_fetchStartRow = row.m_fetchStartRow;
		m_fetchRowCount = row.m_fetchRowCount;
		m_rowsetIndex = index;
	}

	private void traceInfo(String header)
	{
		OdxCLJTrace.print(header +
			getRow() + "," +
			m_fetchStartRow + "," +
			m_fetchRowCount + "," +
			m_rowsetIndex + "," +
			m_totalRowCount);
	}
	
	/**
	 * Wraps the text in single quotes and puts a backslash before each quote or backslash. For
	 * example, it's becomes 'it\'s'.
	 */
	private static String fixString(String s)
	{
		int i;
		StringBuffer buf = new StringBuffer();
		buf.append("'");
		if (s.indexOf("'") != -1 || s.indexOf("\\") != -1) {
			for (i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\'' || c == '\\')
					buf.append('\\');
				buf.append(c);
			}
		}
		else
			buf.append(s);
		
		buf.append("'");
		return buf.toString();
	}

	/**
	 * Builds a condition that matches every column against the row's fetched value. Query mode is
	 * set temporarily so that values come from the fetch buffer rather than pending edits, and the
	 * caller's mode is restored before returning. Values are trimmed, and null is compared as ' '.
	 */
	private String assembleWhere() throws SQLException {
		int i;
		boolean first = true;
		StringBuffer buf = new StringBuffer();
		buf.append(" where ");
		int mode = getMode();
		setQueryMode();
		for (i = 1; i <= getColumnCount(); i++) {
			if (first)
				first = false;
			else
				buf.append(" and ");
			String key = getColumnValueString(i);
			buf.append("\"");
			buf.append(getColumnName(i));
			buf.append("\"");
			buf.append("=");
			buf.append(key == null ? "' '" : fixString(key.trim()));
		}

		setMode(mode);
		return buf.toString();
	}

	/**
	 * Returns the affected count only when the statement produced no columns. Otherwise it returns
	 * 0, which callers treat as row not found.
	 */
	private int executeUpdate(String sql) throws SQLException {

		int result = 0;

		m_status.executeUpdate(sql);
		if (m_status.getStatusColumnCount() == 0)
			result = m_status.getStatusCount();

		return result;
	}
	
	/**
	 * Returns the ODBC/open address column type of the specified column.<br>
	 *
	 * @param  column the column number<br>
	 *
	 * @return the column type value<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 */
	public int getType(int column) throws SQLException {
		return getResultSetInfoInt(column, OdxCLJNative.RSI_TYPE);
	}
		
	/**
	 * Returns the ODBC/open address column subtype of the specified column.<br>
	 *
	 * @param  column the column number<br>
	 *
	 * @return the column subtype value<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 */
	public int getSubtype(int column) throws SQLException {
		return getResultSetInfoInt(column, OdxCLJNative.RSI_SUBTYPE);
	}

	public String getColumnEnvironment(int column) throws SQLException {
		return getResultSetInfoString(column, OdxCLJNative.RSI_ENVIRONMENT);
	}

	public String getColumnDatabase(int column) throws SQLException {
		return getResultSetInfoString(column, OdxCLJNative.RSI_DATABASE);
	}

	public String getColumnTable(int column) throws SQLException {
		return getResultSetInfoString(column, OdxCLJNative.RSI_TABLE);
	}

	public String getColumnLabel(int column) throws SQLException {
		return getResultSetInfoString(column, OdxCLJNative.RSI_LABEL);
	}

	public String getAlias(int column) throws SQLException {
		return getResultSetInfoString(column, OdxCLJNative.RSI_ALIAS);
	}

	public int getOaDatatype(int column) throws SQLException {
		int datatype;
		datatype = getResultSetInfoInt(column, OdxCLJNative.RSI_OA_DATATYPE);
		// Zero means no value, so the required datatype is used instead.
		if (datatype == 0)
			datatype = getResultSetInfoInt(column, OdxCLJNative.RSI_REQ_DATATYPE);
		return datatype;
	}

	public int getOaLength(int column) throws SQLException {
		int length;
		length = getResultSetInfoInt(column, OdxCLJNative.RSI_OA_LENGTH);
		// Zero means no value, so the required length is used instead.
		if (length == 0)
			length = getResultSetInfoInt(column, OdxCLJNative.RSI_REQ_LENGTH);
		return length;
	}

	public int getOccurrences(int column) throws SQLException {
		return getResultSetInfoInt(column, OdxCLJNative.RSI_OCCUR);
	}

	public int getUsage(int column) throws SQLException {
		return getResultSetInfoInt(column, OdxCLJNative.RSI_USAGE);
	}

	public String getOptions(int column) throws SQLException {
		return getResultSetInfoString(column, OdxCLJNative.RSI_OPTIONS);
	}

	public int getRequiredDatatype(int column) throws SQLException {
		return getResultSetInfoInt(column, OdxCLJNative.RSI_REQ_DATATYPE);
	}

	public int getRequiredLength(int column) throws SQLException {
		return getResultSetInfoInt(column, OdxCLJNative.RSI_REQ_LENGTH);
	}

	public int getRequiredUsage(int column) throws SQLException {
		return getResultSetInfoInt(column, OdxCLJNative.RSI_REQ_USAGE);
	}

	public String getRequiredOptions(int column) throws SQLException {
		return getResultSetInfoString(column, OdxCLJNative.RSI_REQ_OPTIONS);
	}

	/**
	 * Sets the default number of rows to fetch from the server on
	 * a call to next. Setting fetchSize to 0 turns on internal logic of
	 * attempting to read 48K at a time.<br>
	 *
	 * @param size Number of rows to fetch<br>
	 */
	public void setFetchSize(int size){
		traceInfo("setFetchSize: size: " + size);

		super.setFetchSize(size);
		
		// A size of zero switches back to sizing by the default buffer.
		if(size == 0)
			m_fetchRowRequest = calcRowsRequested();
		else
			m_fetchRowRequest = size;
	}

	/**
	 * Checks to see if the value at the specified column is read
	 * only.<br>
	 *
	 *
	 * @return Whether or not the value is read only
	 */
	public boolean isReadOnly(int i) {
		// Every column is reported as writable.
		return false;
	}
		
	/**
	 * Fetches the next row from the server or returns false.<br>
	 *
	 * @return whether or not the next row was fetched<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 *
	 * @see ResultSet#next
	 */
	public boolean next() throws SQLException {
		traceInfo("next: ");
		setQueryMode();
		// Once the total is known, the cursor moves from the last row to the after-last position
		// (total + 1) once and never moves further.
		if(m_totalRowCount != 0 && getRow() >= m_totalRowCount) {
			if(getRow() == m_totalRowCount)
				setRow(getRow() + 1);
			return false;
		}
		
		setRow(getRow() + 1);
		
		//
		// return if row is already fetched
		//
		
		if(getRow() < (m_fetchStartRow + m_fetchRowCount))
			return true;
		
		//
		// reuse rowsets already fetched if scrollable, or looked ahead by isLast
		//
		
		if(getType() != ResultSet.TYPE_FORWARD_ONLY || m_rowset != null) {
		
			//
			// return if row is already fetched from array
			//
			
			if((m_rowset != null) && (m_rowsetIndex + 1 < m_rowset.size())) {
				setRowset(m_rowsetIndex + 1);
				return true;
			}
			
			// The current buffers now belong to a saved block, so forcing a fresh allocation keeps
			// the next fetch from overwriting them.
			m_bufferRowCount = 0;
		}
		
		//
		// fetch row(s)
		//

		byte[] fetchBuffer = m_fetchBuffer;
		byte[] nullIndBuffer = m_nullIndBuffer;
		int fetchStartRow = m_fetchStartRow + m_fetchRowCount;
		
		// Buffers are reused only while their size still matches the request. This happens for
		// forward-only sets, which keep no blocks.
		if (m_bufferRowCount != m_fetchRowRequest) {
			fetchBuffer = new byte[m_fetchRowRequest * m_rowSize + 2];
			nullIndBuffer = new byte[m_fetchRowRequest * getColumnCount() + 2];
			m_bufferRowCount = m_fetchRowRequest;
		}
		
		m_status.fetch(fetchBuffer, nullIndBuffer, m_fetchRowRequest, m_oaResult);
		int count = m_status.getStatusCount();
		
		OdxCLJTrace.print("Fetch Count: "+count);
		// When a fetch returns no rows, the previous block stays current.
		if(count != 0) {
			m_fetchBuffer = fetchBuffer;
			m_nullIndBuffer = nullIndBuffer;
			m_fetchRowCount = count;
			m_fetchStartRow = fetchStartRow;
		}
		
		// A short fetch marks the end. For example, start row 65 with 32 requested and 10 returned
		// gives a total of 74. A max-rows limit is only replaced by a smaller real total.
		if(count < m_fetchRowRequest) {
			
			//
			// release lock if that is the last fetch
			//

			m_statement.unlockConnection();
			
			//
			// set total row count if this is the last row
			//
			
			if(getMaxRows() == 0 || fetchStartRow + count - 1 < getMaxRows())
				m_totalRowCount = fetchStartRow + count - 1;
			OdxCLJTrace.print("Total Row: "+m_totalRowCount);
		}
		
		if(count != 0){
			if(getType() != ResultSet.TYPE_FORWARD_ONLY)
				saveRowset();
		}
		else {
			// On an empty result the cursor goes back to before-first instead of staying on row 1.
			if(getRow() == 1)
				setRow(0);
		}
		
		return(count != 0);
	}

	/**
	 * Returns whether or not the cursor is after the last row.<br>
	 *
	 * @return whether or not the cursor is after the last row<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 *
	 * @see ResultSet#isAfterLast
	 */
	public boolean isAfterLast() throws SQLException {
		checkResultSet();
		
		return((m_totalRowCount != 0) && (getRow() == (m_totalRowCount + 1)));
	}

	/**
	 * Returns whether or not the cursor is on the last
	 * row of the set.<br>
	 *
	 * @return whether or not the cursor is on the last row<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 *
	 * @see ResultSet#isLast
	 */
	public boolean isLast() throws SQLException {
		traceInfo("isLast: ");
		if(isAfterLast())
			return true;

		boolean result;
		int type = getType();
		// A forward-only set is treated as scrollable for the look-ahead so that next() saves the
		// fetched block. That lets the current block be restored afterwards. The block list is
		// rebuilt from the current block when nothing is saved ahead of it.
		if(type == ResultSet.TYPE_FORWARD_ONLY) {
			// keep the current rows while looking ahead, as a scrollable set does
			if(m_rowset == null || m_rowsetIndex + 1 >= m_rowset.size()) {
				m_rowset = null;
				saveRowset();
			}
			setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		}
		int rowsetIndex = m_rowsetIndex;
		result = next();
		// Step back so the look-ahead leaves the cursor where it was.
		setRow(getRow() - 1);
		if(m_rowset != null)
			setRowset(rowsetIndex);
		setType(type);
		return !result;
	}

	/**
	 * Positions the cursor before the first row.<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 *
	 * @see ResultSet#beforeFirst
	 */
	public void beforeFirst() throws SQLException {
		traceInfo("beforeFirst: ");
		setQueryMode();
		checkResultSet();
		checkScrollable();
		
		if(getRow() != 0) {

			if(m_rowsetIndex != 0)
				setRowset(0);
			
			setRow(0);
		}
	}

	/**
	 * Positions the cursor on the first row.<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 *
	 * @see ResultSet#first
	 */
	public boolean first() throws SQLException {
		traceInfo("first: ");
		setQueryMode();
		beforeFirst();
		return next();
	}

	/**
	 * Positions the cursor on the previous row.<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 *
	 * @see ResultSet#previous
	 */
	public boolean previous() throws SQLException {
		traceInfo("previous: ");
		setQueryMode();
		checkResultSet();
		checkScrollable();
		
		if(getRow() <= 1) {
			if(getRow() == 1)
				setRow(0);
			return false;
		}
			
		setRow(getRow() - 1);

		// Crossing below the block start switches to the previous saved block.
		if(getRow() < m_fetchStartRow)
			setRowset(m_rowsetIndex - 1);
		
		return true;
	}

	public boolean absolute(int row) throws SQLException {
		traceInfo("absolute: ");
		// Negative positions count from the end. With 100 rows, -1 gives 100, -100 gives 1, and
		// -101 gives 0, which puts the cursor before the first row.
		if (row < 0)
		{
			last();
			row = m_totalRowCount + row + 1;
		}
		else
		{
			setQueryMode();
			checkResultSet();
			checkScrollable();

			// The first block is fetched so that the block fields are valid before seeking.
			if (getRow() == 0)
				if (!next())
					return false;
		}
		
		if (row <= 0)
		{
			beforeFirst();
			return false;
		}

		//
		// move to appropriate rowset
		//
		
		while(row < m_fetchStartRow) {
			setRowset(m_rowsetIndex - 1);
		}
		
		// Moving forward fetches blocks as needed. A target beyond the known total leaves the
		// cursor after the last row.
		while(row >= m_fetchStartRow + m_fetchRowCount) {
			
			setRowset(m_rowsetIndex + 1);
			
			//
			// return false if passed the last row
			//
			
			if((m_totalRowCount != 0) && (row > m_totalRowCount)) {
				setRow(m_totalRowCount + 1);
				return false;
			}
		}
		
		//
		// set the row pointer
		//
		
		setRow(row);
		
		return true;
	}

	public boolean relative(int rows) throws SQLException {
		traceInfo("relative: ");
		setQueryMode();
		checkResultSet();
		checkScrollable();
		if (getRow() == 0)
			return false;

		int record;
		record = getRow() + rows;
		// Any target at or before zero puts the cursor before the first row.
		if ( record <=0 )
			return absolute(0);

		return absolute(record);
	}

	public boolean last() throws SQLException {
		traceInfo("last: ");
		setQueryMode();
		checkResultSet();
		checkScrollable();
		
		//
		// fetch the first row if row pointer is not set
		//
		
		if(getRow() == 0) {
			if(!next())
				return false;
		}

		// Keeps advancing until the total is known and the current block contains the last row.
		while(m_totalRowCount == 0 || m_fetchStartRow + m_fetchRowCount - 1 < m_totalRowCount) {
			setRowset(m_rowsetIndex + 1);
		}
		
		return absolute(m_totalRowCount);
	}

	public void afterLast() throws SQLException {
		traceInfo("afterLast: ");
		// On an empty set no last row exists, so the cursor is not moved.
		if (last())
			next();
	}

	/**
	 * Deletes the current row.<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available<br>
	 *
	 * @see ResultSet#deleteRow
	 */
	public void deleteRow() throws SQLException {
		checkResultSet();
		checkUpdatable();

		if (isInsertMode())
			throw OdxCLJException.error(OdxCLJException.DL_MSG_CANT_DELETE_INSERT);

		// The table is taken from column 1. The delete matches every column of the current row, so
		// it may remove more than one identical row.
		int count = executeUpdate("delete from " + getColumnTable(1) + assembleWhere());

		if (count == 0)
			throw OdxCLJException.error(OdxCLJException.DL_MSG_CANT_FIND_ROW_TO_DELETE);
	}

	/**
	 * Updates column value at the specified index.<br>
	 *
	 * @param index the column number
	 * @param value the updated value
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available<br>
	 */
	public void updateColumnValue(int index, String value) throws SQLException {
		checkResultSet();
		checkUpdatable();
		checkColumnNumber(index);

		if (isQueryMode()) {
			checkRow();

			// Arrays are indexed from 1, so slot 0 stays unused.
			if (m_updateBuffer == null) {
				m_updateBuffer = new String[getColumnCount() + 1];
				m_updateFlags = new boolean[getColumnCount() + 1];
			}

			// The first edit of a fetched row copies all of its values into the update buffer, and
			// later edits in update mode keep that copy.
			for (int i = 1; i < m_updateBuffer.length; i++) {
				m_updateBuffer[i] = getColumnValueString(i);
				m_updateFlags[i] = false;
			}

			setUpdateMode();
		}

		if (m_updateBuffer == null)
			throw OdxCLJException.error(OdxCLJException.DL_MSG_INTERNAL_ERROR);

		m_updateBuffer[index] = value;
		m_updateFlags[index] = true;
	}

	/**
	 * Cancels changes made to a row during an update<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available
	 */
	public void cancelRowUpdates() throws SQLException {
		setQueryMode();
	}

	/**
	 * Updates the database with the current form of the row
	 * being updated.<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available<br>
	 *
	 * @see ResultSet#updateRow
	 */
	public void updateRow() throws SQLException {
		if(!isUpdateMode())
			throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_UPDATE_ROW);

		StringBuffer sql = new StringBuffer();
		boolean first = true;
		sql.append("update ");
		sql.append(getColumnTable(1));
		sql.append(" set ");
		int i;
		for (i = 1; i < m_updateBuffer.length; i++) {
			if (m_updateFlags[i]) {
				if (first)
					first = false;
				else
					sql.append(",");

				sql.append("\"");
				sql.append(getColumnName(i));
				sql.append("\"");
				sql.append("=");
				sql.append(m_updateBuffer[i] == null ? "' '" : fixString(m_updateBuffer[i]));
			}
		}
		// An update with no changed columns is rejected.
		if (first)
			throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_UPDATE_ROW);

		sql.append(assembleWhere());
		int count = executeUpdate(sql.toString());
		if (count == 0)
			throw OdxCLJException.error(OdxCLJException.DL_MSG_CANT_FIND_ROW_TO_UPDATE);
		else {
			// After a successful update, the changed values are written back into the fetch buffer
			// so that getters show them without refetching.
			int offset = getRow() - m_fetchStartRow + 1;
			for (i = 1; i < m_updateBuffer.length; i++) {
				if (m_updateFlags[i]) {
					switch (getColumnDatatype(i)) {
					case Types.BIT:
						OdxCLJNative.updateColumnValueBoolean(m_fetchBuffer, m_oaResult, offset, i, m_rowSize,
								m_updateBuffer[i] == null ? false : Boolean.valueOf(m_updateBuffer[i]));
						break;
					case Types.TINYINT:
					case Types.INTEGER:
					case Types.SMALLINT:
						OdxCLJNative.updateColumnValueInt(m_fetchBuffer, m_oaResult, offset, i, m_rowSize,
								m_updateBuffer[i] == null ? 0 : Integer.valueOf(m_updateBuffer[i]), m_endian);
						break;

					case Types.BIGINT:
					case Types.CHAR:
					case Types.VARCHAR:
						OdxCLJNative.updateColumnValueString(m_fetchBuffer, m_oaResult, offset, i, m_rowSize, m_updateBuffer[i]);
						break;

					case Types.FLOAT:
					case Types.REAL:
					case Types.DOUBLE:
						OdxCLJNative.updateColumnValueDouble(m_fetchBuffer, m_oaResult, offset, i, m_rowSize,
								m_updateBuffer[i] == null ? 0 : Double.valueOf(m_updateBuffer[i]), m_endian);
						break;

					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						int[] timestamp = null;
						if (m_updateBuffer[i] != null) {
							Calendar c = Calendar.getInstance();
							// For date and time columns, the update buffer holds epoch
							// milliseconds as decimal text.
							c.setTime(new java.sql.Date(Long.valueOf(m_updateBuffer[i])));
							timestamp = new int[7];
							timestamp[0] = c.get(Calendar.YEAR);
							timestamp[1] = c.get(Calendar.MONTH) + 1;
							timestamp[2] = c.get(Calendar.DATE);
							timestamp[3] = c.get(Calendar.HOUR_OF_DAY);
							timestamp[4] = c.get(Calendar.MINUTE);
							timestamp[5] = c.get(Calendar.SECOND);
							timestamp[6] = c.get(Calendar.MILLISECOND);
						}
						OdxCLJNative.updateColumnValueTimestamp(m_fetchBuffer, m_oaResult, offset, i, m_rowSize, timestamp, m_endian);
						break;

					// Other column types are not written back into the buffer.
					default:
						break;
					}
				}
			}
		}
	}


	/**
	 * Moves the cursor to the insert row.<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available<br>
	 *
	 * @see ResultSet#moveToInsertRow
	 */
	public void moveToInsertRow() throws SQLException {
		setInsertMode();

		if (m_updateBuffer == null) {
			m_updateBuffer = new String[getColumnCount() + 1];
			m_updateFlags = new boolean[getColumnCount() + 1];
		}
		else {
			// Each insert starts with all values cleared and no columns marked.
			for (int i = 1; i < m_updateBuffer.length; i++) {
				m_updateBuffer[i] = null;
				m_updateFlags[i] = false;
			}
		}
	}

	/**
	 * Insert the new row into the database.<br>
	 *
	 * @exception java.sql.SQLException
	 *    Thrown if valid result set not available<br>
	 *
	 * @see ResultSet#insertRow
	 */
	public void insertRow() throws SQLException {
		if (!isInsertMode())
			throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_INSERT_ROW);

		StringBuffer sql = new StringBuffer();
		boolean first = true;

		sql.append("insert into ");
		sql.append(getColumnTable(1));
		sql.append(" (");
		// Only columns that were explicitly set take part in the insert.
		for (int i = 1; i < m_updateBuffer.length; i++) {
			if (m_updateFlags[i]) {
				if (first)
					first = false;
				else
					sql.append(",");

				sql.append("\"");
				sql.append(getColumnName(i));
				sql.append("\"");
			}
		}
		if (first)
			throw OdxCLJException.error(OdxCLJException.DL_MSG_NO_INSERT_ROW);

		sql.append(") values (");
		first = true;
		for (int i = 1; i < m_updateBuffer.length; i++) {
			if (m_updateFlags[i]) {
				if (first)
					first = false;
				else
					sql.append(",");

				sql.append(m_updateBuffer[i] == null ? "' '" : fixString(m_updateBuffer[i]));
			}
		}
		sql.append(")");

		// The affected row count is not checked.
		executeUpdate(sql.toString());
	}

	public void moveToCurrentRow() throws SQLException {
		setQueryMode();
	}

	public void close() throws SQLException {
		super.close();

		if (m_oaResult != null) {
			m_oaResult = null;
			m_fetchBuffer = null;
			m_nullIndBuffer = null;
		}

		if (m_rowset != null) {
			m_rowset.clear();
			m_rowset = null;
		}

		m_updateBuffer = null;
		m_status = null;
		m_statement = null;
	}
}
