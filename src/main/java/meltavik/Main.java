/*
 * Launches the desktop application. It registers a BodyGuard guard and installs the Substance look
 * and feel, falling back to the system one. It exits with an error dialog if the libusbJava
 * library is missing; otherwise it shows a centered, non-resizable MainFrame.
 */
package meltavik;

import bodyguard.BodyGuard;

import comm.USBConn;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jvnet.substance.skin.SubstanceOfficeSilver2007LookAndFeel;

public class Main {

    public static void CenterFrame(JFrame f) {
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses the frame's current size, so call it after the frame is sized: a 400-pixel-wide
        // frame on a 1920-pixel screen gets x = 760.
        f.setLocation(ss.width / 2 - f.getWidth() / 2, ss.height / 2 - f.getHeight() / 2);
    }

    public static void main(String[] args) {

        BodyGuard.registerGuard();

        try {
            UIManager.setLookAndFeel(new SubstanceOfficeSilver2007LookAndFeel());
        } catch (Exception e) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e2) {
            }
        }

        if (!USBConn.libraryFound()) {
            JOptionPane.showMessageDialog(null, "<html><b>No se encontró la librería dinámica libusbJava</b>.\n" +
                    "La aplicación se cerrará.\n" +
                    "--- Consulte la página de soporte de este producto para más información:\n" +
                    "http://support-portal.example/soporte/nep", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Must come before MainFrame is built, since these defaults only affect windows created
        // afterwards.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);

        final MainFrame frame = new MainFrame();
        CenterFrame(frame);
        frame.setResizable(false);
        frame.setVisible(true);
    }

    public static void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            System.out.println("#delayed:" + ex.getMessage());
        }
    }
}
