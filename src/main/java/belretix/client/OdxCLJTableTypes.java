package belretix.client;

import java.sql.Types;

/**
* <b>Description:</b><br>
* 	The result set definition for the table types. 
* 	This class adds extensions to the OdxCLJResultSet class
*/

public final class OdxCLJTableTypes
  extends OdxCLJResultSet
{

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PROTECTED METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  protected OdxCLJTableTypes initialize()
  {
    // Three fixed rows whose names match those OdxCLJTableInfo recognises.
    setRowCount(3);
    setColumnCount(1);
    setColumnInfo(1, "TABLE_TYPE", Types.CHAR, 20);
    return this;
  }

  @Override
  protected String getValueString(int col)
  {
    // The column is ignored; rows are 1-based in the order declared.
    switch (getRow())
    {
      case 1:
        return "LOCAL TEMPORARY";
      case 2:
        return "SYSTEM TABLE";
      case 3:
        return "TABLE";
      default:
        return "";
    }
  }

} // End of OdxCLJTableTypes
