package comm;

import ch.ntb.usb.Device;
import ch.ntb.usb.USB;

import java.nio.charset.StandardCharsets;

/** The USB link to the Nexo E&P: one bulk endpoint out for requests, one in for replies. */
public class USBConn {

    static final short VENDOR_ID = (short) 0x16c0;
    static final short PRODUCT_ID = (short) 0x05dc;
    static final int EP_OUT = 0x01;
    static final int EP_IN = 0x82;
    static final int TIMEOUT = 2000;

    private Device dev;

    /** True when libusb-java's native library loads; its failure is an Error, not an Exception. */
    public static boolean libraryFound() {
        try {
            USB.init();
            return true;
        } catch (LinkageError e) {
            return false;
        }
    }

    public void open() throws Exception {
        dev = USB.getDevice(VENDOR_ID, PRODUCT_ID);
        dev.open(1, 0, -1);
    }

    /** Safe to call when open failed or was never called. */
    public void close() {
        try {
            if (dev != null && dev.isOpen()) {
                dev.close();
            }
        } catch (Exception e) {
        }
    }

    /** Sends one request and returns the device's reply to it. */
    public String transfer(String request) throws Exception {
        byte[] out = request.getBytes(StandardCharsets.UTF_8);
        dev.writeBulk(EP_OUT, out, out.length, TIMEOUT, false);
        byte[] in = new byte[4096];
        int n = dev.readBulk(EP_IN, in, in.length, TIMEOUT, false);
        return new String(in, 0, n, StandardCharsets.UTF_8);
    }
}
