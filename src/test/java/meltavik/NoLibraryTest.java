/*
 * Runs Main.main on its own thread because the missing-library message is modal. Once it is
 * answered, main must end within ten seconds without having created any MainFrame.
 */
package meltavik;

import static meltavik.Gui.*;
import static org.junit.Assert.*;

import java.awt.Frame;

import org.junit.Test;

/** Run where libusbJava can't be loaded. */
public class NoLibraryTest {

    @Test
    public void startShowsTheMessageAndEndsWithoutAWindow() throws Exception {
        Thread main = new Thread(() -> Main.main(new String[0]));
        main.start();
        assertTrue(ok().contains("No se encontró la librería dinámica libusbJava"));
        main.join(10000);
        assertFalse(main.isAlive());
        for (Frame f : Frame.getFrames()) {
            assertFalse(f instanceof MainFrame);
        }
    }
}
