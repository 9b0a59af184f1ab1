/*
 * Binds a list of server entries from XML with JAXB; each entry carries a name, JDBC driver and
 * connection string, plus an optional description and pooling settings read through
 * ConnectionPoolingType.
 */
package belretix.xml.OdxJDBCIR;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serversType", propOrder = {
    "server"
})
public class ServersType {
    @XmlElement(required = true)
    protected List<Server> server;

    public List<Server> getServer() {
        // Lazily creates the list, so this never returns null; the live list is returned, and
        // edits to it change this object.
        if (server == null) {
            server = new ArrayList<>();
        }
        return server;
    }

    // An empty propOrder lets a server's child elements appear in any order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Server {

        @XmlElement(required = true)
        protected String name;
        protected String description;
        @XmlElement(required = true)
        protected String jdbcDriver;
        @XmlElement(required = true)
        protected String connectionString;
        // Null when the entry has no pooling element.
        protected ConnectionPoolingType connectionPooling;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getJdbcDriver() {
            return jdbcDriver;
        }

        public String getConnectionString() {
            return connectionString;
        }

        public ConnectionPoolingType getConnectionPooling() {
            return connectionPooling;
        }

    }
}
