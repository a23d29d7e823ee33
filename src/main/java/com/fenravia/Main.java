/*
 * Entry point that prepares two helper executables and opens the main window. main sets the system
 * look and feel, then copies ffmpeg.exe and fixit.exe from classpath resources into temporary
 * files. These files are marked executable and deleted on JVM exit. main records their paths in
 * static fields and any failure in validSetup. guiStarter builds the window around an OpPanel and
 * calls setError on it when setup failed. Other code reads the paths through the getters, which
 * return null until main has copied the files.
 */
package com.fenravia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Main {
    private static String ffpath;
    private static String fxpath;
    /**
     * Starts true and is set false only by the catch. A failure during the second copy leaves
     * ffpath set but fxpath null.
     */
    private static boolean validSetup = true;
    
    public static void main( String[] args )
    {
        // Use the system look and feel.
        try{
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e){e.printStackTrace();}
        
        // Find and copy resources from JAR:
        try{
            File ffTempFile;
            InputStream src = Main.class.getResource("ffmpeg.exe").openStream();
            ffTempFile = File.createTempFile("fftemp", ".exe");
            FileOutputStream out = new FileOutputStream(ffTempFile);
            byte[] fftemp = new byte[32768];
            int rc;
            // read returns -1 at end of stream, and the loop writes only the rc bytes actually
            // read into each 32768-byte chunk.
            while ((rc = src.read(fftemp)) > 0)
                    out.write(fftemp, 0, rc);
                src.close();
                out.close();
                ffTempFile.deleteOnExit();
                ffTempFile.setExecutable(true);
                ffpath = ffTempFile.toString();

            // Fixit.exe
            src = Main.class.getResource("fixit.exe").openStream();
            File fxTempFile = File.createTempFile("fxtemp", ".exe");
            out = new FileOutputStream(fxTempFile);
            byte[] fxtemp = new byte[32768];
            while ((rc = src.read(fxtemp)) > 0)
                    out.write(fxtemp, 0, rc);
            src.close();
            out.close();
            fxTempFile.deleteOnExit();
            fxTempFile.setExecutable(true);
            fxpath = fxTempFile.toString();
        } catch(Exception exc){
            validSetup = false;
        }
        // Open program.
        guiStarter();
    }
    
    public static String getFf(){
        return ffpath;
    }
    public static String getFx(){
        return fxpath;
    }
    public static boolean getSetupStatus(){
        return validSetup;
    }
    
    public static void guiStarter(){
        // Main window:
        JFrame mainWindow = new JFrame();
        // Setup window icon.
        ImageIcon icon = new ImageIcon(Main.class.getResource("icon.png"));
        mainWindow.setIconImage(icon.getImage());
        // Setup window
        mainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainWindow.setTitle("Mp4 Video Recovery Tool");
        mainWindow.setSize(400, 400);
        mainWindow.setLocationRelativeTo(null);

        JPanel mainPanel = new JPanel();
        OpPanel OP = new OpPanel();
        
        // The panel is always built, and the error state is only applied to it afterward.
        if(!getSetupStatus())
            OP.setError();
        mainPanel.add(OP);
        mainWindow.add(mainPanel);
        mainWindow.setVisible(true);
    }
}
