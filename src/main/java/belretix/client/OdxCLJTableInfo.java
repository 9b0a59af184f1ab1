package belretix.client;

import java.sql.SQLException;
import java.sql.Types;

/**
* <b>Description:</b><br>
* 	The result set definition for the table information objects. 
* 	This class adds extensions to the OdxCLJResultSet class
*
* <p><b>Remarks:</b>
* <p>This object is built from the table information catalog data. It follows the JDBC
* specification for metadata information.
* The catalog functions return result sets of arbitrary size.
*/

public final class OdxCLJTableInfo
  extends OdxCLJResultSet
{

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PRIVATE DATA
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  private byte[]                m_tableInfo;                            // Table information buffer

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PROTECTED METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
  * Initialize the result set
  * @param status status object used to query the table information
  * @param cat catalog name
  * @param schem schema name
  * @param table table name
  * @param types table types to include; null includes all types
  * @return this result set
  * @throws SQLException if the table information cannot be retrieved
  */
  protected OdxCLJTableInfo initialize(OdxCLJStatus status, String cat,
                                String schem, String table, String types[])
    throws SQLException
  {
    // A null types array means all types. A non-null array with no recognised names leaves the
    // mask 0, which gives an empty result without a native call. Names are matched ignoring case,
    // and unknown names are skipped. Example: {"TABLE", "VIEW"} gives GTI_TABLE only.
    int type = 0;

    if (types != null)
    {
      // Build the table type mask
      for (int i = 0; i < types.length; i++)
      {
        if (types[i].equalsIgnoreCase("TABLE"))
        {
          type |= OdxCLJNative.GTI_TABLE;
        }
        else if (types[i].equalsIgnoreCase("SYSTEM TABLE"))
        {
          type |= OdxCLJNative.GTI_SYSTEM;
        }
        else if (types[i].equalsIgnoreCase("LOCAL TEMPORARY"))
        {
          type |= OdxCLJNative.GTI_LOCAL_TEMP;
        }
      }
    }
    else
    {
      type = OdxCLJNative.GTI_ALL;
    }
    if (type == 0)
    {
      setRowCount(0);
    }
    else
    {
      m_tableInfo = status.getTableInfo(cat, schem, table, type);
      setRowCount(OdxCLJNative.getInfoCount(m_tableInfo));
    }

    // Column layout is set whatever the row count, so an empty result still describes its five
    // columns.
    setColumnCount(5);
    setColumnInfo(1, "TABLE_CAT", Types.CHAR, 32);
    setColumnInfo(2, "TABLE_SCHEM", Types.CHAR, 32);
    setColumnInfo(3, "TABLE_NAME", Types.CHAR, 32);
    setColumnInfo(4, "TABLE_TYPE", Types.CHAR, 20);
    setColumnInfo(5, "REMARKS", Types.CHAR, 60);
    return this;
  }

  /**
  * get the column value for the table row
  * @param col column number
  * @return the column value
  */
  @Override
  protected String getValueString(int col)
  {
    // REMARKS is always empty. Other columns come from the buffer at the current row.
    if (col == 5)
    {
      return "";
    }
    else
    {
      return OdxCLJNative.getTableInfoValue(m_tableInfo, getRow(), col);
    }
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
  * close the result set
  */
  @Override
  public void close()
    throws SQLException
  {
    super.close();
    // Drops the buffer after the parent close, so later value reads have no data.
    m_tableInfo = null;
  }

} // End of OdxCLJTableInfo
