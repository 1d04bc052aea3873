package meltavik;

import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the windows as a user does: clicks go to the event thread, modal dialogs are answered from the test's. */
final class Gui {

    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The component of that type in the newest showing dialog, waited for up to ten seconds. */
    static <T extends Component> T shown(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            JDialog top = null;
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    top = (JDialog) w;
                }
            }
            T found = top == null ? null : find(top, type, null);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName() + " was shown");
    }

    static JDialog window(Component c) {
        return (JDialog) SwingUtilities.getWindowAncestor(c);
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks file in the file chooser now showing. */
    static void choose(File file) throws Exception {
        JFileChooser jfc = shown(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            jfc.setSelectedFile(file);
            jfc.approveSelection();
        });
    }

    /**
     * Answers the newest dialog's option pane and returns its message: value is the button (an
     * index into its options when it has its own), input the text typed first (null: none).
     */
    static String answer(Object value, String input) throws Exception {
        JOptionPane pane = shown(JOptionPane.class);
        JDialog d = window(pane);
        String message = String.valueOf(pane.getMessage());
        Object[] options = pane.getOptions();
        SwingUtilities.invokeAndWait(() -> {
            if (input != null) {
                pane.setInputValue(input);
            }
            pane.setValue(options != null ? options[(Integer) value] : value);
        });
        closed(d);
        return message;
    }

    static String ok() throws Exception {
        return answer(JOptionPane.OK_OPTION, null);
    }

    static String yes() throws Exception {
        return answer(JOptionPane.YES_OPTION, null);
    }

    static String type(String input) throws Exception {
        return answer(JOptionPane.OK_OPTION, input);
    }

    static void closed(Window w) throws Exception {
        for (int i = 0; i < 200 && w.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse("still showing: " + w, w.isShowing());
    }

    /** Fails when a message or question shows once the event thread has done what it was given. */
    static void noDialog() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        for (Window w : Window.getWindows()) {
            assertFalse("unexpected dialog", w.isShowing() && find(w, JOptionPane.class, null) != null);
        }
    }
}
