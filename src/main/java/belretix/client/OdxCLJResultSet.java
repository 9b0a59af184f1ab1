/*
 * Keeps column metadata and a row cursor for a result set, and converts each column value to
 * whatever Java type the caller asks for. Setup has to follow an order: setColumnCount allocates
 * the parallel per-column arrays, setColumnInfo fills each 1-based column, and setRowCount and
 * setRow fix the cursor bounds. Callers then advance with next and read with the getColumnValue
 * family. Each of those checks the cursor with checkRow, records the null flag for wasNull, and
 * switches on the column's java.sql.Types code to choose a protected getValue hook and convert its
 * result. close drops the metadata and marks the set closed, after which every method that calls
 * checkResultSet throws.
 */
package belretix.client;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.HashMap;

public class OdxCLJResultSet
{
    /**
     * Lazily built cache from column name to 1-based column number, filled in column order by
     * getColumnNumber, so its size is always the highest column cached so far.
     */
    private HashMap<String, Integer> m_columnNumbers;
    /**
     * Parallel arrays indexed by column minus one. setColumnCount sizes all five and setColumnInfo
     * fills one slot in each.
     */
    private String[] m_columnNames;
    private int[] m_columnDatatypes;
    private int[] m_columnLengths;
    private int[] m_columnPrecisions;
    private int[] m_columnScales;
    /**
     * Zero means no limit. Otherwise string results from getColumnValueString and the CHAR and
     * VARCHAR branches of getColumnValueObject are cut to this many characters.
     */
    private int m_maxFieldSize;
    private int m_maxRows;
    private int m_fetchSize;
    private int m_columnCount;
    /**
     * 1-based cursor: 0 means before the first row, and any value above m_rowCount means after the
     * last row.
     */
    private int m_row;
    private int m_rowCount;
    private int m_fetchDirection;
    private int m_type;
    private int m_concurrency;
    /**
     * Cleared by close. checkResultSet, and through it most getters, throws once this is false.
     */
    private boolean m_open = true;
    /**
     * Set by every getColumnValue call from getNullFlag, so wasNull only describes the most recent
     * read.
     */
    private boolean m_wasNull;
    private static String m_blank="";
    /**
     * One of QUERY, INSERT or UPDATE. checkRow allows reads at row 0 only in INSERT mode.
     */
    private int m_mode;
    private static final int QUERY=0;
    private static final int INSERT=1;
    private static final int UPDATE=2;

    /**
     * Defaults describe a forward-only, read-only set in query mode, with no columns and no rows
     * until the setters run.
     */
    protected OdxCLJResultSet()
    {
        m_fetchDirection=ResultSet.FETCH_FORWARD;
        m_type=ResultSet.TYPE_FORWARD_ONLY;
        m_concurrency=ResultSet.CONCUR_READ_ONLY;
        m_mode=QUERY;
        m_wasNull=false;
    }

    protected void checkResultSet() throws SQLException
    {
        if(!m_open) throw(OdxCLJException.error(OdxCLJException.DL_MSG_NO_RESULT_SET));
    }

    protected void checkColumnNumber(int column) throws SQLException
    {
        if(column > m_columnCount || column <= 0) throw(OdxCLJException.error(OdxCLJException.DL_MSG_INVALID_COLUMN_NUMBER));
    }

    /**
     * isAfterLast runs first and itself calls checkResultSet, so a closed set reports the
     * no-result-set error before any cursor error. In query or update mode, row 0 means next was
     * never called.
     */
    protected void checkRow() throws SQLException
    {
        if(isAfterLast()) throw(OdxCLJException.error(OdxCLJException.DL_MSG_END_OF_DATA));
        if(isInsertMode()==false) if(m_row==0) throw(OdxCLJException.error(OdxCLJException.DL_MSG_NO_FETCH));
    }

    protected void checkScrollable() throws SQLException
    {
        if(m_type==ResultSet.TYPE_FORWARD_ONLY) throw(OdxCLJException.error(OdxCLJException.DL_MSG_NO_SCROLLABLE_RESULTSET));
    }

    protected void checkUpdatable() throws SQLException
    {
        if(m_concurrency==ResultSet.CONCUR_READ_ONLY) throw(OdxCLJException.error(OdxCLJException.DL_MSG_NO_UPDATEABLE_RESULTSET));
    }

    /**
     * Must run before setColumnInfo, which writes into these arrays without allocating them.
     * Calling it again replaces all metadata with empty slots but leaves any name cache in
     * m_columnNumbers as it was.
     */
    protected void setColumnCount(int columnCount)
    {
        this.m_columnCount=columnCount;
        m_columnNames=new String[columnCount];
        m_columnDatatypes=new int[columnCount];
        m_columnLengths=new int[columnCount];
        m_columnPrecisions=new int[columnCount];
        m_columnScales=new int[columnCount];
    }

    /**
     * Column is 1-based and converted to an array index here. No range check is made, so a value
     * outside 1..columnCount throws ArrayIndexOutOfBoundsException rather than the driver's
     * invalid-column error.
     */
    protected void setColumnInfo(int column,String name,int datatype,int length,int precision,int scale)
    {
        column--;
        m_columnNames[column]=name;
        m_columnDatatypes[column]=datatype;
        m_columnLengths[column]=length;
        m_columnPrecisions[column]=precision;
        m_columnScales[column]=scale;
    }

    /**
     * Precision is taken from the length and scale is set to zero. For example,
     * (2,"NAME",Types.VARCHAR,40) stores precision 40 and scale 0.
     */
    protected void setColumnInfo(int column,String name,int datatype,int length)
    {
        setColumnInfo(column,name,datatype,length,length,0);
    }

    protected void setMaxRows(int maxRows)
    {
        this.m_maxRows=maxRows;
    }

    protected void setMaxFieldSize(int maxFieldSize)
    {
        this.m_maxFieldSize=maxFieldSize;
    }

    protected void setType(int type)
    {
        this.m_type=type;
    }

    protected void setConcurrency(int concurrency)
    {
        this.m_concurrency=concurrency;
    }

    protected void setRowCount(int rowCount)
    {
        this.m_rowCount=rowCount;
    }

    protected void setRow(int row)
    {
        this.m_row=row;
    }

    protected int getMaxRows()
    {
        return m_maxRows;
    }

    protected boolean isQueryMode() {return(m_mode==QUERY);}
    protected boolean isUpdateMode() {return(m_mode==UPDATE);}
    protected boolean isInsertMode() {return(m_mode==INSERT);}
    protected void setQueryMode() {m_mode=QUERY;}
    protected void setUpdateMode() {m_mode=UPDATE;}
    protected void setInsertMode() {m_mode=INSERT;}
    protected int getMode() {return m_mode;}
    protected void setMode(int mode) {this.m_mode=mode;}

    /**
     * Data hooks used by the getColumnValue methods. In this class each one returns a fixed
     * default (the shared empty string, false or zero) and ignores the column. The two-argument
     * string form is the one the VARCHAR branches call, with doTrim true.
     */
    protected String getValueString(int column)
    {
        return m_blank;
    }

    protected String getValueString(int column,boolean doTrim)
    {
        return m_blank;
    }

    protected boolean getValueBoolean(int column)
    {
        return false;
    }

    protected String getValueBigInt(int column)
    {
        return m_blank;
    }

    protected int getValueInt(int column)
    {
        return 0;
    }

    protected double getValueDouble(int column)
    {
        return 0.0D;
    }

    protected long getValueTimestamp(int column)
    {
        return 0;
    }

    /**
     * Checked before any conversion in every getColumnValue method. A true result makes them
     * return null, false or zero and sets m_wasNull.
     */
    protected boolean getNullFlag(int column)
    {
        return false;
    }
    
    public int getType(int column) throws SQLException
    {
        checkResultSet();
        return 0;
    }

    public int getSubtype(int column) throws SQLException
    {
        checkResultSet();
        return 0;
    }

    public String getColumnEnvironment(int column) throws SQLException
    {
        checkResultSet();
        return m_blank;
    }

    public String getColumnDatabase(int column) throws SQLException
    {
        checkResultSet();
        return m_blank;
    }

    public String getColumnTable(int column) throws SQLException
    {
        checkResultSet();
        return m_blank;
    }
    
    /**
     * Label and alias are both the stored column name, so they carry the same open and range
     * checks as getColumnName.
     */
    public String getColumnLabel(int column) throws SQLException
    {
        return getColumnName(column);
    }

    public String getAlias(int column) throws SQLException
    {
        return getColumnName(column);
    }

    public int getOaDatatype(int column) throws SQLException
    {
        return getColumnDatatype(column);
    }

    public int getOaLength(int column) throws SQLException
    {
        return getColumnLength(column);
    }

    public int getOccurrences(int column) throws SQLException
    {
        checkResultSet();
        return 1;
    }

    public int getUsage(int column) throws SQLException
    {
        checkResultSet();
        return 0;
    }

    public String getOptions(int column) throws SQLException
    {
        checkResultSet();
        return m_blank;
    }

    public int getRequiredDatatype(int column) throws SQLException
    {
        return getColumnDatatype(column);
    }

    public int getRequiredLength(int column) throws SQLException
    {
        return getColumnLength(column);
    }

    public int getRequiredUsage(int column) throws SQLException
    {
        checkResultSet();
        return 0;
    }

    public String getRequiredOptions(int column) throws SQLException
    {
        checkResultSet();
        return m_blank;
    }

    public boolean isReadOnly(int column)
    {
        return true;
    }

    public boolean wasNull()
    {
        return m_wasNull;
    }

    /**
     * Increments without any upper bound and reports whether the cursor is still on a row. With
     * two rows, successive calls move to 1, 2 and 3 and return true, true, false. With zero rows
     * the first call already returns false. On a closed set the row still moves before isAfterLast
     * throws.
     */
    public boolean next() throws SQLException
    {
        m_row++;
        return(!isAfterLast());
    }

    public boolean isBeforeFirst() throws SQLException
    {
        checkResultSet();
        return(m_row==0);
    }

    public boolean isFirst() throws SQLException
    {
        checkResultSet();
        return(m_row==1);
    }

    /**
     * Past-the-end test shared by next and checkRow. It also guards every read, because checkRow
     * calls it first.
     */
    public boolean isAfterLast() throws SQLException
    {
        checkResultSet();
        return(m_row>m_rowCount);
    }
    
    /**
     * Compares only against the row count. With zero rows and the cursor at 0, this returns true.
     */
    public boolean isLast() throws SQLException
    {
        checkResultSet();
        return(m_row==m_rowCount);
    }
    
    public void beforeFirst() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }
    
    public void afterLast() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public boolean first() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public boolean last() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public boolean absolute(int row) throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }
    
    public boolean relative(int rows) throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }
    
    public boolean previous() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public void updateColumnValue(int column,String value) throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public void deleteRow() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public void cancelRowUpdates() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public void updateRow() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public void moveToInsertRow() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }
    
    public void insertRow() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    public void moveToCurrentRow() throws SQLException
    {
        throw(OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED));
    }

    /**
     * Matches case-sensitively against the upper-cased name, so a column is found only if its
     * stored name equals that upper-case form. A null name throws NullPointerException at
     * toUpperCase.
     */
    public int getColumnNumber(String name) throws SQLException
    {
        int column;
        Integer cachedColumnNumber=null;
        String findName;

        findName=name.toUpperCase();

        // On the first lookup the map is only created. The get is skipped because the map is known
        // to be empty.
        if(m_columnNumbers==null)
        {
            m_columnNumbers=new HashMap<String,Integer>();
        }
        else
        {
            cachedColumnNumber=m_columnNumbers.get(findName);
        }

        if(cachedColumnNumber==null)
        {
            // cache further column names until the requested one is found
            for(column=(m_columnNumbers.size()+1);column<=m_columnCount;column++)
            {
                name=getColumnName(column);
                // Every name scanned is cached, not only the one requested. A failed lookup
                // therefore caches all remaining columns, and each later miss skips the loop and
                // throws straight away.
                m_columnNumbers.put(name,new Integer(column));
                if(name.equals(findName)) return column;
            }
        }
        else
        {
            return cachedColumnNumber.intValue();
        }

        throw(OdxCLJException.error(OdxCLJException.DL_MSG_INVALID_COLUMN_NAME));
    }
    
    public String getColumnName(int column) throws SQLException
    {
        checkResultSet();
        checkColumnNumber(column);
        return m_columnNames[column-1];
    }

    public int getColumnDatatype(int column) throws SQLException
    {
        checkResultSet();
        checkColumnNumber(column);
        return m_columnDatatypes[column-1];
    }

    public int getColumnLength(int column) throws SQLException
    {
        checkResultSet();
        checkColumnNumber(column);
        return m_columnLengths[column-1];
    }

    /**
     * CHAR and VARCHAR report their declared length. Every other type reports 32 regardless of its
     * precision.
     */
    public int getColumnDisplaySize(int column) throws SQLException
    {
        checkResultSet();
        checkColumnNumber(column);
        switch(m_columnDatatypes[column-1])
        {
            case Types.CHAR:
            case Types.VARCHAR:
                return m_columnLengths[column-1];
            default:
                return 32;
        }
    }

    public int getPrecision(int column) throws SQLException
    {
        checkResultSet();
        checkColumnNumber(column);
        return m_columnPrecisions[column-1];
    }

    public int getScale(int column) throws SQLException
    {
        checkResultSet();
        checkColumnNumber(column);
        return m_columnScales[column-1];
    }
        
    public int getColumnCount()
    {
        return m_columnCount;
    }

    public int getRow()
    {
        return m_row;
    }

    public int getType()
    {
        return m_type;
    }

    public int getConcurrency()
    {
        return m_concurrency;
    }
    
    public int getFetchDirection()
    {
        return m_fetchDirection;
    }

    /**
     * The check reads m_type as it is when this is called, so setType must come first for a
     * scrollable set to accept FETCH_REVERSE or FETCH_UNKNOWN. For scrollable types any int is
     * stored without further validation.
     */
    public void setFetchDirection(int fetchDirection) throws SQLException
    {
        if(m_type==ResultSet.TYPE_FORWARD_ONLY&&fetchDirection!=ResultSet.FETCH_FORWARD) throw(OdxCLJException.error(OdxCLJException.DL_MSG_FETCH_FORWARD_ONLY));
        this.m_fetchDirection=fetchDirection;
    }

    public int getFetchSize()
    {
        return m_fetchSize;
    }

    public void setFetchSize(int fetchSize) 
    {
        this.m_fetchSize=fetchSize;
    }

    /**
     * The null flag is read before getColumnDatatype validates the column number, so getNullFlag
     * sees the raw column argument.
     */
    public String getColumnValueString(int column) throws SQLException
    {
        String columnValue=null;
        int datatype;

        checkRow();
        m_wasNull=getNullFlag(column);
        if(m_wasNull) return null;

        datatype=getColumnDatatype(column);
        switch(datatype)
        {
            // BIGINT is read as text and passed through unchanged, while the narrower integer
            // types come from the int hook and are formatted with String.valueOf.
            case Types.BIGINT:
                columnValue=getValueBigInt(column);
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue=String.valueOf(getValueInt(column));
                break;
            // CHAR reads the value without trimming and VARCHAR asks for a trimmed value, so
            // padding survives only for CHAR.
            case Types.CHAR:
                columnValue=getValueString(column);
                break;
            case Types.VARCHAR:
                columnValue=getValueString(column,true);
                break;
            case Types.BIT:
                columnValue=String.valueOf(getValueBoolean(column));
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                // A zero millisecond value produces a null string but leaves m_wasNull false. DATE
                // uses the default locale's medium date style, TIME uses hh:mm:ss, and TIMESTAMP
                // uses yyyy-mm-dd hh:mm:ss.fffffffff.
                columnValue=null;
                long millis=getValueTimestamp(column);
                if(millis!=0) 
                {
                    switch(datatype)
                    {
                        case Types.DATE:
                            columnValue=DateFormat.getDateInstance().format(new java.sql.Date(millis));
                            break;
                        case Types.TIME:
                            columnValue=new java.sql.Time(millis).toString();
                            break;
                        case Types.TIMESTAMP:
                            columnValue=new java.sql.Timestamp(millis).toString();
                            break;
                    }
                }
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // Always six decimals in the default locale. For example, 2.5 becomes 2.500000 and
                // 1e-7 becomes 0.000000.
                columnValue=String.format("%.6f",getValueDouble(column));
                break;
        }

        // Types with no case in the switch reach this point as null. Truncation keeps the first
        // m_maxFieldSize characters: with a limit of 4, ABCDEFG becomes ABCD.
        if(m_maxFieldSize!=0&&columnValue!=null&&columnValue.length()>m_maxFieldSize) columnValue=columnValue.substring(0,m_maxFieldSize);
        return columnValue;
    }

    /**
     * Numeric types map to true when nonzero. Date and time types, and types not listed, give
     * false.
     */
    public boolean getColumnValueBoolean(int column) throws SQLException
    {
        boolean columnValue;
        checkRow();
        
        m_wasNull=getNullFlag(column);
        if(m_wasNull) return false;

        switch(getColumnDatatype(column))
        {
            case Types.BIGINT:
                // A BIGINT text that does not parse as a long throws NumberFormatException, which
                // is unchecked and reaches the caller as-is rather than as an SQLException.
                columnValue=(Long.parseLong(getValueBigInt(column))!=0);
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue=(getValueInt(column)!=0);
                break;
            case Types.CHAR:
                // Boolean.valueOf is true only for the text "true" in any letter case. Anything
                // else gives false, including a CHAR value with trailing padding because CHAR is
                // not trimmed.
                columnValue=Boolean.valueOf(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=Boolean.valueOf(getValueString(column,true));
                break;
            case Types.BIT:
                columnValue=getValueBoolean(column);
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=false;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                columnValue=(getValueDouble(column)!=0.0D);
                break;
            default:
                columnValue=false;
        }
        return columnValue;
    }
        
    /**
     * String sources go through Byte.parseByte, which throws NumberFormatException outside
     * -128..127. Numeric sources are cast and wrap instead: an int of 300 becomes 44, and a double
     * of 300.7 is cut to 300 and then becomes 44.
     */
    public byte getColumnValueByte(int column) throws SQLException
    {
        byte columnValue;
        checkRow();
        
        m_wasNull=getNullFlag(column);
        if(m_wasNull) return 0;

        switch(getColumnDatatype(column))
        {
            case Types.BIGINT:
                columnValue=Byte.parseByte(getValueBigInt(column));
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue=(byte)getValueInt(column);
                break;
            case Types.CHAR:
                columnValue=Byte.parseByte(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=Byte.parseByte(getValueString(column,true));
                break;
            case Types.BIT:
                columnValue=(byte)(getValueBoolean(column)?1:0);
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=0;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                columnValue=(byte)getValueDouble(column);
                break;
            default:
                columnValue=0;
        }
        return columnValue;
    }

    /**
     * Same pattern as getColumnValueByte but 16-bit. Parsing rejects text outside -32768..32767,
     * while the casts wrap, so an int of 70000 becomes 4464.
     */
    public short getColumnValueShort(int column) throws SQLException
    {
        short columnValue;
        checkRow();
        
        m_wasNull=getNullFlag(column);
        if(m_wasNull) return 0;

        switch(getColumnDatatype(column))
        {
            case Types.BIGINT:
                columnValue=Short.parseShort(getValueBigInt(column));
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue=(short)getValueInt(column);
                break;
            case Types.CHAR:
                columnValue=Short.parseShort(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=Short.parseShort(getValueString(column,true));
                break;
            case Types.BIT:
                columnValue=(short)(getValueBoolean(column)?1:0);
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=0;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                columnValue=(short)getValueDouble(column);
                break;
            default:
                columnValue=0;
        }
        return columnValue;
    }

    public int getColumnValueInt(int column) throws SQLException
    {
        int columnValue;
        checkRow();
        
        m_wasNull=getNullFlag(column);
        if(m_wasNull) return 0;

        switch(getColumnDatatype(column))
        {
            case Types.BIGINT:
                // Integer.parseInt throws NumberFormatException for a BIGINT beyond the int range,
                // such as 3000000000, rather than truncating it.
                columnValue=Integer.parseInt(getValueBigInt(column));
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue=getValueInt(column);
                break;
            case Types.CHAR:
                columnValue=Integer.parseInt(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=Integer.parseInt(getValueString(column,true));
                break;
            case Types.BIT:
                columnValue=(getValueBoolean(column)?1:0);
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=0;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // Casting a double to int drops the fraction toward zero and saturates at the int
                // limits: 1e10 gives 2147483647, -2.9 gives -2 and NaN gives 0.
                columnValue=(int)getValueDouble(column);
                break;
            default:
                columnValue=0;
        }
        return columnValue;
    }

    /**
     * Integer sources widen exactly. The double cast truncates toward zero and saturates at the
     * long limits.
     */
    public long getColumnValueLong(int column) throws SQLException
    {
        long columnValue;
        checkRow();

        m_wasNull=getNullFlag(column);
        if(m_wasNull) return 0;

        switch(getColumnDatatype(column))
        {
            case Types.BIGINT:
                columnValue=Long.parseLong(getValueBigInt(column));
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue=getValueInt(column);
                break;
            case Types.CHAR:
                columnValue=Long.parseLong(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=Long.parseLong(getValueString(column,true));
                break;
            case Types.BIT:
                columnValue=(getValueBoolean(column)?1:0);
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=0;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                columnValue=(long)getValueDouble(column);
                break;
            default:
                columnValue=0;
        }
        return columnValue;
    }
    
    public float getColumnValueFloat(int column) throws SQLException
    {
        float columnValue;
        checkRow();

        m_wasNull=getNullFlag(column);
        if(m_wasNull) return 0;

        switch(getColumnDatatype(column))
        {
            case Types.BIGINT:
                columnValue=Float.parseFloat(getValueBigInt(column));
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                // An int becomes a float exactly only up to 2^24. For example, 16777217 becomes
                // 16777216.0.
                columnValue=getValueInt(column);
                break;
            case Types.CHAR:
                columnValue=Float.parseFloat(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=Float.parseFloat(getValueString(column,true));
                break;
            case Types.BIT:
                columnValue=(getValueBoolean(column)?1:0);
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=0.0F;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // Narrowing the double to float rounds to the nearest float and can turn values
                // beyond the float range into infinity.
                columnValue=(float)getValueDouble(column);
                break;
            default:
                columnValue=0.0F;
        }
        return columnValue;
    }

    /**
     * Every int widens exactly to double, so only the string branches can throw, through
     * NumberFormatException.
     */
    public double getColumnValueDouble(int column) throws SQLException
    {
        double columnValue;
        checkRow();

        m_wasNull=getNullFlag(column);
        if(m_wasNull) return 0;

        switch(getColumnDatatype(column))
        {
            case Types.BIGINT:
                columnValue=Double.parseDouble(getValueBigInt(column));
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                columnValue=getValueInt(column);
                break;
            case Types.CHAR:
                columnValue=Double.parseDouble(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=Double.parseDouble(getValueString(column,true));
                break;
            case Types.BIT:
                columnValue=(getValueBoolean(column)?1:0);
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=0.0D;
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                columnValue=getValueDouble(column);
                break;
            default:
                columnValue=0.0D;
        }
        return columnValue;
    }
        
    /**
     * DOUBLE has no case here but reaches the default and returns null just like the listed
     * numeric types.
     */
    public java.sql.Date getColumnValueDate(int column) throws SQLException
    {
        java.sql.Date columnValue;
        checkRow();

        m_wasNull=getNullFlag(column);
        if(m_wasNull) return null;

        switch(getColumnDatatype(column))
        {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
                columnValue=null;
                break;
            case Types.CHAR:
                // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                // IllegalArgumentException otherwise.
                columnValue=java.sql.Date.valueOf(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=java.sql.Date.valueOf(getValueString(column,true));
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                // Any of the three temporal types is wrapped as a Date over the same millisecond
                // value. Zero gives null without setting m_wasNull.
                columnValue=null;
                long millis=getValueTimestamp(column);
                if(millis!=0) columnValue=new java.sql.Date(millis);
                break;
            default:
                columnValue=null;
        }
        return columnValue;
    }

    public java.sql.Time getColumnValueTime(int column) throws SQLException
    {
        java.sql.Time columnValue;
        checkRow();

        m_wasNull=getNullFlag(column);
        if(m_wasNull) return null;

        switch(getColumnDatatype(column))
        {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
                columnValue=null;
                break;
            case Types.CHAR:
                // Time.valueOf expects hh:mm:ss text and throws IllegalArgumentException for any
                // other form.
                columnValue=java.sql.Time.valueOf(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=java.sql.Time.valueOf(getValueString(column,true));
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=null;
                long millis=getValueTimestamp(column);
                if(millis!=0) columnValue=new java.sql.Time(millis);
                break;
            default:
                columnValue=null;
        }
        return columnValue;
    }

    public java.sql.Timestamp getColumnValueTimestamp(int column) throws SQLException
    {
        java.sql.Timestamp columnValue;
        checkRow();

        m_wasNull=getNullFlag(column);
        if(m_wasNull) return null;

        switch(getColumnDatatype(column))
        {
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
                columnValue=null;
                break;
            case Types.CHAR:
                // Timestamp.valueOf expects yyyy-[m]m-[d]d hh:mm:ss with an optional fraction, and
                // throws IllegalArgumentException otherwise.
                columnValue=java.sql.Timestamp.valueOf(getValueString(column));
                break;
            case Types.VARCHAR:
                columnValue=java.sql.Timestamp.valueOf(getValueString(column,true));
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=null;
                long millis=getValueTimestamp(column);
                // The same millisecond value backs the Timestamp whether the column is DATE, TIME
                // or TIMESTAMP, so a DATE column keeps whatever time of day its value holds.
                if(millis!=0) columnValue=new java.sql.Timestamp(millis);
                break;
            default:
                columnValue=null;
        }
        return columnValue;
    }

    /**
     * Boxes the value according to the column type: SMALLINT and TINYINT are narrowed from the int
     * hook into Short and Byte, REAL becomes Float, and FLOAT and DOUBLE become Double. Types not
     * listed give null.
     */
    public Object getColumnValueObject(int column) throws SQLException
    {
        Object columnValue;
        int datatype;
        checkRow();

        m_wasNull=getNullFlag(column);
        if(m_wasNull) return null;

        columnValue=null;
        datatype=getColumnDatatype(column);
        switch(datatype)
        {
            case Types.BIGINT:
                // The Long constructor parses the BIGINT text and throws NumberFormatException if
                // it is not a valid long.
                columnValue=new Long(getValueBigInt(column));
                break;
            case Types.INTEGER:
                columnValue=new Integer(getValueInt(column));
                break;
            case Types.CHAR:
            {
                String colValue=getValueString(column);
                // String results here get the same m_maxFieldSize truncation that
                // getColumnValueString applies. Other object types are never truncated.
                if(m_maxFieldSize!=0&&colValue!=null&&colValue.length()>m_maxFieldSize) colValue=colValue.substring(0,m_maxFieldSize);
                columnValue=colValue;
                break;
            }
            case Types.VARCHAR:
            {
                String colValue=getValueString(column,true);
                if(m_maxFieldSize!=0&&colValue!=null&&colValue.length()>m_maxFieldSize) colValue=colValue.substring(0,m_maxFieldSize);
                columnValue=colValue;
                break;
            }
            case Types.BIT:
                columnValue=new Boolean(getValueBoolean(column));
                break;
            case Types.SMALLINT:
                columnValue=new Short((short)getValueInt(column));
                break;
            case Types.TINYINT:
                columnValue=new Byte((byte)getValueInt(column));
                break;
            case Types.REAL:
                columnValue=new Float((float)getValueDouble(column));
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                columnValue=new Double(getValueDouble(column));
                break;
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.DATE:
                columnValue=null;
                long millis=getValueTimestamp(column);
                if(millis!=0) 
                {
                    switch(datatype)
                    {
                        case Types.DATE:
                            columnValue=new java.sql.Date(millis);
                            break;
                        case Types.TIME:
                            columnValue=new java.sql.Time(millis);
                            break;
                        case Types.TIMESTAMP:
                            columnValue=new java.sql.Timestamp(millis);
                            break;
                    }
                }
                break;
        }

        return columnValue;
    }

    /**
     * Releases the cache and metadata and zeroes the counters before clearing m_open. A second
     * call does no harm because the cache is null-checked. getColumnCount and getRow then return 0
     * instead of throwing, since they skip checkResultSet.
     */
    public void close() throws SQLException
    {
        if(m_columnNumbers!=null)
        {
            m_columnNumbers.clear();
            m_columnNumbers=null;
        }

        m_columnNames=null;
        m_columnDatatypes=null;
        m_columnLengths=null;
        m_columnPrecisions=null;
        m_columnScales=null;
        m_maxFieldSize=0;
        m_maxRows=0;
        m_fetchSize=0;
        m_columnCount=0;
        m_row=0;
        m_rowCount=0;

        m_open=false;
    }
}
