package meltavik;

import static meltavik.Gui.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program as Main starts it, against the stand-in device (stubs/nep-state.txt). The device
 * keeps its state across the tests, which therefore run in the order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceJobsTest {

    /**
     * Set once in start and shared by every test; it stays null when no MainFrame is showing,
     * which a_ checks first.
     */
    static MainFrame frame;

    @BeforeClass
    public static void start() throws Exception {
        Main.main(new String[0]);
        // If several MainFrames are showing, the last one in the list is kept.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) {
                frame = (MainFrame) f;
            }
        }
    }

    static JTextField text(String name) throws Exception {
        return field(frame, name);
    }

    static void clickField(String name) throws Exception {
        click(field(frame, name));
    }

    /** The text of the report window now showing, which is then closed. */
    static String report() throws Exception {
        // Waits for the newest dialog holding a text pane, takes its whole text, then presses its
        // close button and waits until it is gone, so the next step starts with no report open.
        JTextPane pane = shown(JTextPane.class);
        JDialog d = window(pane);
        String s = pane.getDocument().getText(0, pane.getDocument().getLength());
        click(find(d, JButton.class, "Cerrar"));
        closed(d);
        return s;
    }

    @Test
    public void a_startShowsTheWindowAndGuardsErrors() throws Exception {
        assertNotNull(frame);
        assertEquals("Nexo E & P - Setup", frame.getTitle());
        JTabbedPane tabs = field(frame, "jTabbedPane1");
        assertEquals(5, tabs.getTabCount());
        assertNotNull(tabs.getUI());
        JButton disabled = field(frame, "butLicAgregar");
        // Runs on the event thread; a failed assertion there comes back out of invokeAndWait as an
        // InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(() -> assertNotNull(disabled.getDisabledIcon()));
        assertEquals(3, frame.getJMenuBar().getMenuCount());

        // Throws on the event thread with nothing to catch it. The program's handler for uncaught
        // exceptions must then show a dialog containing that text, which ok() answers and closes.
        SwingUtilities.invokeLater(() -> { throw new IllegalStateException("falla de prueba"); });
        assertTrue(ok().contains("falla de prueba"));
    }

    @Test
    public void b_refreshReadsTheDevice() throws Exception {
        clickField("butEthRefresh");
        // Waits until the click has been handled and fails if any message or question appeared, so
        // the field checks below see the finished refresh.
        noDialog();
        assertEquals("192.168.1.250", text("ethIP").getText());
        assertEquals("255.255.255.0", text("ethMask").getText());
        assertEquals("192.168.1.1", text("ethGWay").getText());
        assertEquals("2.07", text("fieldDeviceFW").getText());
        assertEquals("NEP-0713-00482", text("fieldDeviceSN").getText());
    }

    @Test
    public void c_setIPChecksThenSends() throws Exception {
        // 256 is out of range for one part of an address, and "255.0.0" below has only three
        // parts. The test expects the same message for both.
        text("ethIP").setText("10.0.0.256");
        clickField("butEthUpload");
        assertEquals("Dirección IP inválida", ok());
        text("ethIP").setText("10.0.0.7");
        text("ethMask").setText("255.0.0");
        clickField("butEthUpload");
        assertEquals("Dirección IP inválida", ok());
        text("ethMask").setText("255.0.0.0");
        text("ethGWay").setText("10.0.0.x");
        clickField("butEthUpload");
        assertEquals("Puerta de enlace inválida", ok());

        text("ethGWay").setText("10.0.0.1");
        clickField("butEthUpload");
        assertEquals("Configuración IP establecida.", ok());
        text("ethIP").setText("");
        clickField("butEthRefresh");
        noDialog();
        assertEquals("10.0.0.7", text("ethIP").getText());
        assertEquals("255.0.0.0", text("ethMask").getText());
    }

    @Test
    public void d_musicPasswordAsksUntilValid() throws Exception {
        // The prompt comes back after each refusal: two characters are too short, 21 too long, and
        // three are accepted.
        clickField("butMusSetPass");
        type("ab");
        assertTrue(ok().contains("al  menos tres"));
        type("123456789012345678901");
        assertTrue(ok().contains("hasta 20"));
        type("abc");
        assertEquals("Contraseña establecida.", ok());
    }

    @Test
    public void e_musicFactoryValuesAfterConfirmation() throws Exception {
        clickField("butMusFabr");
        // Answering No returns the question's text; noDialog then shows that nothing further was
        // reported.
        assertTrue(answer(javax.swing.JOptionPane.NO_OPTION, null).contains("música en espera"));
        noDialog();
        clickField("butMusFabr");
        yes();
        assertTrue(ok().contains("valores de fábrica"));
    }

    @Test
    public void f_bufferPassword() throws Exception {
        clickField("butBufferSetPass");
        // Cancel abandons the change silently; the 20 characters typed next show that the upper
        // length is inclusive.
        answer(javax.swing.JOptionPane.CANCEL_OPTION, null);
        noDialog();
        clickField("butBufferSetPass");
        type("12345678901234567890");
        assertEquals("Contraseña establecida.", ok());
    }

    @Test
    public void g_bufferEraseAfterConfirmation() throws Exception {
        clickField("butBufferBorrar");
        yes();
        assertEquals("Los datos del buffer se han vaciado.", ok());
    }

    @Test
    public void h_configurationPassword() throws Exception {
        clickField("butFWSetPass");
        type("xy");
        assertTrue(ok().contains("al  menos tres"));
        type("central");
        assertEquals("Contraseña establecida.", ok());
    }

    @Test
    public void i_licensesListedBySlot() throws Exception {
        clickField("butLicRefresh");
        noDialog();
        JList<?> list = field(frame, "listLic");
        assertEquals(2, list.getModel().getSize());
        assertEquals("Buzón de voz (8 canales)", list.getModel().getElementAt(0).toString());
        // The second entry holds slot 2, so list positions are not slot numbers.
        assertEquals(2, ((ListLicense) list.getModel().getElementAt(1)).getNumber());
        assertTrue(list.isEnabled() && ((JButton) field(frame, "butLicAgregar")).isEnabled());
    }

    @Test
    public void j_licenseCodeCheckedThenRefusedByTheDevice() throws Exception {
        clickField("butLicAgregar");
        // Seven digits are too short, and "12g45678" has a non-hex digit. Both are refused
        // locally, while the mixed-case "00c0FFee" passes the check and is refused by the device.
        type("1234567");
        assertEquals("Licencia no válida.", ok());
        clickField("butLicAgregar");
        type("12g45678");
        assertEquals("Licencia no válida.", ok());
        clickField("butLicAgregar");
        type("00c0FFee");
        assertTrue(ok().startsWith("Error: Licencia rechazada"));
        noDialog();
    }

    @Test
    public void k_licenseDeletedAfterConfirmation() throws Exception {
        JList<?> list = field(frame, "listLic");
        // The selection is changed on the event thread; deleting with nothing selected gives only
        // a message.
        SwingUtilities.invokeAndWait(() -> list.clearSelection());
        clickField("butLicEliminar");
        assertEquals("Debe seleccionar una licencia a borrar primero.", ok());

        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        clickField("butLicEliminar");
        // The confirmation names the selected license. After Yes, the list reloads to one entry
        // with no further message.
        assertTrue(yes().contains("Grabación de llamadas"));
        noDialog();
        assertEquals(1, list.getModel().getSize());

        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        clickField("butLicEliminar");
        yes();
        // Deleting the last license leaves an empty list and a message saying none is installed.
        assertTrue(ok().startsWith("No hay ninguna licencia instalada"));
        assertEquals(0, list.getModel().getSize());
    }

    @Test
    public void l_infoNEPShowsTheConfiguration() throws Exception {
        clickField("butInfo");
        String s = report();
        assertTrue(s, s.contains("Dirección IP: 10.0.0.7") && s.contains("Máscara de Red: 255.0.0.0"));
        assertTrue(s, s.contains("Versión: 2.07") && s.contains("Serie: NEP-0713-00482"));
    }

    @Test
    public void m_errorReportSlotBySlot() throws Exception {
        JMenuItem item = field(frame, "itemReport");
        click(item);
        String s = report();
        // Slot 1 is empty, so only slots 0 and 2 are reported.
        assertTrue(s, s.contains("Log Slot 0") && s.contains("Tarea: audio") && s.contains("Log Slot 2"));
        assertFalse(s, s.contains("Log Slot 1") || s.contains("No hay registros"));
    }

    @Test
    public void n_errorReportClearedAfterConfirmation() throws Exception {
        clickField("itemReportDel");
        yes();
        assertEquals("Se ha borrado el historial de reportes de error.", ok());
        clickField("itemReport");
        assertTrue(report().contains("No hay registros de errores"));
    }

    @Test
    public void o_factoryResetRestoresTheDevice() throws Exception {
        // After the reset, the refresh must read the address and mask that b saw before c changed
        // them.
        clickField("butReset");
        yes();
        assertTrue(ok().contains("valores de fábrica"));
        clickField("butEthRefresh");
        noDialog();
        assertEquals("192.168.1.250", text("ethIP").getText());
        assertEquals("255.255.255.0", text("ethMask").getText());
    }

    @Test
    public void p_serialAndFirmwareCalls() throws Exception {
        text("fieldDeviceSN").setText("");
        // Called through invokeLater because it opens modal dialogs that would block the test
        // thread. answer(1, …) picks option index 1 of that dialog's own buttons, which leads to
        // the clipboard message and the copy checked below.
        SwingUtilities.invokeLater(frame::getDeviceSN);
        assertTrue(answer(1, null).contains("NEP-0713-00482"));
        assertEquals("El número serie se ha copiado al portapapeles.", ok());
        assertEquals("NEP-0713-00482", text("fieldDeviceSN").getText());
        assertEquals("NEP-0713-00482",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        text("fieldDeviceFW").setText("");
        SwingUtilities.invokeLater(frame::getDeviceFW);
        // The firmware dialog shows the version in bold and also fills the field.
        assertTrue(ok().contains("<b>2.07</b>"));
        assertEquals("2.07", text("fieldDeviceFW").getText());
    }
}
