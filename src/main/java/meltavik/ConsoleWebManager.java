package meltavik;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public class ConsoleWebManager {

    /** Opens the page in the system browser; a failure is shown to the user. */
    public static void openWebpage(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "No se pudo abrir " + url + " en el navegador: " + e,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
