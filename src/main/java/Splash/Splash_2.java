package Splash;

import app.App;

import javax.swing.JOptionPane;

public class Splash_2 {

    /** The about box: the program's name and version, then the support information. */
    public static void showAboutBox() {
        JOptionPane.showMessageDialog(null, "<html><b>" + App.getVersionString() + "</b><br>"
                + App.getHTMLSupportInfo() + "</html>", "Acerca de " + App.NombreApp,
                JOptionPane.INFORMATION_MESSAGE);
    }
}
