package unnamed;

/**
 * Base address of the remote config; the package name is appended to it. A setting, so a run can
 * point it at another server.
 */
public class AdUrls {
	/**
	 * Not final, so any code may reassign it; later readers see the new value.
	 */
	public static String adUrl = "https://YOUR_CONFIG_SERVER/apps/";
}
