/*
 * Root configuration bound by JAXB: an optional global section plus required servers and rules
 * sections, all read and replaced through plain accessors.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configType", propOrder = {

})
public class ConfigType {
    // Optional element; it stays null when the document has no global section, so callers must
    // check before use.
    protected GlobalType global;
    @XmlElement(required = true)
    protected ServersType servers;
    @XmlElement(required = true)
    protected RulesType rules;

    public GlobalType getGlobal() {
        return global;
    }
    public void setGlobal(GlobalType value) {
        this.global = value;
    }

    public ServersType getServers() {
        return servers;
    }
    public void setServers(ServersType value) {
        this.servers = value;
    }

    public RulesType getRules() {
        return rules;
    }
    public void setRules(RulesType value) {
        this.rules = value;
    }

}
