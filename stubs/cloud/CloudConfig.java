/*
 * Stand-in for the cloud-save service settings: the sync server address, which is not set here.
 */
package cloud;

public class CloudConfig {
    public static String syncUrl = "";
}
