/*
 * Presents the server's database list as a one-column result set: initialize takes the row count
 * from the status object, and every cell read asks that same status object for the name at the
 * current row, so the status is kept until close.
 */
package belretix.client;

import java.sql.SQLException;
import java.sql.Types;

//=================================================================================================
// This class creates a recordset for describing the databases available at the server.
//=================================================================================================

public final class OdxCLJDatabaseInfo extends OdxCLJResultSet
{
  private OdxCLJStatus m_status;

  protected OdxCLJDatabaseInfo initialize(OdxCLJStatus status) throws SQLException
  {
    m_status = status;
    setRowCount(m_status.getDatabaseCount());
    setColumnCount(1);

    setColumnInfo(1, "TABLE_SCHEM", Types.CHAR, 32);

    return this;
  }

  protected String getValueString(int col)
  {
    // The col argument is ignored because the set has only one column; the row number from
    // getRow() is passed straight to the status object.
    return m_status.getDatabaseName(getRow());
  }

  public void close() throws SQLException
  {
    super.close();
    m_status = null;
  }
}
