/* Stand-in for the Veritrans SDK's VTUtil: VTConfig, the settings a token request goes with. */
package id.co.veritrans.android.api;

public class VTUtil {

    public static class VTConfig {
        public static boolean VT_IsProduction;
        public static String CLIENT_KEY;
    }
}
