/*
 * Offers a static close entry point whose body does nothing.
 */
package belretix.client;

import java.sql.SQLException;

public final class OdxCLJConnectionMgr
{
	public static void close() throws SQLException
	{
	}
}
