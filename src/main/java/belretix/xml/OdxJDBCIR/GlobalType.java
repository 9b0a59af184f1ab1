/*
 * Optional global settings that hold only connection-pooling configuration; the field stays null
 * when that element is absent from the XML.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "globalType", propOrder = {
})
public class GlobalType {

    protected ConnectionPoolingType connectionPooling;

    public ConnectionPoolingType getConnectionPooling() {
        return connectionPooling;
    }
    public void setConnectionPooling(ConnectionPoolingType value) {
        this.connectionPooling = value;
    }

}
