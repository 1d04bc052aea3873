/*
 * Opens the windows that need no device: the main window, an empty report, a report saved to disk,
 * the about box, the support page and the exit item. Each test that calls frame() starts
 * MainFrame.main again and takes the last showing MainFrame.
 */
package meltavik;

import static meltavik.Gui.*;
import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that need no device, through MainFrame.main's window and ReportPanel. */
public class ProgramWindowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static MainFrame frame() throws Exception {
        MainFrame.main(new String[0]);
        // The empty task returns only after the events queued before it have run, so a window
        // created through the event queue is showing before frames are searched.
        SwingUtilities.invokeAndWait(() -> { });
        MainFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) {
                frame = (MainFrame) f;
            }
        }
        return frame;
    }

    @Test
    public void mainFrameMainOpensTheWindow() throws Exception {
        assertEquals("Nexo E & P - Setup", frame().getTitle());
    }

    @Test
    public void reportPanelMainOpensAnEmptyReport() throws Exception {
        ReportPanel.main(new String[0]);
        JDialog d = window(shown(JTextPane.class));
        assertEquals("Reporte", d.getTitle());
        d.dispose();
    }

    @Test
    public void reportSavedAsHtmlAndOverwriteAsked() throws Exception {
        // Two log slots, the second one empty (null), plus the serial, name and version that the
        // report shows.
        ReportPanel panel = new ReportPanel(null, true, new String[] {"falla uno", null}, "SN-1", "Nexo E&P", "2.07");
        SwingUtilities.invokeLater(() -> panel.setVisible(true));
        JButton save = find(window(shown(JTextPane.class)), JButton.class, "Guardar reporte en archivo");

        click(save);
        // The file is chosen without an extension; the check that follows reads "reporte.html", so
        // saving appends ".html".
        choose(new File(tmp.getRoot(), "reporte"));
        assertEquals("El archivo se ha guardado correctamente.", ok());
        File saved = new File(tmp.getRoot(), "reporte.html");
        String html = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(html, html.contains("charset=UTF-8") && html.contains("Log Slot 0") && html.contains("falla uno"));

        // Gives the file known content, saves onto it again and answers No to the overwrite
        // question; the content must stay "antes".
        Files.write(saved.toPath(), "antes".getBytes());
        click(save);
        choose(saved);
        assertTrue(answer(javax.swing.JOptionPane.NO_OPTION, null).contains("ya existe"));
        noDialog();
        assertEquals("antes", new String(Files.readAllBytes(saved.toPath())));

        click(find(panel, JButton.class, "Cerrar"));
        closed(panel);
    }

    @Test
    public void aboutBoxShowsNameAndVersion() throws Exception {
        click((JMenuItem) field(frame(), "menuitemAbout"));
        assertTrue(ok().contains("Nexo E&P Setup v1.14"));
    }

    @Test
    public void infoOnLineHandsTheSupportPageToTheBrowser() throws Exception {
        // Skipped where a browser could really open. Elsewhere, opening fails and the error
        // message must name the support address.
        Assume.assumeFalse("a browser would open", Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        click((JMenuItem) field(frame(), "menuItemInfoOnLine"));
        assertTrue(ok().contains(app.App.appURL));
    }

    @SuppressWarnings("removal")
    @Test
    public void salirEndsTheProgram() throws Exception {
        JMenuItem salir = field(frame(), "butSalir");
        // Allows everything but exit, which becomes a SecurityException carrying the status.
        // doClick runs on this thread so that the exception reaches the catch below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            salir.doClick();
            fail("the program did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests are not blocked by the exit check.
            System.setSecurityManager(null);
        }
    }
}
