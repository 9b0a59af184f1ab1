/*
 * Holds the connection details of one target database together with optional pool settings. Unset
 * settings stay null and their getters fall back to defaults: 8 max active, block when exhausted,
 * -1 max wait and 8 max idle. clone copies only the settings that were set, so a copy keeps
 * reporting the same defaults.
 */
package belretix.jdbc;

public class 
    OdxJDBCRouterServer
    implements
       Cloneable 
{
    public String getName(){return _name;}
    public String getJdbcDriver(){return _jdbcDriver;}
    public String getConnectionString(){return _connectionString;}
    public void   setConnectionString(String aConnectionString){_connectionString = aConnectionString;}

    // Pool parameters

    public int    getMaxActive(){return (_maxActive == null ? 8      : _maxActive.intValue());}
    public void   setMaxActive(int v){_maxActive = v;}

    /**
     * These are the values getWhenExhaustedAction returns; block is used when no action was set.
     */
    public static final byte WHEN_EXHAUSTED_FAIL = 0;
    public static final byte WHEN_EXHAUSTED_BLOCK = 1;
    public static final byte WHEN_EXHAUSTED_GROW = 2;
    public byte   getWhenExhaustedAction(){return (_whenExhaustedAction == null ? WHEN_EXHAUSTED_BLOCK : _whenExhaustedAction);}
    public void   setWhenExhaustedAction(byte v){_whenExhaustedAction = v;}
    public long   getMaxWait(){return (_maxWait == null ? -1       : _maxWait.longValue());}
    public void   setMaxWait(long v){_maxWait = v;}
    public int    getMaxIdle(){return (_maxIdle == null ? 8        : _maxIdle.intValue());}
    public void   setMaxIdle(int v){_maxIdle= v;}

    protected OdxJDBCRouterServer(String aName, String aDescription, String aJdbcDriver, String aConnectionString)
    {
        _name = aName;
        _description = aDescription;
        _jdbcDriver = aJdbcDriver;
        _connectionString = aConnectionString;
    }

    @Override
    protected Object clone()
    {
        // The clone is built through the constructor rather than super.clone(), so it cannot throw
        // CloneNotSupportedException. The description has no getter but is still carried over.
        final OdxJDBCRouterServer newServer =  new OdxJDBCRouterServer(_name, _description, _jdbcDriver, _connectionString);
        // Copying only non-null fields keeps unset ones null in the copy, so the getter defaults
        // still apply there.
        if (_maxActive != null)
           newServer.setMaxActive(_maxActive);
        if (_whenExhaustedAction != null)
            newServer.setWhenExhaustedAction(_whenExhaustedAction);
        if (_maxWait != null)
            newServer.setMaxWait(_maxWait);
        if (_maxIdle != null)
            newServer.setMaxIdle(_maxIdle);
        return newServer;
    }

    private String _name;
    private String _description;
    private String _jdbcDriver;
    private String _connectionString;
    private Integer _maxActive = null;
    private Byte _whenExhaustedAction = null;
    private Long _maxWait = null;
    private Integer _maxIdle = null;
}
