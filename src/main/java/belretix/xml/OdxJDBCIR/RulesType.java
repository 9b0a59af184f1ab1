package belretix.xml.OdxJDBCIR;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * All rule elements must come before defaultRule, as fixed by propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rulesType", propOrder = {
    "rule",
    "defaultRule"
})
public class RulesType {

    @XmlElement(required = true)
    protected List<RulesType.Rule> rule;
    // Required is not enforced without schema validation, so this is null if the element is
    // absent.
    @XmlElement(required = true)
    protected String defaultRule;

    /**
     * Gets the value of the rule property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rule property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRule().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link RulesType.Rule }
     *
     *
     */
    public List<RulesType.Rule> getRule() {
        // Null until first access when the document holds no rule elements. After that the same
        // list is always returned.
        if (rule == null) {
            rule = new ArrayList<>();
        }
        return this.rule;
    }

    public String getDefaultRule() {
        return defaultRule;
    }

    public void setDefaultRule(String value) {
        this.defaultRule = value;
    }

    // Children of a rule may appear in any order because propOrder is empty.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Rule {

        @XmlElement(required = true)
        protected String name;
        protected String description;
        @XmlElement(required = true)
        protected RuleTypeType type;
        // Optional, as are description, className and conditions, so each is null when absent.
        protected String defaultServer;
        protected String className;
        protected ConditionsType conditions;
        // CollapsedStringAdapter trims the text and turns each inner whitespace run into one
        // space, as for xs:token. For example, "  a   b " becomes "a b".
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String onErrorRule;
        // Whitespace is collapsed the same way as for onErrorRule.
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        @XmlSchemaType(name = "token")
        protected String onTimeoutRule;

        public String getName() {
            return name;
        }
        public void setName(String value) {
            this.name = value;
        }

        public String getDescription() {
            return description;
        }
        public void setDescription(String value) {
            this.description = value;
        }

        public RuleTypeType getType() {
            return type;
        }
        public void setType(RuleTypeType value) {
            this.type = value;
        }

        public String getDefaultServer() {
            return defaultServer;
        }
        public void setDefaultServer(String value) {
            this.defaultServer = value;
        }

        public String getClassName() {
            return className;
        }
        public void setClassName(String value) {
            this.className = value;
        }

        public ConditionsType getConditions() {
            return conditions;
        }
        public void setConditions(ConditionsType value) {
            this.conditions = value;
        }

        public String getOnErrorRule() {
            return onErrorRule;
        }
        public void setOnErrorRule(String value) {
            this.onErrorRule = value;
        }

        public String getOnTimeoutRule() {
            return onTimeoutRule;
        }
        public void setOnTimeoutRule(String value) {
            this.onTimeoutRule = value;
        }

    }
}
