/**
 * Puts every class in this package in the OdxJDBCIR namespace, with local elements
 * namespace-qualified too.
 */
@XmlSchema(namespace = "OdxJDBCIR", elementFormDefault = XmlNsForm.QUALIFIED)
package belretix.xml.OdxJDBCIR;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
