/*
 * Registry JAXB uses to create each bound class in this package, including the nested Condition,
 * Rule and Server types, and to wrap a ConfigType as the root config element.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the root element, in the same namespace the package-level schema
     * annotation declares.
     */
    private final static QName _Config_QNAME = new QName("OdxJDBCIR", "config");

    public ObjectFactory() {
    }

    public ServersType createServersType() {
        return new ServersType();
    }

    public ConditionsType createConditionsType() {
        return new ConditionsType();
    }

    public RulesType.Rule createRulesTypeRule() {
        return new RulesType.Rule();
    }

    public GlobalType createGlobalType() {
        return new GlobalType();
    }

    public ConfigType createConfigType() {
        return new ConfigType();
    }

    public RulesType createRulesType() {
        return new RulesType();
    }

    public ConditionsType.Condition createConditionsTypeCondition() {
        return new ConditionsType.Condition();
    }

    public ConnectionPoolingType createConnectionPoolingType() {
        return new ConnectionPoolingType();
    }

    public ServersType.Server createServersTypeServer() {
        return new ServersType.Server();
    }

    /**
     * Wraps the value so it marshals as a config element; the null scope marks it as a global
     * element declaration rather than one local to another type.
     */
    @XmlElementDecl(namespace = "OdxJDBCIR", name = "config")
    public JAXBElement<ConfigType> createConfig(ConfigType value) {
        return new JAXBElement<ConfigType>(_Config_QNAME, ConfigType.class, null, value);
    }

}
