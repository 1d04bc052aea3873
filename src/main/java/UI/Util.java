package UI;

import javax.swing.JOptionPane;

public class Util {

    /** Yes/No dialog with a warning icon; true when Yes is chosen. */
    public static boolean ConfirmWarningDialog(String message, String title) {
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /** Yes/No dialog with a question icon; true when Yes is chosen. */
    public static boolean ConfirmQuestionDialog(String message, String title) {
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
