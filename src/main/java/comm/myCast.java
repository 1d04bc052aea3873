package comm;

public class myCast {

    /** Keeps the low eight bits, so 0..255 becomes the byte of the same bits (255 gives -1). */
    public static byte intToByte(int i) {
        return (byte) i;
    }
}
