/*
 * Base routing rule that holds a SQL text and a map of servers keyed by upper-case name; process
 * here always returns null. getServer looks a name up case-insensitively and hands back a copy, so
 * changes to the returned server leave the shared map untouched.
 */
package belretix.jdbc;

import java.util.HashMap;

public class 
    OdxJDBCRouterRule
{
    public
       OdxJDBCRouterServer
                  process(
                  )
                  throws
                     Exception
    {
        return null;
    }

    public
       String
           getSql(
           )
    {
        return _sql;
    }

    public void
           setSql(
                  String sql
           )
    {
        _sql = sql;
    }

    protected
       OdxJDBCRouterServer
              getServer(
                 String aServerName
              )
              throws
                 Exception
    {
      if (_servers == null)
         throw new Exception("No servers defined in the configuration file");
      // Matching works only if the map's keys are stored upper-case; for example, "db1" finds an
      // entry stored as "DB1". A null name throws before the lookup.
      final OdxJDBCRouterServer server = _servers.get(aServerName.toUpperCase());
      if (server == null)
         throw new Exception("No server: " + aServerName);
      // A clone is returned so a caller can change the connection string or pool settings without
      // altering the shared configuration entry.
      return (OdxJDBCRouterServer)server.clone();
    }

    protected
        OdxJDBCRouterRule(
        )
    {
    }

    protected
       void
            setServerList(
               HashMap<String, OdxJDBCRouterServer> servers
            )
    {
       _servers = servers;
    }


    private String _sql;
    private HashMap<String, OdxJDBCRouterServer> _servers;
}
