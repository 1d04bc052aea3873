/*
 * A dialog that shows per-slot error logs as HTML, followed by the current date, product name,
 * firmware version and serial, and lets the user save that report as a UTF-8 HTML file. The
 * constructor stores the data and fills the view with buildLog(false). Saving calls
 * buildLog(true), which only adds a charset meta tag, so the view and the file share one layout.
 * Null slots are skipped, and buildLog returns null when the whole array is null.
 */
package meltavik;

import UI.Util;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("serial")
public class ReportPanel extends JDialog {

    /**
     * Holds one entry per slot; the index becomes the slot number in the report, and null entries
     * are left out.
     */
    private String[] logs;
    private String numSerie;
    private String fwVersion;
    private String prodName;
    /** Creates new form ReportPanel */
    public ReportPanel(Frame parent, boolean modal, String[] _logs, String nserie, String _prodName, String fwversion) {
        super(parent, modal);
        logs = _logs;
        numSerie = nserie;
        fwVersion = fwversion;
        prodName = _prodName;
        initComponents();

        textLog.setText(buildLog(false));
        textLog.setCaretPosition(0);
    }

    /**
     * Only turns newlines into <br>; every other character, including < and &, is copied
     * unchanged, so "a\nb" gives "a<br>b".
     */
    String text2html(String s) {
        String ret = "";
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\n':
                    ret += "<br>";
                    break;
                default:
                    ret += c;
                    break;
            }
        }
        return ret;
    }
    
    /**
     * Builds one blue header and one yellow block for each non-null slot, or a notice when there
     * are none, then adds the footer. with_charset adds a UTF-8 meta tag for the saved file; the
     * view passes false.
     */
    String buildLog(boolean with_charset) {
        if (logs == null) return null;

        String s = "<html>";
        
        if (with_charset) {
            s+="<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>";
        }

        int num_logs = 0;
        for (int i=0; i<logs.length; i++) {
            if (logs[i] != null) {
                num_logs++;
                s+= "<p align=\"center\" style=\"background-color: #0099FF; width:100%;\">";
                // Keeps the array index, so logs {null, "x"} prints only "Log Slot 1".
                s+= "----- Log Slot "+i+" -----</p>";
                s+= "<div style=\"background-color: #FFFFCC; padding-left:5px; width:100%;\">";
                s+= text2html(logs[i]);
                s+= "</div>";
            }
        }
        // Reached for an empty array or for one that holds only nulls.
        if (num_logs == 0) {
                s+= "<p><b>No hay registros de errores</b></p>";
        }

        // Stamps the time the report is built, so the view and a later saved file show different
        // times.
        s+= "<br><b>"+new Date()+"</b>";
        s+= "<br>"+prodName+" Versión: <b>"+fwVersion+"</b>";
        s+= "<br>Serie: <b>"+numSerie+"</b><br>";
        s += "</html>";

        return s;
    }
    
    void saveLogToFile(String fileName) throws  Exception {
        // Writes UTF-8 to match the meta tag from buildLog(true), replacing any existing file;
        // closing the BufferedWriter in try-with-resources also closes this FileWriter.
        FileWriter fw = new FileWriter(fileName, StandardCharsets.UTF_8);
        try (BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(buildLog(true));
        }
    }

    /**
     * Places a read-only HTML pane in a scroll pane above a close button and a save button, using
     * GroupLayout; closing the window disposes the dialog.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        textLog = new JTextPane();
        butCerrar = new JButton();
        butGuardar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Reporte");

        // Must be set before the constructor's setText, or the markup would show as plain text.
        textLog.setContentType("text/html");
        textLog.setEditable(false);
        jScrollPane1.setViewportView(textLog);

        butCerrar.setIcon(new ImageIcon(getClass().getResource("/meltavik/window-close.png")));
        butCerrar.setText("Cerrar");
        butCerrar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                butCerrarActionPerformed(evt);
            }
        });

        butGuardar.setIcon(new ImageIcon(getClass().getResource("/meltavik/document-save.png")));
        butGuardar.setText("Guardar reporte en archivo");
        butGuardar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                butGuardarActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(butCerrar)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 240, Short.MAX_VALUE)
                        .addComponent(butGuardar, GroupLayout.PREFERRED_SIZE, 195, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(butGuardar, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(butCerrar, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    private void butCerrarActionPerformed(ActionEvent evt) {
        // Only hides the dialog; unlike closing the window, it does not dispose it.
        this.setVisible(false);
    }

    private void butGuardarActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();

        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setFileFilter(new FileNameExtensionFilter("Archivos HTML","html"));

        int retval = jfc.showSaveDialog(null);

        if (retval != JFileChooser.APPROVE_OPTION) return;

        String fileName = jfc.getSelectedFile().getAbsolutePath();

                // Appends the extension case-insensitively: "rep" becomes "rep.html", while
                // "Rep.HTML" is kept as is.
                if (!fileName.toLowerCase().endsWith(".html")) {
                    fileName += ".html";
                }

                // Runs after the extension is added, so it checks the name that will actually be
                // written.
                if (new File(fileName).exists()) {
                    if (Util.ConfirmWarningDialog("El archivo \"" + fileName + "\" ya existe, desea sobre escribirlo?",
                            "El archivo ya existe") == false) {
                        return;
                    }
                }

                // Any exception from writing is shown in an error dialog instead of reaching the
                // event thread.
                try {
                    saveLogToFile(fileName);
                    MsgInfo("El archivo se ha guardado correctamente.");
                } catch (Exception ex) {
                    MsgErr("Error guardando archivo: " + ex.getMessage());
                }
    }

    private void MsgErr(String err) {
        JOptionPane.showMessageDialog(null, err, "Error", JOptionPane.ERROR_MESSAGE);                
    }

    private void MsgInfo(String msg) {
        JOptionPane.showMessageDialog(null, msg, "Información", JOptionPane.INFORMATION_MESSAGE);            
    }
    /**
     * @param args the command line arguments
     */

    public static void main(String args[]) {
        // Test entry point: shows a modal dialog with all data null on the event thread and exits
        // the JVM when the window is closed.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                ReportPanel dialog = new ReportPanel(new JFrame(), true,null,null,null,null);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    private JButton butCerrar;
    private JButton butGuardar;
    private JScrollPane jScrollPane1;
    private JTextPane textLog;
}
