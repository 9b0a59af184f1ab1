package belretix.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import belretix.client.OdxCLJException;
import belretix.client.OdxCLJTrace;
import belretix.xml.OdxJDBCIR.ConfigType;
import belretix.xml.OdxJDBCIR.ConnectionPoolingType;
import belretix.xml.OdxJDBCIR.RulesType;
import belretix.xml.OdxJDBCIR.ServersType;
import belretix.xml.OdxJDBCIR.WhenExhaustedActionType;

import org.apache.commons.pool.impl.GenericObjectPool;

//Config information

public class OdxJDBCRouterConfig
{
    /**
     * JAXB context path; the generated ConfigType classes must live in this package.
     */
    private static String XML_PACKAGE_NAME = "belretix.xml.OdxJDBCIR";
    /**
     * At most eight parsed config files are cached; the next new file evicts the least recently
     * accessed one.
     */
    private static int MAX_ACTIVE_CONFIG = 8;
    //Cached config list
    private static HashMap<String, OdxJDBCRouterConfig> m_configList = null;

    //JAXB objects
    private static Unmarshaller m_jaxbUnmarshaller = null;

    /**
     * Also the cache key, used again when this entry is evicted.
     */
    private String m_filename; //Filename of config file
    private ConfigType m_config; //Configuration
    private HashMap<String, OdxJDBCRouterServer> m_serverList; //List of servers
    private long m_lastModified; //Last modified date and time
    /**
     * Set on creation and on each cache hit through isModified; eviction compares this value.
     */
    private long m_lastAccessed; //Last accessed date and time

    //Primary constructor
    public OdxJDBCRouterConfig(String fileName, ConfigType config)
    {
        m_filename = fileName;
        m_config = config;
        m_lastAccessed = System.currentTimeMillis();
        m_lastModified = new File(fileName).lastModified();
    }

    //Get the config
    public static synchronized OdxJDBCRouterConfig getConfig(String fileName) throws SQLException
    {
        OdxJDBCRouterConfig config;

        OdxCLJTrace.print("Getting config: " + fileName);

        //See if we have config list
        config = null;
        if(m_configList == null)
        {
            //Create the config list
            m_configList = new HashMap<String, OdxJDBCRouterConfig>();
        }
        else
        {
            //See if we have this config
            config = m_configList.get(fileName);
        }

        //See if we have config
        if(config == null)
        {
            //New configuration
            OdxCLJTrace.print("New config file: " + fileName);
            // Parsing and init run before any eviction or insert, so a bad file throws and leaves
            // the cache as it was.
            config = new OdxJDBCRouterConfig(fileName, parseConfig(fileName));

            //Init config
            config.init();

            //See if too many active configs are defined
            if(m_configList.size() == MAX_ACTIVE_CONFIG)
            {
                //Remove the oldest
                OdxJDBCRouterConfig oldestConfig = null;
                // Linear scan for the smallest m_lastAccessed. With eight entries cached, a ninth
                // file removes one entry and the put below brings the size back to eight.
                for(OdxJDBCRouterConfig c : m_configList.values())
                {
                    //See if this is older
                    if(oldestConfig == null || c.m_lastAccessed < oldestConfig.m_lastAccessed)
                    {
                        //Save the oldest
                        oldestConfig = c;
                    }
                }

                //Remove the oldest config
                OdxCLJTrace.print("Removing oldest config: " + oldestConfig.m_filename);
                m_configList.remove(oldestConfig.m_filename);
                OdxCLJTrace.print("Config List size: " + m_configList.size());
            }

            //Add the configuartion
            m_configList.put(fileName, config);
        }
        else
        {
            //See if the config is modified
            if(config.isModified())
            {
                //Must refresh
                OdxCLJTrace.print("Config is modified, refreshing...");
                // Reached only on a cache hit whose file timestamp differs; isModified has just
                // refreshed m_lastAccessed.
                config.refresh();
            }
        }

        //Return the configuration
        return config;
    }

    //Config was modified
    public boolean isModified()
    {
        //Set the last accessed
        m_lastAccessed = System.currentTimeMillis();

        //Return the modified status
        return m_lastModified != new File(m_filename).lastModified();
    }

    //Refresh the config file
    public void refresh() throws SQLException
    {
        //Update the last modified date/time
        m_lastModified = new File(m_filename).lastModified();

        //Reparse the config
        m_config = parseConfig(m_filename);

        //Reinitialize the config
        init();
    }

    public RulesType getRules()
    {
        return(m_config.getRules());
    }

    public HashMap<String, OdxJDBCRouterServer> getServerList()
    {
        // Returns the live map. Refresh and init replace it with a new one, so a caller holding
        // this map keeps the older server list.
        return m_serverList;
    }

    //Get details about a specific server
    public OdxJDBCRouterServer getServer(String serverName)
    {
        // Keys are stored uppercased by init, so the lookup ignores case. serverName must not be
        // null.
        return(m_serverList.get(serverName.toUpperCase()));
    }

    //Parse the config file
    private static ConfigType parseConfig(String fileName) throws SQLException
    {
        FileInputStream fis;
        JAXBElement config;

        //Init variables
        fis = null;

        try
        {
            //See if Jaxb has been initialized
            if(m_jaxbUnmarshaller == null)
            {
                //Obtain package handle to the elements
                OdxCLJTrace.print("Creating JAXBContext");
                // The JAXB context and unmarshaller are built once and reused for every later
                // file.
                JAXBContext jaxbCtx = JAXBContext.newInstance(XML_PACKAGE_NAME);

                //Get the unmarshaller
                OdxCLJTrace.print("Creating Unmarshaller");
                m_jaxbUnmarshaller = jaxbCtx.createUnmarshaller();
            }

            //Open the file stream
            fis = new FileInputStream(fileName);

            //Read the file without resolving DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // These properties must be set before createXMLStreamReader, so the reader is created
            // with DTD and external entity support off.
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);

            //Get the configuration
            OdxCLJTrace.print("Unmarshal config file");
            config = (JAXBElement)m_jaxbUnmarshaller.unmarshal(xif.createXMLStreamReader(fis));

            OdxCLJTrace.print("Get config object");
            return((ConfigType)config.getValue());
        }
        catch (IOException ioe)
        {
            throw OdxCLJException.error(ioe);
        }
        catch(JAXBException je)
        {
            throw OdxCLJException.error(je);
        }
        catch(XMLStreamException xse)
        {
            // Stream errors are wrapped in JAXBException so they take the same error path as
            // unmarshalling failures.
            throw OdxCLJException.error(new JAXBException(xse));
        }
        finally
        {
            //Close the filestream
            if(fis != null)
            {
                // A failure to close is ignored so it cannot replace the result or the exception
                // already thrown.
                try {fis.close();} catch (IOException ioe) {}
            }
        }
    }

    //For tracer only
    private void trace(String msg)
    {
        //Trace msg
        OdxCLJTrace.print(this, msg);
    }

    //Build the server list from the config
    private void init()
    {
        OdxJDBCRouterServer server;

        //Get server list
        trace("Getting server list");
        // A fresh map on each init, so servers removed from the file disappear after a refresh.
        m_serverList = new HashMap<String, OdxJDBCRouterServer>();
        // Server names that differ only in case share one key, and the later entry in the file
        // replaces the earlier one.
        for(ServersType.Server s: m_config.getServers().getServer())
        {
            //Add the server
            server = new OdxJDBCRouterServer(s.getName(), s.getDescription(),
                                             s.getJdbcDriver(), s.getConnectionString());

            //Add the server to the list
            m_serverList.put(server.getName().toUpperCase(), server);

            //Save connection pool information for this server
            saveConnectionPoolingInfo(server, s.getConnectionPooling());
        }
    }

    //Save connection pooling information
    private void saveConnectionPoolingInfo(OdxJDBCRouterServer server, ConnectionPoolingType serverPool)
    {
        // Each setting is resolved on its own: the server value wins, the global value fills gaps,
        // and if neither is set the server keeps what it already had. For example, server
        // maxActive 5 with global maxActive 20 and maxWait 3000 gives maxActive 5 and maxWait
        // 3000.
        ConnectionPoolingType globalPool;
        Integer maxActive;
        Integer maxIdle;
        Long maxWait;
        WhenExhaustedActionType action;

        //Get connection pool for Global
        globalPool = m_config.getGlobal() == null ? null : m_config.getGlobal().getConnectionPooling();

        //Initialize variables
        maxActive = null;
        action = null;
        maxWait = null;
        maxIdle = null;

        //Process server pooling
        if(serverPool != null)
        {
            //Use the server
            maxActive = serverPool.getMaxActive();
            action = serverPool.getWhenExhaustedAction();
            maxWait = serverPool.getMaxWait();
            maxIdle = serverPool.getMaxIdle();
        }

        //Process global pool
        if(globalPool != null)
        {
            if(maxActive == null) maxActive = globalPool.getMaxActive();
            if(action == null) action = globalPool.getWhenExhaustedAction();
            if(maxWait == null) maxWait = globalPool.getMaxWait();
            if(maxIdle == null) maxIdle = globalPool.getMaxIdle();
        }

        //Set the connection pool parameters
        if(maxActive != null) server.setMaxActive(maxActive.intValue());

        if(action != null)
        {
            // Maps the XML action to the GenericObjectPool constant. Any other value leaves the
            // server's action unchanged.
            if(action == WhenExhaustedActionType.BLOCK)
                server.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);
            else if(action == WhenExhaustedActionType.FAIL)
                server.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_FAIL);
            else if(action == WhenExhaustedActionType.GROW)
                server.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
        }

        if(maxWait != null) server.setMaxWait(maxWait.longValue());
        if(maxIdle != null) server.setMaxIdle(maxIdle.intValue());
    }
}
