/*
 * Holds the app's name, support address and version constants, and implements AppUpdate by giving
 * an integer version and the base address for web upgrades.
 */
package app;

import webupdate.AppUpdate;

public class App implements AppUpdate {

    public static final String appURL = "http://www.support-portal.example/soporte/nep/_index.htm";
    public static final String appName = "Nexo NEP Setup";
    public static final String NombreApp = "Nexo E&P Setup";
    public static final int MajorVersion = 1;
    public static final int MinorVersion = 14;

    public App() {}

    public static String getHTMLSupportInfo() {

        return "";
    }

    public static String getVersionString() {
        String s = NombreApp + " v" + MajorVersion + ".";
        // Pads the minor number to two digits: 1 and 14 give "v1.14", and minor 5 gives "v1.05".
        s += String.format("%1$02d", MinorVersion);
        return s;
    }

    @Override
    public int getIntVersion() { return getIntVersion(MajorVersion, MinorVersion); }
    /**
     * Encodes the version as major*100+minor, so 1 and 14 give 114.
     */
    public int getIntVersion(int major, int minor) { return (major * 100)+minor; }

    @Override
    public String getWebUpgradeBase() { return "http://www.support-portal.example/soporte/nep/upg/setup"; }

}
