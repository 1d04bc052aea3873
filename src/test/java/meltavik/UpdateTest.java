/*
 * Exercises the update dialog of MainFrame against a local HTTP server that is reached through the
 * JVM's HTTP proxy settings. Before each test, a separate java process serves a temporary "site"
 * folder and reports its port. Each test writes setup.ver, and optionally setup.jar, then opens
 * the dialog from the menu and checks its label text and buttons.
 */
package meltavik;

import static meltavik.Gui.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ayuda > Actualizar Software against the stand-in update server (stubs/UpdateServer.java) as the HTTP proxy. */
public class UpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Process server;
    File published;
    MainFrame frame;

    @Before
    public void startServer() throws Exception {
        // The server's root is "site", so files put here are served under /soporte/nep/upg/.
        published = tmp.newFolder("site", "soporte", "nep", "upg");
        // Port 0 makes the server bind a free port, and merging stderr keeps any errors in the
        // single stream read below.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java", "0",
                new File(tmp.getRoot(), "site").getPath()).redirectErrorStream(true).start();
        // The server prints its port only after starting, so this read also waits until it is
        // ready.
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // These properties apply to the whole JVM and are set before MainFrame is built, so its
        // HTTP requests go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        frame = new MainFrame();
    }

    @After
    public void stopServer() {
        server.destroy();
        frame.dispose();
    }

    /** Opens the dialog from the menu and returns it with the text of its labels. */
    JDialog open(StringBuilder labels) throws Exception {
        click((JMenuItem) field(frame, "menuUpgrade"));
        JDialog d = window(shown(JLabel.class));
        SwingUtilities.invokeAndWait(() -> collect(d.getContentPane(), labels));
        return d;
    }

    /**
     * JLabel is itself a Container, so it is matched first and never searched. Texts are appended
     * depth-first, one per line, so an assertion can match two adjacent labels.
     */
    static void collect(java.awt.Container c, StringBuilder labels) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JLabel) {
                labels.append(((JLabel) child).getText()).append('\n');
            } else if (child instanceof java.awt.Container) {
                collect((java.awt.Container) child, labels);
            }
        }
    }

    @Test
    public void newerVersionIsDownloaded() throws Exception {
        byte[] program = {'P', 'K', 3, 4, 0, (byte) 0xff, 42};
        // Published "115" shows as 1.15 against the installed 1.14, so Descargar is offered.
        Files.write(new File(published, "setup.ver").toPath(), "115\n".getBytes());
        Files.write(new File(published, "setup.jar").toPath(), program);
        StringBuilder labels = new StringBuilder();
        JDialog d = open(labels);
        assertTrue(labels.toString(), labels.toString().contains("Versión instalada: 1.14\nVersión publicada: 1.15"));

        click(find(d, JButton.class, "Descargar"));
        File target = new File(tmp.getRoot(), "nuevo.jar");
        choose(target);
        assertTrue(ok().startsWith("La nueva versión se ha descargado"));
        assertArrayEquals(program, Files.readAllBytes(target.toPath()));
        click(find(d, JButton.class, "Cerrar"));
        closed(d);
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // "114" equals the installed 1.14, so nothing is offered.
        Files.write(new File(published, "setup.ver").toPath(), "114".getBytes());
        StringBuilder labels = new StringBuilder();
        JDialog d = open(labels);
        assertTrue(labels.toString(), labels.toString().contains("publicada: 1.14\nSu programa está actualizado."));
        assertFalse(find(d, JButton.class, "Descargar").isEnabled());
        d.dispose();
    }

    @Test
    public void serverDownIsShown() throws Exception {
        server.destroy();
        // Waiting ensures nothing listens on the proxy port when the dialog queries it.
        server.waitFor();
        StringBuilder labels = new StringBuilder();
        JDialog d = open(labels);
        assertTrue(labels.toString(), labels.toString().contains("No se pudo consultar la versión publicada"));
        assertFalse(find(d, JButton.class, "Descargar").isEnabled());
        d.dispose();
    }
}
