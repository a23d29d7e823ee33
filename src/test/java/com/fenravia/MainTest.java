/*
 * End-to-end tests start the application once through Main.main, find its window and operations
 * panel, and make test videos with the ffmpeg command in a shared temporary folder. Every test
 * shares that one window, panel and set of files, so each test starts from whatever state the
 * previous test left behind. The fix helper sets the panel's file fields directly, skipping the
 * dialogs, then clicks Fix and polls until done() turns the button back on. Results are checked
 * through the panel's buttons, its status text and the files in op.workDir.
 */
package com.fenravia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.io.File;
import java.nio.file.*;
import java.util.Arrays;

import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

// Each job, started through Main.main as a user starts it; needs Xvfb and Debian's ffmpeg.
class MainTest {

    @TempDir
    static Path dir;
    static JFrame window;
    static OpPanel op;
    static File working;
    static File corrupt;

    @BeforeAll
    static void start() throws Exception {
        Main.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f.getTitle().equals("Mp4 Video Recovery Tool"))
                window = (JFrame) f;
        // This assumes the OpPanel is the first child of the first panel in the content pane.
        op = (OpPanel) ((JPanel) window.getContentPane().getComponent(0)).getComponent(0);
        working = record("working.mp4", 2);
        // A longer recording cut short: the moov index at its end is lost.
        byte[] full = Files.readAllBytes(record("full.mp4", 6).toPath());
        corrupt = dir.resolve("corrupt.mp4").toFile();
        // Only the first 60% of the bytes are kept; for example, a 1,000,000-byte recording
        // becomes 600,000 bytes.
        Files.write(corrupt.toPath(), Arrays.copyOf(full, full.length * 6 / 10));
    }

    static File record(String name, int seconds) throws Exception {
        File f = dir.resolve(name).toFile();
        // testsrc at rate=25 gives 25 frames per second, so the 2-second working file has 50
        // frames.
        exec("ffmpeg", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-t", "" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", f.getPath());
        return f;
    }

    static String exec(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child process can't stall on a full pipe. The
        // text serves as the failure message and as the return value, for example ffprobe's frame
        // count.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    // Clicks Fix and waits until the tools have finished.
    static void fix(File corrupted, File workingFile) throws Exception {
        op.corruptFile = corrupted;
        op.workingFile = workingFile;
        // invokeAndWait returns after fix() has run on the event thread, so a started run has
        // already turned the button off.
        SwingUtilities.invokeAndWait(op.fixButton::doClick);
        // The loop waits at most 600 × 100 ms, or 60 seconds. A timeout is not reported here; the
        // caller's assertions catch it.
        for (int i = 0; i < 600 && !op.fixButton.isEnabled(); i++)
            Thread.sleep(100);
    }

    @Test
    void windowOpensWithPanelAndToolsUnpacked() {
        assertTrue(window.isShowing() && Main.getSetupStatus() && op.fixButton.isEnabled());
        assertTrue(new File(Main.getFf()).canExecute() && new File(Main.getFx()).canExecute());
    }

    @Test
    void fixRepairsCutShortFile() throws Exception {
        fix(corrupt, working);
        assertTrue(op.saveButton.isEnabled(), op.status.getText());
        String frames = exec("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=nb_read_frames", "-of", "csv=p=0", op.workDir + "/repaired.mp4");
        // More than the working file's 50 frames: they come from the corrupted one.
        assertTrue(Integer.parseInt(frames) > 50, frames);
    }

    @Test
    void saveCopiesRepairedFile() throws Exception {
        fix(corrupt, working);
        // invokeLater is used because the modal save dialog blocks the click until it closes, and
        // this thread has to find and approve it meanwhile.
        SwingUtilities.invokeLater(op.saveButton::doClick);
        JFileChooser chooser = null;
        // Polls for up to 10 seconds for a showing dialog whose first content component is a
        // JFileChooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JFileChooser c)
                    chooser = c;
        }
        File target = dir.resolve("saved.mp4").toFile();
        chooser.setSelectedFile(target);
        SwingUtilities.invokeAndWait(chooser::approveSelection);
        // The copy runs on the event thread once the dialog has closed.
        SwingUtilities.invokeAndWait(() -> { });
        assertArrayEquals(Files.readAllBytes(Path.of(op.workDir + "/repaired.mp4")), Files.readAllBytes(target.toPath()));
    }

    @Test
    void helpOpensHelpWindow() throws Exception {
        SwingUtilities.invokeAndWait(op.helpButton::doClick);
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.getTitle().equals("Help/About") && f.isShowing()));
    }

    @Test
    void fixWithAFileNotChosenRunsNothing() throws Exception {
        op.corruptFile = null;
        op.workingFile = working;
        SwingUtilities.invokeAndWait(op.fixButton::doClick);
        // A fix that starts turns the button off until it ends.
        assertTrue(op.fixButton.isEnabled());
        assertTrue(op.status.getText().startsWith("Select both"), op.status.getText());
    }

    @Test
    void failingToolIsReportedAndSaveStaysOff() throws Exception {
        // The cut file has no moov, so no avcC box: fixit --analyze exits non-zero.
        fix(corrupt, corrupt);
        // The status and the Save button reflect done() seeing a false result.
        assertTrue(op.status.getText().startsWith("Failed"), op.status.getText());
        assertFalse(op.saveButton.isEnabled());
    }
}
