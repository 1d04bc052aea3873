/*
 * Builds a MainFrame directly with no device attached and checks that an action, with or without a
 * confirmation first, ends in exactly one not-found message.
 */
package meltavik;

import static meltavik.Gui.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Run without the stand-in: no Nexo E&P on any bus. */
public class NoDeviceTest {

    @Test
    public void deviceActionsShowTheNoDeviceMessageOnly() throws Exception {
        MainFrame frame = new MainFrame();
        click(field(frame, "butEthRefresh"));
        assertTrue(ok().startsWith("No se pudo encontrar el Nexo E & P"));
        noDialog();

        click(field(frame, "butReset"));
        yes();
        assertTrue(ok().startsWith("No se pudo encontrar el Nexo E & P"));
        noDialog();
        frame.dispose();
    }
}
