/*
 * Describes a table's primary key columns as a six-column metadata result set. initialize fetches
 * a native buffer through the status object and takes the row count from it; the four name columns
 * and KEY_SEQ are read from that buffer by current row and column number, while PK_NAME is always
 * null.
 */
package belretix.client;

import java.sql.SQLException;
import java.sql.Types;

//=================================================================================================
// This class creates a recordset for describing the primary key information of the table.
//=================================================================================================

public final class OdxCLJPrimaryKeys extends OdxCLJResultSet
{
  private byte[] m_primaryKeys;

  protected OdxCLJPrimaryKeys initialize(OdxCLJStatus status,
                                 String catalog, String schema, String table) throws SQLException
  {
    m_primaryKeys = status.getPrimaryKeys(catalog, schema, table);
    setRowCount(OdxCLJNative.getInfoCount(m_primaryKeys));
    setColumnCount(6);

    setColumnInfo(1, "TABLE_CAT", Types.CHAR, 32);
    setColumnInfo(2, "TABLE_SCHEM", Types.CHAR, 32);
    setColumnInfo(3, "TABLE_NAME", Types.CHAR, 32);
    setColumnInfo(4, "COLUMN_NAME", Types.CHAR, 32);
    setColumnInfo(5, "KEY_SEQ", Types.INTEGER, 2);
    setColumnInfo(6, "PK_NAME", Types.CHAR, 32);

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
      {
        // The result-set column number is passed to the native reader unchanged, so buffer columns
        // 1 to 4 line up with the name columns.
        return OdxCLJNative.getPrimaryKeysValueString(m_primaryKeys, getRow(), col);
      }

      case 6: // PK_NAME
      {
        return null;
      }
    }

    return null;
  }

  protected int getValueInt(int col)
  {
    switch (col)
    {
      case 5: // KEY_SEQ
      {
        // Column 5 is the only numeric column read from the buffer.
        return OdxCLJNative.getPrimaryKeysValueInt(m_primaryKeys, getRow(), col);
      }
    }

    // Every column other than KEY_SEQ reads as 0.
    return 0;
  }

  public void close() throws SQLException
  {
    super.close();
    m_primaryKeys = null;
  }
}
