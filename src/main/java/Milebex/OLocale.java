package Milebex;

import java.util.StringTokenizer;

//*****************************************************************************
// OLocale
//*****************************************************************************
/** This class is used to read the locale in a native code. */
public class OLocale {

    static {
        // The native library is loaded when the class is first initialized, so a missing library
        // fails on first use of OLocale.
        System.loadLibrary("OLocale");
    }

    public native String getPantherCountryCode();
    public native String getTigerCountryCode();

    /**
     * Return the country code for the running system, read through native code.
     * @return the country code.
     * @throws Exception if the locale code cannot be parsed.
     */
    public String getCountryCode() throws Exception {
        String osVersion = System.getProperty("os.version");
        String result;
        // On OS versions containing "10.3", the native value holds an underscore-separated code
        // whose second part is the country. For example, "en_US" gives "US".
        if (osVersion.indexOf("10.3") > -1) {
            String encoded_result = getPantherCountryCode();
            StringTokenizer token = new StringTokenizer(encoded_result, "_");
            try {
                token.nextToken();
                result = token.nextToken();
            } catch (Exception e) {
                // A value with fewer than two parts is reported as a plain Exception.
                throw new Exception();
            }
        } else {
            result = getTigerCountryCode();
        }
        return result;
    }
}
