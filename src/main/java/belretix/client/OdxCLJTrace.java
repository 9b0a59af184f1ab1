package belretix.client;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
* <b>Description:</b><br>
* 	This class provides a set of simple interfaces for trace logging
*
*/

public final class OdxCLJTrace
{

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PRIVATE DATA
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  private static boolean        m_trace;                                // Trace flag
  private static PrintWriter    m_writer;                               // PrintWriter

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      Static Constructor
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  static
  {
    // A trace file property takes precedence over the trace flag, and the file is appended to.
    // Swallowed errors leave tracing off.
    try
    {
      // Check for output file
      //
      String logFile = System.getProperty("OdxCLJTraceFile");
      if (logFile != null)
      {
        setLogWriter(new PrintWriter(new FileWriter(logFile, true)));
      }
      else
      {
        // Check the trace flag
        //
        if (Boolean.getBoolean("OdxCLJTrace"))
        {
          PrintWriter writer = DriverManager.getLogWriter();
          if (writer != null)
          {
            setLogWriter(writer);
          }
          else
          {
            setLogWriter(new PrintWriter(System.out));
          }
        }
      }
    }
    catch (java.io.IOException exc)
    {
      // Eat IOErrors
    }
    catch (java.lang.SecurityException exc)
    {
      // Eat SecurityErrors 
    }
  }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//      PUBLIC METHODS
//
///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
  * Use the DriverManager log writer if no trace writer is set yet.
  */
  public static void initialize()
  {
    // Runs on every print. Until a writer exists, each call adopts the DriverManager log writer,
    // so tracing can start once an application sets one.
    if (m_writer == null)
    {
      setLogWriter(DriverManager.getLogWriter());
    }
  }

  public static boolean isTrace()
  {
    return m_trace;
  }

  public static void setTrace(boolean trace)
  {
    // Ignored without a writer, which keeps m_trace true only while m_writer is non-null.
    if (m_writer != null)
    {
      m_trace = trace;
    }
  }

 /**
  * Set the trace destination; tracing is enabled when the writer is not null.
  * @param writer PrintWriter destination
  */
  public static void setLogWriter(PrintWriter writer)
  {
    m_writer = writer;
    m_trace = (m_writer != null);
  }

  private static String formatMillisecond(long l)
  {
    // Pads to three digits: 5 gives ".005", 42 gives ".042", 123 gives ".123".
    if (l < 10)
    {
      return (".00" + String.valueOf(l));
    }
    else if (l < 100)
    {
      return (".0" + String.valueOf(l));
    }
    else
    {
      return ("." + String.valueOf(l));
    }
  }

  private static String getTime()
  {
    Calendar c = new GregorianCalendar();
    // Time.toString gives hh:mm:ss, and the padded milliseconds follow it, as in "hh:mm:ss.042".
    return (new StringBuffer(new java.sql.Time(c.getTime().getTime()).
                                    toString()).append(formatMillisecond(c.get(Calendar.MILLISECOND))).toString());
  }

 /**
  * Create a new trace file for logging. I/O errors are ignored.
  * @param fileName Filename for PrintWriter destination
  * @param append true - append, false - create
  */
  public static void setLogWriter(String fileName, boolean append)
  {
    try
    {
      setLogWriter(new PrintWriter(new FileWriter(fileName, append)));
    }
    catch (IOException exc)
    {
      ;
    }
  }

  /**
  * Print a time-stamped trace message.
  * @param msg trace message
  */
  public static void print(String msg)
  {
    print(msg, false);
  }

  /**
  * Print a trace message.
  * @param msg trace message
  * @param empty true - print the message as is, false - prefix it with the time
  */
  public static void print(String msg, boolean empty)
  {
    initialize();
    // checks if tracing is on
    if (isTrace())
    {
      if (empty)
      {
        m_writer.println(msg);
      }
      else
      {
        m_writer.println(new StringBuffer("[").append(getTime()).
                         append("] ").append(msg).toString());
      }
      m_writer.flush();
    }
  }

  /**
  * log the stack trace of an exception
  * @param exc exception to log
  */
  public static void print(Exception exc)
  {
    initialize();
    if (isTrace())
    {
      // Unlike the message prints, this does not flush.
      exc.printStackTrace(m_writer);
    }
  }

  /**
  * Print a trace message.
  * @param caller
  * @param msg - trace message
  */
  public static void print(Object caller, String msg)
  {
    initialize();
    if (isTrace())
    {
      String callerName = caller.toString();
      int idx;

      // Drops everything up to the last dot. A default toString such as
      // "belretix.client.OdxCLJStatement@1a2b" becomes "OdxCLJStatement@1a2b".
      if ((idx = callerName.lastIndexOf('.')) != -1)
      {
        callerName = callerName.substring(idx + 1);
      }

      StringBuffer buf = new StringBuffer("[").append(getTime()).append("] ").append(callerName);
      if (msg != null)
      {
        buf.append(": ").append(msg);
      }
      m_writer.println(buf.toString());
      m_writer.flush();
    }
  }

} // End of OdxCLJTrace
