/*
 * Exposes the components of one index as a twelve-column metadata result set. initialize fetches a
 * native buffer through the status object and sizes the rows with OdxCLJNative.getInfoCount; each
 * cell is then read straight from that buffer by current row and column number, text columns
 * through getValueString and numeric ones through getValueInt.
 */
package belretix.client;

import java.sql.SQLException;
import java.sql.Types;

//=================================================================================================
// This class creates a recordset for describing the components of the index.
//=================================================================================================

public final class OdxCLJIndexComponentInfo extends OdxCLJResultSet
{
  /**
   * Native buffer holding all component rows; it is read on every cell access and dropped on
   * close.
   */
  private byte[] m_componentInfo;

  public static final int tableIndexBelretix = 101;
  public static final int tableIndexCompositeBelretix = 102;
  
  protected OdxCLJIndexComponentInfo initialize(OdxCLJStatus status,
                                       String catalog, String schema, String table, String index) throws SQLException
  {
    m_componentInfo = status.getComponentInfo(catalog, schema, table, index);
    setRowCount(OdxCLJNative.getInfoCount(m_componentInfo));
    setColumnCount(12);

    setColumnInfo(1, "TABLE_CAT", Types.CHAR, 32);
    setColumnInfo(2, "TABLE_SCHEM", Types.CHAR, 32);
    setColumnInfo(3, "TABLE_NAME", Types.CHAR, 32);
    setColumnInfo(4, "INDEX_NAME", Types.CHAR, 32);
    setColumnInfo(5, "COLUMN_NAME", Types.CHAR, 32);
    setColumnInfo(6, "DATA_TYPE", Types.INTEGER, 2);
    setColumnInfo(7, "TYPE_NAME", Types.CHAR, 32);
    setColumnInfo(8, "COLUMN_SIZE", Types.INTEGER, 4);
    setColumnInfo(9, "START_BYTE", Types.INTEGER, 4);
    setColumnInfo(10, "COMPONENT_SIZE", Types.INTEGER, 4);
    setColumnInfo(11, "TYPECAST", Types.INTEGER, 4);
    setColumnInfo(12, "ORDINAL_POSITION", Types.INTEGER, 2);

    return this;
  }

  protected String getValueString(int col)
  {
    switch (col)
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      {
        return OdxCLJNative.getComponentInfoValueString(m_componentInfo, getRow(), col);
      }

      // TYPE_NAME is not read from the buffer but derived from the DATA_TYPE value in column 6, so
      // a stored Types.INTEGER gives "INTEGER" and an unmapped code gives "UNKNOWN".
      case 7:
      {
        return OdxCLJNative.getTypeName(OdxCLJNative.getComponentInfoValueInt(m_componentInfo, getRow(), 6));
      }
    }

    // Columns 6 and 8 to 12 are numeric and any other number is out of range, so all of them read
    // as null here.
    return null;
  }

  protected int getValueInt(int col)
  {
    switch (col)
    {
      case 6:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      {
        return OdxCLJNative.getComponentInfoValueInt(m_componentInfo, getRow(), col);
      }
    }

    // Text columns and unknown column numbers read as 0 rather than raising an error.
    return 0;
  }

  public void close() throws SQLException
  {
    super.close();
    m_componentInfo = null;
  }
}
