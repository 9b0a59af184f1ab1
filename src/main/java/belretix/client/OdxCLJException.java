/*
 * Builds SQLException objects from driver error codes: the message comes from the status object or
 * from the static code-to-text lookup, the vendor code is the numeric code, and the SQLState comes
 * from getSQLState. Every factory hands the new exception to OdxCLJTrace.print and then returns it
 * without throwing, so callers must throw the result themselves, as in throw
 * OdxCLJException.error(code).
 */
package belretix.client;

import java.sql.SQLException;

//=================================================================================================
// A convenience class that allows other classes to easily create a pre-defined SQLException
// object.
//=================================================================================================

public class OdxCLJException
{
  /**
   * Codes accepted by the error(int ...) factories; the number becomes SQLException.getErrorCode()
   * and, in those overloads, the message text is looked up from it through
   * OdxCLJStatus.getErrorMessage, while only DL_MSG_TIMEOUT_OCCURRED also sets an SQLState.
   */
  public static final int DL_MSG_TIMEOUT_OCCURRED = 10165;
  public static final int DL_MSG_NOT_IMPLEMENTED = 25500;
  public static final int DL_MSG_NO_RESULT_SET = 25501;
  public static final int DL_MSG_CONNECTION_NOT_OPEN = 25502;
  public static final int DL_MSG_INVALID_COLUMN_NUMBER = 25503;
  public static final int DL_MSG_STATEMENT_IS_CLOSED = 25504;
  public static final int DL_MSG_FETCH_FORWARD_ONLY = 25505;
  public static final int DL_MSG_INVALID_COLUMN_NAME = 25506;
  public static final int DL_MSG_NO_STORED_PROCEDURE = 25507;
  public static final int DL_MSG_NO_ROLLBACK = 25508;
  public static final int DL_MSG_ALWAYS_AUTO_COMMIT = 25509;
  public static final int DL_MSG_NO_MODIFIED_ACCESS = 25510;
  public static final int DL_MSG_NO_TRANSACTION = 25511;
  public static final int DL_MSG_REUSE_CLOSED_CONNECTION = 25512;
  public static final int DL_MSG_NO_PREPARED_SQL = 25513;
  public static final int DL_MSG_END_OF_DATA = 11032;
  public static final int DL_MSG_RESULT_SET_IN_BATCH = 25515;
  public static final int DL_MSG_INCORRECT_FETCH_SIZE = 25516;
  public static final int DL_MSG_UNKNOWN_URL = 25517;
  public static final int DL_MSG_VALUE_NEEDED = 25518;
  public static final int DL_MSG_INCORRECT_PARAM_INDEX = 25519;
  public static final int DL_MSG_BINARY_TOO_LONG = 25520;
  public static final int DL_MSG_INCORRECT_START_POS = 25521;
  public static final int DL_MSG_NO_SQL_IN_BATCH = 25522;
  public static final int DL_MSG_UNKNOWN_OBJECT_TYPE = 25523;
  public static final int DL_MSG_OBJECT_NOT_SUPPORTED = 25524;
  public static final int DL_MSG_NO_DATABASE_IN_DS = 25525;
  public static final int DL_MSG_INCORRECT_USERNAME = 25526;
  public static final int DL_MSG_INCORRECT_PASSWORD = 25527;
  public static final int DL_MSG_USERNAME_REQUIRED = 25528;
  public static final int DL_MSG_PASSWORD_REQUIRED = 25529;
  public static final int DL_MSG_DS_ALREADY_OPEN = 25530;
  public static final int DL_MSG_DATASOURCE_CLOSED = 25531;
  public static final int DL_MSG_CONNECTION_MGR_CLOSED = 25532;
  public static final int DL_MSG_NO_FETCH = 25533;
  public static final int DL_MSG_NO_SCROLLABLE_RESULTSET = 25534;
  public static final int DL_MSG_NO_CONNECTION_AVAILABLE = 25535;
  public static final int DL_MSG_NO_UPDATEABLE_RESULTSET = 25536;
  public static final int DL_MSG_INTERNAL_ERROR = 25537;
  public static final int DL_MSG_NO_INSERT_ROW = 25538;
  public static final int DL_MSG_NO_UPDATE_ROW = 25539;
  public static final int DL_MSG_CANT_DELETE_INSERT = 25540;
  public static final int DL_MSG_CANT_FIND_ROW_TO_DELETE = 25541;
  public static final int DL_MSG_CANT_FIND_ROW_TO_UPDATE = 25542;
  public static final int DL_MSG_INVALID_CONFIG_FILE = 25543;
  public static final int DL_MSG_INVALID_CONNECTION_OPTION = 25544;
  public static final int DL_MSG_UNKNOWN_RULE_NAME = 25545;
  public static final int DL_MSG_MISSING_CLASSNAME = 25546;
  public static final int DL_MSG_MISSING_DFLT_SERVER = 25547;
  public static final int DL_MSG_MISSING_CONDITIONS = 25548;
  public static final int DL_MSG_NULL_JDBC_DRIVER = 25549;
  public static final int DL_MSG_NULL_CONN_STRING = 25550;
  public static final int DL_MSG_NO_SERVER_TO_CONNECT = 25551;
  public static final int DL_MSG_UNABLE_TO_LOAD_DRIVER = 25552;
  public static final int DL_MSG_UNKNOWN_RULE_TYPE = 25553;
  public static final int DL_MSG_UNABLE_TO_LOAD_CLASS = 25554;

  /**
   * Takes both the code and the message from the error the status object currently holds, instead
   * of the static code-to-text lookup the other overloads use.
   */
  public static SQLException error(OdxCLJStatus status)
  {
    int code = status.getErrorCode();
    SQLException ex = new SQLException(status.getErrorMessage(), getSQLState(code), code);
    OdxCLJTrace.print(ex);
    return ex;
  }

  public static SQLException error(int code)
  {
    SQLException ex = new SQLException(OdxCLJStatus.getErrorMessage(code), getSQLState(code), code);
    OdxCLJTrace.print(ex);
    return ex;
  }

  /**
   * Appends caller detail after the stock message, separated by a colon and a space; with stock
   * message M and extra "table X" the text becomes "M: table X".
   */
  public static SQLException error(int code, String extra)
  {
    String message = OdxCLJStatus.getErrorMessage(code);
    SQLException ex = new SQLException(String.format("%s: %s", message, extra), getSQLState(code), code);
    OdxCLJTrace.print(ex);
    return ex;
  }

  /**
   * The message arrives as raw bytes and is decoded with the platform default charset by new
   * String(byte[]); the code still sets the SQLState and the vendor code.
   */
  public static SQLException error(byte[] message, int code)
  {
    SQLException ex = new SQLException(new String(message), getSQLState(code), code);
    OdxCLJTrace.print(ex);
    return ex;
  }

  /**
   * Copies only the message of ex1, so the result has a null SQLState and vendor code 0, and ex1
   * is not attached as its cause.
   */
  public static SQLException error(Exception ex1)
  {
    SQLException ex2 = new SQLException(ex1.getMessage());
    OdxCLJTrace.print(ex2);
    return ex2;
  }

  /**
   * Only the timeout code maps to an SQLState, HYT00; every other code leaves the state null,
   * which lets callers tell timeouts apart through getSQLState().
   */
  private static String getSQLState(int code)
  {
    if (code == DL_MSG_TIMEOUT_OCCURRED) return "HYT00";
    return null;
  }
}
