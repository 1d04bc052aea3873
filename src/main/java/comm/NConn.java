package comm;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * One connection to the Nexo E&P. Each request is one bulk transfer of UTF-8 text out, answered
 * by one bulk transfer in:
 *
 *   request                            reply
 *   GETIP                              OK address mask gateway
 *   SETIP address mask gateway         OK
 *   VERSION                            OK firmware version
 *   SERIAL                             OK serial number
 *   MUSICPASS password                 OK
 *   BUFPASS password                   OK
 *   CONFPASS password                  OK
 *   MUSICRESET                         OK   (music on hold back to factory values)
 *   BUFCLEAR                           OK   (all call-buffer data erased)
 *   FACTORYRESET                       OK   (every setting and datum back to factory values)
 *   LICMAX                             OK number of license slots
 *   LICGET slot                        OK description, or EMPTY
 *   LICADD code (8 hex digits)         OK
 *   LICDEL slot                        OK
 *   ERRMAX                             OK number of error-log slots
 *   ERRGET slot                        OK text, or EMPTY
 *   ERRCLEAR                           OK
 *   RESETCPU                           OK   (the device restarts)
 *
 * Any request may be answered ERR reason instead, which becomes an Exception with that reason.
 */
public class NConn {

    private final USBConn usb = new USBConn();

    /** Throws when no Nexo E&P answers. */
    public void Connect() throws Exception {
        usb.open();
    }

    public void Close() {
        usb.close();
    }

    /** The reply's text after OK, or null for EMPTY. */
    private String request(String req) throws Exception {
        String reply = usb.transfer(req);
        if (reply.startsWith("ERR ")) {
            throw new Exception(reply.substring(4));
        }
        if (reply.equals("EMPTY")) {
            return null;
        }
        if (reply.equals("OK")) {
            return "";
        }
        if (reply.startsWith("OK ")) {
            return reply.substring(3);
        }
        throw new Exception("Respuesta no válida del Nexo E & P: " + reply);
    }

    /** {address, mask, gateway} */
    public Inet4Address[] getIPConfig() throws Exception {
        String[] p = request("GETIP").split(" ");
        Inet4Address[] ret = new Inet4Address[3];
        for (int i = 0; i < 3; i++) {
            ret[i] = (Inet4Address) InetAddress.getByName(p[i]);
        }
        return ret;
    }

    public void setIPConfig(Inet4Address address, Inet4Address mask, Inet4Address gateway) throws Exception {
        request("SETIP " + address.getHostAddress() + " " + mask.getHostAddress() + " " + gateway.getHostAddress());
    }

    public String getVersion() throws Exception {
        return request("VERSION");
    }

    public String getSerialString() throws Exception {
        return request("SERIAL");
    }

    public void setMusicPassword(String pass) throws Exception {
        request("MUSICPASS " + pass);
    }

    public void setBufPassword(String pass) throws Exception {
        request("BUFPASS " + pass);
    }

    public void setConfPassword(String pass) throws Exception {
        request("CONFPASS " + pass);
    }

    public void resetFactoryMusic() throws Exception {
        request("MUSICRESET");
    }

    public void clearBuffer() throws Exception {
        request("BUFCLEAR");
    }

    public void resetFactoryAll() throws Exception {
        request("FACTORYRESET");
    }

    public int getMaxLicenses() throws Exception {
        return Integer.parseInt(request("LICMAX"));
    }

    /** null for an empty slot */
    public String getLicenseDescription(int slot) throws Exception {
        return request("LICGET " + slot);
    }

    public void addLicense(long code) throws Exception {
        request(String.format("LICADD %08X", code));
    }

    public void deleteLicense(int slot) throws Exception {
        request("LICDEL " + slot);
    }

    public int getMaxFatalErrors() throws Exception {
        return Integer.parseInt(request("ERRMAX"));
    }

    /** null for an empty slot */
    public String getFatalError(int slot) throws Exception {
        return request("ERRGET " + slot);
    }

    public void clearFatalErrors() throws Exception {
        request("ERRCLEAR");
    }

    public void resetCPU() throws Exception {
        request("RESETCPU");
    }
}
