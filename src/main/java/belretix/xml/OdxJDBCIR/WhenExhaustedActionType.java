/*
 * Allowed values of the whenExhaustedActionType schema type; text maps to constants by exact name,
 * and fromValue, through valueOf, throws IllegalArgumentException for any other string.
 */
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "whenExhaustedActionType")
@XmlEnum
public enum WhenExhaustedActionType {

    BLOCK,
    FAIL,
    GROW;

    public String value() {
        return name();
    }

    public static WhenExhaustedActionType fromValue(String v) {
        return valueOf(v);
    }

}
