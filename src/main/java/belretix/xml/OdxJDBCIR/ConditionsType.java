/*
 * JAXB binding for a list of conditions, each pairing a regular expression with a server name and
 * an optional description. Unmarshalling fills the list, and callers read or extend it through the
 * getter.
 */
package belretix.xml.OdxJDBCIR;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conditionsType", propOrder = {
    "condition"
})
public class ConditionsType {
    @XmlElement(required = true)
    protected List<Condition> condition;

    // Creates the list lazily on first access and returns the live list itself, so additions made
    // through the result are kept and marshalled; it never returns null.
    public List<Condition> getCondition() {
        if (condition == null) {
            condition = new ArrayList<>();
        }
        return condition;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Condition {

        protected String description;
        // regexp and server are marked required only in the schema mapping, and plain
        // unmarshalling does not enforce this, so they can still be null; description may be
        // absent.
        @XmlElement(required = true)
        protected String regexp;
        @XmlElement(required = true)
        protected String server;

        public String getDescription() {
            return description;
        }

        public void setDescription(String value) {
            this.description = value;
        }

        public String getRegexp() {
            return regexp;
        }

        public void setRegexp(String value) {
            this.regexp = value;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String value) {
            this.server = value;
        }

    }
}
