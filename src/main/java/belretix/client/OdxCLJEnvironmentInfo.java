/*
 * Builds a fixed two-row, one-column result set holding the system catalog name and the
 * environment name, both copied from the status object during initialize, so later reads no longer
 * touch the status.
 */
package belretix.client;

import java.sql.SQLException;
import java.sql.Types;

//=================================================================================================
// This class creates a recordset listing the system catalog name and the environment name of
// the connection.
//=================================================================================================

public final class OdxCLJEnvironmentInfo extends OdxCLJResultSet
{
  private String m_syscatName;
  private String m_envName;

  protected OdxCLJEnvironmentInfo initialize(OdxCLJStatus status) throws SQLException
  {
    m_syscatName = status.getSyscatName();
    m_envName = status.getEnvironmentName();

    setRowCount(2);
    setColumnCount(1);

    setColumnInfo(1, "TABLE_CAT", Types.CHAR, 32);

    return this;
  }

  protected String getValueString(int col)
  {
    // Row 1 yields the system catalog name and row 2 the environment name; any other row number
    // gives null, and col is ignored since there is only one column.
    switch (getRow())
    {
      case 1: return m_syscatName;
      case 2: return m_envName;
      default: return null;
    }
  }

  public void close() throws SQLException
  {
    super.close();
    m_syscatName = null;
    m_envName = null;
  }
}
