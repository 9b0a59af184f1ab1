/*
 * Answers JDBC database metadata queries for one connection. The catalog calls pass their
 * arguments to the client connection and wrap each result in an OdxJDBCResultSet that has no
 * statement; URL, user name, read-only flag and product version are also read from that
 * connection. Every other answer is a constant: catalogs are called environments and schemas
 * databases, and the only isolation level accepted is TRANSACTION_NONE. Every method in the last
 * section throws the not-implemented error instead of returning.
 */
package belretix.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

import belretix.client.OdxCLJConnection;
import belretix.client.OdxCLJException;
import belretix.client.OdxCLJStatus;
import belretix.client.OdxCLJTrace;

/**
 * The class is final and its constructor protected, so only code in this package can create it,
 * passing both the JDBC wrapper and the client connection it wraps.
 */
public final class OdxJDBCDatabaseMetaData implements DatabaseMetaData {

    /**
     * Returned by getConnection, so callers get back the JDBC wrapper rather than the client
     * connection.
     */
    private OdxJDBCConnection m_jdbcConnection;
    /**
     * Source of every catalog result and of the URL, user name, read-only flag and product
     * version.
     */
    private OdxCLJConnection m_oaConnection;

    // ----------------------------------------------------------------------------------------------------
    // Standard Constructor
    // ----------------------------------------------------------------------------------------------------
    protected OdxJDBCDatabaseMetaData(OdxJDBCConnection jdbcConnection, OdxCLJConnection oaConnection) {
        // Traces with a null method name, as the OdxJDBCResultSet constructor does.
        OdxCLJTrace.print(this, null);
        m_jdbcConnection = jdbcConnection;
        m_oaConnection = oaConnection;
    }

    // ----------------------------------------------------------------------------------------------------
    // Catalog calls of the client connection
    // ----------------------------------------------------------------------------------------------------
    public ResultSet getCatalogs() throws SQLException {
        // Catalogs are the client's environment, which matches getCatalogTerm; with a null
        // statement, getStatement on the returned result set gives null.
        return new OdxJDBCResultSet(null, m_oaConnection.getEnvironment());
    }

    public ResultSet getSchemas() throws SQLException {
        // Schemas are the client's databases, which matches getSchemaTerm.
        return new OdxJDBCResultSet(null, m_oaConnection.getDatabases());
    }

    /**
     * The catalog, the patterns and the type array reach the client unchanged; no escaping or null
     * handling happens here.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        return new OdxJDBCResultSet(null, m_oaConnection.getTables(catalog, schemaPattern, tableNamePattern, types));
    }

    public ResultSet getTableTypes() throws SQLException {
        return new OdxJDBCResultSet(null, m_oaConnection.getTableTypes());
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return new OdxJDBCResultSet(null, m_oaConnection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return new OdxJDBCResultSet(null, m_oaConnection.getPrimaryKeys(catalog, schema, table));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // getIndexInfo maps onto the client's getIndexes, with the unique and approximate flags
        // passed through as given.
        return new OdxJDBCResultSet(null, m_oaConnection.getIndexes(catalog, schema, table, unique, approximate));
    }

    /**
     * This method is not part of java.sql.DatabaseMetaData, so a caller must hold this class's own
     * type to reach it; the named index goes to the client's getIndexComponents.
     */
    public ResultSet getIndexComponents(String catalog, String schema, String table, String index) throws SQLException {
        return new OdxJDBCResultSet(null, m_oaConnection.getIndexComponents(catalog, schema, table, index));
    }

    // ----------------------------------------------------------------------------------------------------
    // Connection, product and driver
    // ----------------------------------------------------------------------------------------------------
    public Connection getConnection() throws SQLException {
        // Gives the wrapper passed to the constructor, not the client connection.
        return m_jdbcConnection;
    }

    public String getURL() throws SQLException {
        return m_oaConnection.getURL();
    }

    public String getUserName() throws SQLException {
        return m_oaConnection.getUserName();
    }

    public boolean isReadOnly() throws SQLException {
        return m_oaConnection.isReadOnly();
    }

    public String getDatabaseProductName() throws SQLException {
        // The product name is a fixed string while the version comes from the client connection;
        // the example program prints only the version.
        return "Belretix";
    }

    public String getDatabaseProductVersion() throws SQLException {
        return m_oaConnection.getVersion();
    }

    public String getDriverName() throws SQLException {
        return "OdxJDBC";
    }

    public String getDriverVersion() throws SQLException {
        // The driver version string and numbers are OdxCLJStatus constants, so they do not depend
        // on the connection.
        return OdxCLJStatus.VERSION;
    }

    public int getDriverMajorVersion() {
        return OdxCLJStatus.MAJOR_VERSION;
    }

    public int getDriverMinorVersion() {
        return OdxCLJStatus.MINOR_VERSION;
    }

    public int getJDBCMajorVersion() throws SQLException {
        return OdxCLJStatus.JDBC_MAJOR_VERSION;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return OdxCLJStatus.JDBC_MINOR_VERSION;
    }

    // ----------------------------------------------------------------------------------------------------
    // Transactions: auto-commit only, isolation NONE
    // ----------------------------------------------------------------------------------------------------
    public boolean supportsTransactions() throws SQLException {
        // No transaction support is reported, and the isolation answers below agree with it.
        return false;
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // Only TRANSACTION_NONE (0) passes; for example TRANSACTION_READ_COMMITTED (2) gives
        // false.
        return level == Connection.TRANSACTION_NONE;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
    }

    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    /**
     * Cursors and statements are not reported as staying open across commit or rollback.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    // ----------------------------------------------------------------------------------------------------
    // Statements and result sets
    // ----------------------------------------------------------------------------------------------------
    public boolean supportsBatchUpdates() throws SQLException {
        // Batch updates are reported as supported even though transactions are not.
        return true;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        // Stored procedures are reported unsupported, which matches getProcedures and
        // getProcedureColumns throwing.
        return false;
    }

    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        // Forward-only and scroll-insensitive pass, while TYPE_SCROLL_SENSITIVE gives false.
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // The type must pass first: (TYPE_FORWARD_ONLY, CONCUR_UPDATABLE) gives true, but
        // (TYPE_SCROLL_SENSITIVE, CONCUR_READ_ONLY) gives false.
        return supportsResultSetType(type) && (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        // This answer and the other visibility and detection answers ignore the type argument; of
        // them, only a result set's own updates are reported visible.
        return true;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        // Changes are never reported as detected, which matches OdxJDBCResultSet's rowUpdated,
        // rowInserted and rowDeleted, all of which return false.
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        // Generated keys are not offered, so neither getGeneratedKeys support nor their automatic
        // return is claimed.
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // Every holdability value is refused, and getResultSetHoldability throws.
        return false;
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        // Matches the getRowId and updateRowId methods of OdxJDBCResultSet, all of which throw.
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public int getSQLStateType() throws SQLException {
        // SQLSTATE values are declared in the SQL-standard form (sqlStateSQL) rather than the
        // X/Open form.
        return DatabaseMetaData.sqlStateSQL;
    }

    // ----------------------------------------------------------------------------------------------------
    // Names and quoting
    // ----------------------------------------------------------------------------------------------------
    public String getIdentifierQuoteString() throws SQLException {
        // Quoted identifiers use double quotes, as in "Order".
        return "\"";
    }

    public String getCatalogTerm() throws SQLException {
        // These terms match the catalog calls above: a catalog is an environment and a schema is a
        // database.
        return "environment";
    }

    public String getSchemaTerm() throws SQLException {
        return "database";
    }

    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    public String getCatalogSeparator() throws SQLException {
        // With the catalog first and "." as the separator, a fully qualified table reads
        // environment.database.table, the form the example program prints for each column.
        return ".";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public String getSearchStringEscape() throws SQLException {
        // A backslash escapes pattern wildcards: the pattern MY\_TAB matches only the name MY_TAB,
        // while MY_TAB on its own also matches MYXTAB.
        return "\\";
    }

    public String getExtraNameCharacters() throws SQLException {
        // Here and in the next four methods an empty string reports that no extra name characters,
        // keywords or function names are listed.
        return "";
    }

    public String getSQLKeywords() throws SQLException {
        return "";
    }

    public String getNumericFunctions() throws SQLException {
        return "";
    }

    public String getStringFunctions() throws SQLException {
        return "";
    }

    public String getSystemFunctions() throws SQLException {
        return "";
    }

    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        // Unquoted and quoted identifiers are both reported as stored in upper case, so a caller
        // following these answers passes my_tab to getTables or getColumns as MY_TAB.
        return true;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    /**
     * Mixed case is reported unsupported for both unquoted and quoted names.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        // Schema qualifiers, and catalog qualifiers below, are reported unsupported in every
        // statement kind, although the separator answers above describe the qualified form.
        return false;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    // ----------------------------------------------------------------------------------------------------
    // SQL grammar
    // ----------------------------------------------------------------------------------------------------
    public boolean allTablesAreSelectable() throws SQLException {
        // From here to supportsLimitedOuterJoins the grammar answers are true; the rest of the
        // section is false.
        return true;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        // A NULL operand makes the result NULL, so concatenating NULL with 'a' is reported to give
        // NULL.
        return true;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        // Of the grammar levels, only the minimum grammar and ANSI-92 entry level are claimed;
        // core, extended, intermediate and full are answered false below.
        return true;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    public boolean supportsUnion() throws SQLException {
        return true;
    }

    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    public boolean supportsOuterJoins() throws SQLException {
        // Outer and limited outer joins are claimed, full outer joins are not.
        return true;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        // All four null-ordering answers are false, so no position of NULLs in a sort is promised.
        return false;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return false;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    public boolean supportsConvert() throws SQLException {
        // Conversion is not claimed, and the two-argument overload below refuses every pair of
        // types too.
        return false;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return false;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return false;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return false;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return false;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    // ----------------------------------------------------------------------------------------------------
    // Limits: 0 is no known limit
    // ----------------------------------------------------------------------------------------------------
    public int getMaxBinaryLiteralLength() throws SQLException {
        // Every limit here returns 0, including getMaxConnections and getMaxStatements.
        return 0;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    public int getMaxConnections() throws SQLException {
        return 0;
    }

    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    // ----------------------------------------------------------------------------------------------------
    // Not supported: no client call behind them
    // ----------------------------------------------------------------------------------------------------
    public int getDatabaseMajorVersion() throws SQLException {
        // Only the version string from getDatabaseProductVersion is available; both version-number
        // getters throw.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public int getDatabaseMinorVersion() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public int getResultSetHoldability() throws SQLException {
        // Throws, in line with supportsResultSetHoldability refusing every value.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // The filtered overload throws, while the no-argument getSchemas returns the client's
        // databases.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // Procedure listings throw, in line with supportsStoredProcedures being false.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        // Imported keys, exported keys and cross-references all throw; only primary keys and
        // indexes are listed through the client.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getTypeInfo() throws SQLException {
        // Throws, so callers cannot list the data types through this metadata.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // unwrap and isWrapperFor throw instead of answering, so a caller probing with
        // isWrapperFor must catch the exception.
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw OdxCLJException.error(OdxCLJException.DL_MSG_NOT_IMPLEMENTED);
    }
}
