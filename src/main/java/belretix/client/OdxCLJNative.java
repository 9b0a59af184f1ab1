/*
 * Declares the JNI entry points into the odxcljdbc library, plus a few constants and a type-name
 * helper. Loading the class loads the library and runs the native initialize once, before any
 * other member can be used. Server calls take the connection byte array and an int[] status, and
 * metadata queries return a byte[] buffer whose row count comes from getInfoCount and whose cells
 * are read by the matching accessor with row and column numbers.
 */
package belretix.client;

import java.sql.Types;

//=================================================================================================
// This is a wrapper class for all Belretix native functions and constants.
//=================================================================================================

public final class OdxCLJNative
{
  /**
   * Runs once per class loader, on first use of any member; if the library cannot be found,
   * System.loadLibrary throws UnsatisfiedLinkError, the class fails to initialize, and later uses
   * fail with NoClassDefFoundError.
   */
  static
  {
    System.loadLibrary("odxcljdbc");
    // Must come after loadLibrary, because a native method cannot be bound until the library has
    // been linked.
    OdxCLJNative.initialize();
  }

  protected static native void initialize();

  /**
   * Native state is carried in Java arrays that callers hand back into each call; this class holds
   * no fields of its own.
   */
  protected static native int[] createStatus();
  protected static native byte[] createInstance();
  protected static native String getStaticErrorMessage(int errorCode);
  protected static native String getErrorMessage(byte[] connection, int[] status);
  protected static native byte[] connect(String url,
                                         String options, int[] status, String username, String password, byte[] connection);
  protected static native int getEndianFlag(byte[] connection);
  protected static native boolean getReadOnlyFlag(byte[] connection);
  protected static native String getOaVersion(byte[] connection);
  protected static native String getEnvironmentName(byte[] connection);
  protected static native String getSyscatName(byte[] connection);
  protected static native String getAddinVersion(byte[] connection);
  protected static native String getOdbcSrvVersion(byte[] connection);

  /**
   * Gives the row count of an info buffer; the index, component and primary key result sets use it
   * to size themselves.
   */
  protected static native int getInfoCount(byte[] buffer);

  protected static native byte[] getDatabaseInfo(byte[] connection, int[] status);
  protected static native String getDatabaseName(byte[] buffer, int row);

  protected static native byte[] getTableInfo(byte[] connection, int[] status,
                                              String catName, String schemaName, String tableName, int flags);
  protected static native String getTableInfoValue(byte[] buffer, int row, int col);

  protected static native byte[] getColumnInfo(byte[] connection, int[] status,
                                               String catName, String schemaName, String tableName, String columnName);
  protected static native String getColumnInfoValueString(byte[] buffer, int row, int col);
  protected static native int getColumnInfoValueInt(byte[] buffer, int row, int col);

  protected static native byte[] getPrimaryKeys(byte[] connection, int[] status,
                                                String catName, String schemaName, String tableName);
  protected static native String getPrimaryKeysValueString(byte[] buffer, int row, int col);
  protected static native int getPrimaryKeysValueInt(byte[] buffer, int row, int col);

  protected static native byte[] getIndexInfo(byte[] connection, int[] status,
                                              String catName, String schemaName, String tableName, boolean unique, boolean approximate);
  protected static native String getIndexInfoValueString(byte[] buffer, int row, int col);
  protected static native int getIndexInfoValueInt(byte[] buffer, int row, int col);

  protected static native byte[] getComponentInfo(byte[] connection, int[] status,
                                                  String catName, String schemaName, String tableName, String indexName);
  protected static native String getComponentInfoValueString(byte[] buffer, int row, int col);
  protected static native int getComponentInfoValueInt(byte[] buffer, int row, int col);

  protected static native byte[] executeSQL(byte[] connection, int[] status, String options, int timeout, String sql);
  protected static native int getResultSetInfoInt(byte[] buffer, int item, int column);
  protected static native String getResultSetInfoString(byte[] buffer, int item, int column);

  protected static native byte[] fetch(byte[] connection, int[] status, int rows,
                                       byte[] buffer, byte[] nullIndBuffer, byte[] descriptor);

  /**
   * Row values are read from a fetched buffer using its descriptor and rowLen; the int, double and
   * timestamp readers, and getColumnValueBigInt, also take an endian argument, while the string
   * and boolean readers do not.
   */
  protected static native String getColumnValueString(byte[] buffer, byte[] descriptor, int row, int col, int rowLen);

  protected static native boolean getColumnValueBoolean(byte[] buffer, byte[] descriptor, int row, int col, int rowLen);
  /**
   * BIGINT values come back as a String rather than a Java long.
   */
  protected static native String getColumnValueBigInt(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, int endian);
  protected static native int getColumnValueInt(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, int endian);
  protected static native double getColumnValueDouble(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, int endian);
  /**
   * Timestamps cross the native boundary as an int array, both here and in
   * updateColumnValueTimestamp.
   */
  protected static native int[] getColumnValueTimestamp(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, int endian);
  /**
   * Null state is read from a separate null-indicator buffer addressed by row, column and the
   * total column count, not from the value buffer.
   */
  protected static native boolean getColumnNullFlag(byte[] nullIndBuffer, int row, int col, int columnCount);

  /**
   * Update calls return nothing and take the same buffer, descriptor, row, col and rowLen as the
   * readers; only the int, double and timestamp writers take an endian argument, and there is no
   * BIGINT writer.
   */
  protected static native void updateColumnValueString(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, String value);
  protected static native void updateColumnValueBoolean(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, boolean value);
  protected static native void updateColumnValueInt(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, int value, int endian);
  protected static native void updateColumnValueDouble(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, double value, int endian);
  protected static native void updateColumnValueTimestamp(byte[] buffer, byte[] descriptor, int row, int col, int rowLen, int[] value, int endian);

  protected static native byte[] cancel(byte[] connection, int[] status);
  protected static native byte[] closeCursor(byte[] connection, int[] status);
  protected static native byte[] disconnect(byte[] connection, int[] status);

  protected static final int RSI_TYPE = 1;
  protected static final int RSI_SUBTYPE = 2;
  protected static final int RSI_ENVIRONMENT = 3;
  protected static final int RSI_DATABASE = 4;
  protected static final int RSI_TABLE = 5;
  protected static final int RSI_COLUMN = 6;
  protected static final int RSI_LABEL = 7;
  protected static final int RSI_ALIAS = 8;
  protected static final int RSI_DATATYPE = 9;
  protected static final int RSI_LENGTH = 10;
  protected static final int RSI_OCCUR = 11;
  protected static final int RSI_PRECISION = 12;
  protected static final int RSI_SCALE = 13;
  protected static final int RSI_USAGE = 14;
  protected static final int RSI_OPTIONS = 15;
  protected static final int RSI_REQ_DATATYPE = 16;
  protected static final int RSI_REQ_LENGTH = 17;
  protected static final int RSI_REQ_USAGE = 18;
  protected static final int RSI_REQ_OPTIONS = 19;
  protected static final int RSI_OA_DATATYPE = 20;
  protected static final int RSI_OA_LENGTH = 21;

  /**
   * Bit values 1, 2 and 4 combine with bitwise OR: GTI_ALL is 1 | 2 | 4 = 7, and GTI_TABLE |
   * GTI_SYSTEM is 5.
   */
  protected static final int GTI_TABLE = 1;
  protected static final int GTI_LOCAL_TEMP = 2;
  protected static final int GTI_SYSTEM = 4;
  protected static final int GTI_ALL = 7;

  /**
   * Maps a java.sql.Types code to a display name; codes without a case, such as Types.NUMERIC or
   * Types.NCHAR, fall through to "UNKNOWN". OdxCLJIndexComponentInfo uses it for TYPE_NAME.
   */
  protected static String getTypeName(int dataType)
  {
    switch (dataType)
    {
      case Types.BIT: return "BIT";
      case Types.TINYINT: return "TINY INTEGER";
      case Types.BIGINT: return "BIG INTEGER";
      case Types.BINARY: return "BINARY";
      case Types.CHAR: return "CHARACTER";
      case Types.DECIMAL: return "DECIMAL";
      case Types.INTEGER: return "INTEGER";
      case Types.SMALLINT: return "SMALL INTEGER";
      case Types.FLOAT: return "FLOAT";
      case Types.REAL: return "REAL";
      case Types.DOUBLE: return "DOUBLE";
      case Types.VARCHAR: return "VARCHAR";
      case Types.DATE: return "DATE";
      case Types.TIME: return "TIME";
      case Types.TIMESTAMP: return "TIMESTAMP";
      case Types.ARRAY: return "ARRAY";
      case Types.BLOB: return "BLOB";
      case Types.CLOB: return "CLOB";
    }
    return "UNKNOWN";
  }

  /**
   * Private constructor, so the class cannot be instantiated from outside and is used only through
   * its static members.
   */
  private OdxCLJNative() {}
}
