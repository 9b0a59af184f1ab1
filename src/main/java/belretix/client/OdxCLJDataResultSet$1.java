/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package belretix.client;

class OdxCLJDataResultSet$1 {}
