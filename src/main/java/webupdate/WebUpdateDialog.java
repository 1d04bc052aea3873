/*
 * Shows a dialog that reads the published version number over the network, compares it with the
 * installed one and offers to download the newer program. The constructor fixes the order: the
 * components are built first with the download button disabled, then checkVersion does a blocking
 * read and may enable the button, then pack sizes the dialog to the label texts just set. The
 * download button calls download, which asks for a target file and writes the whole downloaded
 * program there.
 */
package webupdate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Compares the installed version with the newest one published under app.getWebUpgradeBase():
 * the base plus ".ver" holds that version as major*100+minor (115 for 1.15), the base plus ".jar"
 * the program itself, which is downloaded into a file of the user's choosing when it is newer.
 */
@SuppressWarnings("serial")
public class WebUpdateDialog extends JDialog {

    private final AppUpdate app;
    private final JLabel labelInstalled = new JLabel();
    private final JLabel labelPublished = new JLabel("Versión publicada: -");
    private final JLabel labelStatus = new JLabel();
    private final JButton butDownload = new JButton("Descargar");
    private final JButton butClose = new JButton("Cerrar");

    public WebUpdateDialog(Frame parent, boolean modal, AppUpdate app) {
        super(parent, modal);
        this.app = app;
        initComponents();
        // Runs on the caller's thread before the dialog shows, so opening it can wait up to ten
        // seconds to connect plus ten to read when the server is slow.
        checkVersion();
        // Comes after checkVersion so that the final texts, including a two-line HTML error,
        // decide the dialog's size.
        pack();
    }

    /**
     * The minor part is padded to two digits: 115 gives "1.15", 7 gives "0.07", 1203 gives
     * "12.03".
     */
    static String versionText(int version) {
        return version / 100 + "." + String.format("%02d", version % 100);
    }

    /**
     * Reads the whole reply into memory; the try-with-resources closes the stream on success and
     * on failure.
     */
    private static byte[] read(String url) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private void checkVersion() {
        int installed = app.getIntVersion();
        labelInstalled.setText("Versión instalada: " + versionText(installed));
        try {
            String ver = new String(read(app.getWebUpgradeBase() + ".ver"), StandardCharsets.UTF_8);
            // trim drops a trailing newline; text that is not a number throws, is caught below,
            // and leaves the download button disabled.
            int published = Integer.parseInt(ver.trim());
            labelPublished.setText("Versión publicada: " + versionText(published));
            // An equal or older published number only sets the up-to-date text; the button stays
            // as initComponents left it.
            if (published > installed) {
                labelStatus.setText("Hay una nueva versión disponible.");
                butDownload.setEnabled(true);
            } else {
                labelStatus.setText("Su programa está actualizado.");
            }
        } catch (Exception e) {
            // The published label keeps its "-" placeholder, since the failure happens before it
            // is set.
            labelStatus.setText("<html>No se pudo consultar la versión publicada:<br>" + e + "</html>");
        }
    }

    private void download() {
        String base = app.getWebUpgradeBase();
        JFileChooser jfc = new JFileChooser();
        // Suggests the last path segment of the base plus ".jar": a base ending in "/nep" gives
        // "nep.jar", and a base with no '/' gives the whole base, because -1 + 1 is 0.
        jfc.setSelectedFile(new File(base.substring(base.lastIndexOf('/') + 1) + ".jar"));
        if (jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = jfc.getSelectedFile();
        try {
            // The jar is read in full before Files.write runs, so a failed download leaves the
            // chosen file untouched; a successful one replaces an existing file without asking.
            Files.write(file.toPath(), read(base + ".jar"));
            JOptionPane.showMessageDialog(this, "La nueva versión se ha descargado en " + file.getAbsolutePath(),
                    "Información", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error descargando la nueva versión: " + e, "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initComponents() {
        setTitle("Actualizar Software");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel info = new JPanel(new GridLayout(3, 1, 4, 4));
        info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        info.add(labelInstalled);
        info.add(labelPublished);
        info.add(labelStatus);
        getContentPane().add(info, BorderLayout.CENTER);

        // Must happen before checkVersion enables it, which is why the constructor calls
        // initComponents first.
        butDownload.setEnabled(false);
        butDownload.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                download();
            }
        });
        butClose.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(butDownload);
        buttons.add(butClose);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
    }
}
