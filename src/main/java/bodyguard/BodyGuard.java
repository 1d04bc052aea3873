package bodyguard;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class BodyGuard {

    /**
     * Read when the guard is registered. Reading it loads Swing's look-and-feel defaults before
     * anything else can change them, so the guard's dialog, and every window after it, keep
     * working defaults even when setting another look and feel fails halfway.
     */
    private static Icon errorIcon;

    /** Any exception that no code catches, on any thread, is shown to the user in a dialog. */
    public static void registerGuard() {
        errorIcon = UIManager.getIcon("OptionPane.errorIcon");
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Error inesperado: " + e, "Error",
                        JOptionPane.ERROR_MESSAGE, errorIcon);
            }
        });
    }
}
