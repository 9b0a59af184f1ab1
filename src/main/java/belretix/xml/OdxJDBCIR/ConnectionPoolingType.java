/*
 * Holds connection-pool settings bound from XML by JAXB, which writes the fields directly; only
 * getters are exposed.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionPoolingType", propOrder = {

})
public class ConnectionPoolingType {
    // Boxed types stay null when an element is absent, letting callers tell an unset limit from
    // zero.
    protected Integer maxActive;
    protected WhenExhaustedActionType whenExhaustedAction;
    protected Long maxWait;
    protected Integer maxIdle;

    public Integer getMaxActive() {
        return maxActive;
    }

    public WhenExhaustedActionType getWhenExhaustedAction() {
        return whenExhaustedAction;
    }

    public Long getMaxWait() {
        return maxWait;
    }

    public Integer getMaxIdle() {
        return maxIdle;
    }

}
