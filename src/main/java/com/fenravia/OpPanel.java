/*
 * A Swing panel lets a user pick a damaged and an intact video file, run bundled command-line
 * tools on them to rebuild the damaged one, and then copy the result to a file of their choice.
 * The two choosers fill corruptFile and workingFile, and fix() refuses to start until both are
 * set. A background worker creates workDir and runs the tools inside it; save() later reads the
 * repaired file from that same folder. The Save button is turned on only after a fix succeeds, so
 * a save always follows a successful fix.
 */
package com.fenravia;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Operations panel: the steps of the Usage text in HelpPanel, one row each, plus Help.
 */
public class OpPanel extends JPanel {

    /**
     * These fields are package-private because the test class in the same package reads and sets
     * them directly.
     */
    JButton fixButton = new JButton("Fix my file");
    JButton saveButton = new JButton("Save the repaired file");
    JButton helpButton = new JButton("Help/About");
    JLabel status = new JLabel(" ");
    /**
     * Both stay null until a file is chosen.
     */
    File corruptFile;
    File workingFile;
    // The temporary folder of the last fix; the tools write into it.
    File workDir;

    public OpPanel() {
        // Zero rows lets the grid grow by one row per added component, so the eight add calls
        // stack into a single column.
        setLayout(new GridLayout(0, 1, 5, 5));
        setPreferredSize(new Dimension(360, 340));
        JLabel corruptName = new JLabel("No file chosen");
        JLabel workingName = new JLabel("No file chosen");
        JButton corruptButton = new JButton("1. Select the corrupted file");
        JButton workingButton = new JButton("2. Select a working file");
        // The lambda always assigns the result, but a cancelled dialog returns the earlier value,
        // so the field keeps its old choice.
        corruptButton.addActionListener(e -> corruptFile = choose(corruptName, corruptFile));
        workingButton.addActionListener(e -> workingFile = choose(workingName, workingFile));
        fixButton.addActionListener(e -> fix());
        // Nothing to save until a fix has succeeded.
        saveButton.setEnabled(false);
        saveButton.addActionListener(e -> save());
        helpButton.addActionListener(e -> new HelpPanel());

        add(corruptButton);
        add(corruptName);
        add(workingButton);
        add(workingName);
        add(fixButton);
        add(status);
        add(saveButton);
        add(helpButton);
    }

    // The bundled tools could not be unpacked, so Fix can't run them.
    public void setError() {
        status.setText("Error: the bundled tools could not be set up.");
        fixButton.setEnabled(false);
    }

    // Shows the chosen file's name; a cancelled dialog keeps the earlier choice.
    private File choose(JLabel name, File earlier) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return earlier;
        name.setText(chooser.getSelectedFile().getName());
        return chooser.getSelectedFile();
    }

    private void fix() {
        if (corruptFile == null || workingFile == null) {
            status.setText("Select both the corrupted and the working file first.");
            return;
        }
        // Both buttons go off first so a second run can't overlap this one, and so Save can't copy
        // from a folder that is about to be replaced.
        fixButton.setEnabled(false);
        saveButton.setEnabled(false);
        status.setText("Working... this may take a long time.");
        // The tools run off the event thread so the window stays responsive.
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                // Each run gets a new temporary folder, and later saves read from it.
                workDir = Files.createTempDirectory("mp4fix").toFile();
                // The && chain stops at the first tool that fails. The relative names
                // recovered.h264 and repaired.mp4 resolve inside workDir because runTool uses it
                // as the working directory. The final isFile check still fails the run when every
                // tool exits 0 but no output was written.
                return runTool(Main.getFx(), workingFile.getPath(), "--analyze")
                        && runTool(Main.getFx(), corruptFile.getPath(), "recovered.h264")
                        && runTool(Main.getFf(), "-y", "-i", "recovered.h264", "-c", "copy", "repaired.mp4")
                        && new File(workDir, "repaired.mp4").isFile();
            }

            @Override
            protected void done() {
                boolean fixed = false;
                try {
                    // If doInBackground threw, get rethrows that exception wrapped; the catch
                    // leaves fixed false, so the run is reported as failed.
                    fixed = get();
                } catch (Exception e) {}
                status.setText(fixed ? "Done: save the repaired file." : "Failed: the file could not be repaired.");
                saveButton.setEnabled(fixed);
                // Fix comes back on after both success and failure.
                fixButton.setEnabled(true);
            }
        }.execute();
    }

    // Runs one tool in the fix's folder; its output goes to the console.
    private boolean runTool(String... command) throws Exception {
        // Only exit code 0 counts as success. waitFor blocks the worker thread, not the window.
        // Merging stderr into stdout and inheriting it sends all tool output to this process's
        // console.
        return new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start().waitFor() == 0;
    }

    private void save() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            // REPLACE_EXISTING lets the user overwrite an existing file at the chosen target.
            Files.copy(new File(workDir, "repaired.mp4").toPath(), chooser.getSelectedFile().toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            status.setText("Saved " + chooser.getSelectedFile().getName());
        } catch (Exception e) {
            status.setText("Error: could not save: " + e.getMessage());
        }
    }
}
