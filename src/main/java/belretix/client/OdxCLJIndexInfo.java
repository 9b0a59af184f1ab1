/*
 * Describes a table's indexes as a thirteen-column metadata result set backed by one native buffer
 * fetched in initialize. Some columns are read from the buffer by row and column number, some are
 * derived from a stored integer, and the rest are constants, so not every column reflects data
 * from the server.
 */
package belretix.client;

import java.sql.SQLException;
import java.sql.Types;

//=================================================================================================
// This class creates a recordset for describing the indexes of the database.
//=================================================================================================

public final class OdxCLJIndexInfo extends OdxCLJResultSet
{
  private byte[] m_indexInfo;

  public static final int tableIndexBelretix = 101;
  public static final int tableIndexCompositeBelretix = 102;
  
  protected OdxCLJIndexInfo initialize(OdxCLJStatus status,
                               String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
  {
    m_indexInfo = status.getIndexInfo(catalog, schema, table, unique, approximate);
    setRowCount(OdxCLJNative.getInfoCount(m_indexInfo));
    setColumnCount(13);

    setColumnInfo(1, "TABLE_CAT", Types.CHAR, 32);
    setColumnInfo(2, "TABLE_SCHEM", Types.CHAR, 32);
    setColumnInfo(3, "TABLE_NAME", Types.CHAR, 32);
    setColumnInfo(4, "NON_UNIQUE", Types.BIT, 2);
    setColumnInfo(5, "INDEX_QUALIFIER", Types.CHAR, 32);
    setColumnInfo(6, "INDEX_NAME", Types.CHAR, 32);
    setColumnInfo(7, "TYPE", Types.INTEGER, 2);
    setColumnInfo(8, "ORDINAL_POSITION", Types.INTEGER, 2);
    setColumnInfo(9, "COLUMN_NAME", Types.CHAR, 32);
    setColumnInfo(10, "ASC_OR_DESC", Types.CHAR, 2);
    setColumnInfo(11, "CARDINALITY", Types.INTEGER, 4);
    setColumnInfo(12, "PAGES", Types.INTEGER, 4);
    setColumnInfo(13, "FILTER_CONDITION", Types.CHAR, 60);

    return this;
  }

  protected String getValueString(int col)
  {
    switch (col)
    {
      case 1:
      case 2:
      case 3:
      case 6:
      case 9:
      {
        // The buffer is addressed with the same column numbers as the result set, passed to the
        // native reader unchanged.
        return OdxCLJNative.getIndexInfoValueString(m_indexInfo, getRow(), col);
      }

      case 5:
      case 13:
      {
        // INDEX_QUALIFIER and FILTER_CONDITION read as null for every row.
        return null;
      }

      case 10:
      {
        // The stored integer for column 10 only decides presence: 0 gives null and any other value
        // gives "A", so the only order ever reported is ascending.
        return OdxCLJNative.getIndexInfoValueInt(m_indexInfo, getRow(), col) == 0 ? null : "A";
      }
    }

    return null;
  }

  protected boolean getValueBoolean(int col)
  {
    // NON_UNIQUE reads true for every row regardless of the unique argument given to initialize;
    // every other column reads false.
    if (col == 4) return true;
    return false;
  }

  protected int getValueInt(int col)
  {
    switch (col)
    {
      case 7: // TYPE
      {
        // A stored 0 maps to tableIndexBelretix (101) and any other value to
        // tableIndexCompositeBelretix (102); for example, a stored 3 gives 102.
        return OdxCLJNative.getIndexInfoValueInt(m_indexInfo, getRow(), col) == 0 ?
             tableIndexBelretix : tableIndexCompositeBelretix;
      }

      case 8: // ORDINAL_POSITION
      {
        return OdxCLJNative.getIndexInfoValueInt(m_indexInfo, getRow(), col);
      }

      case 11: // CARDINALITY
      case 12: // PAGES
      {
        // No statistics are supplied, so both columns read as 0.
        return 0;
      }
    }

    return 0;
  }

  public void close() throws SQLException
  {
    super.close();
    m_indexInfo = null;
  }
}
