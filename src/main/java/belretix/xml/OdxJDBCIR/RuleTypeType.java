/*
 * Allowed rule kinds; XML text maps to constants by exact name, and fromValue, through valueOf,
 * throws for any other string, including one that differs only in case.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ruleTypeType")
@XmlEnum
public enum RuleTypeType {

    REGEXP,
    JAVA,
    DEFAULTSERVER;

    public String value() {
        return name();
    }

    public static RuleTypeType fromValue(String v) {
        return valueOf(v);
    }

}
