/*
 * Builds and immediately shows a small read-only help window of styled text. The constructor sets
 * up the frame and its icon, then creates a non-editable text pane. It defines two styles, blue
 * bold for the title and plain bold for section headers, and appends text blocks one after another
 * to the pane's styled document. The frame becomes visible at the end of the constructor, so
 * callers only need to create an instance.
 */
package com.fenravia;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class HelpPanel extends JFrame {

    JTextPane helpBox;

    public HelpPanel() {
        // Disposing closes only this window, so the main window, which exits the program on close,
        // keeps running.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Help/About");
        setSize(375, 455);
        setLocationRelativeTo(null);
        // The icon is looked up relative to this class's package on the classpath.
        ImageIcon icon = new ImageIcon(HelpPanel.class.getResource("icon.png"));
        setIconImage(icon.getImage());

                
        helpBox = new JTextPane();
        helpBox.setEditable(false);
        // The preferred size of 355 by 400 is chosen to fit inside the 375 by 455 frame.
        helpBox.setPreferredSize(new Dimension(355,400));
        
        SimpleAttributeSet title = new SimpleAttributeSet();  
        StyleConstants.setForeground(title, Color.blue); 
        StyleConstants.setBold(title, true);
        
        SimpleAttributeSet header = new SimpleAttributeSet();
        StyleConstants.setBold(header, true);
        
        StyledDocument doc = helpBox.getStyledDocument();
        String line = null;
        // All inserts share one try block, so if one insert throws, the blocks after it are never
        // added.
        try {
            line = "Mp4 Video Recovery Tool\n";
            // The document starts empty, so the title goes at offset 0. Every later insert uses
            // getLength() to append after the previous text.
            doc.insertString(0, line, title );
            line = "This tool is designed to repair corrupted or unfinished Mp4 Video files. It has been tested to work with Drift Innovation and GoPro cameras. A file may become corrupt from damage to the camera during recording, loss of power during recording, or an error during a file transfer.\n\n";
            // Passing null attributes gives the body text the pane's default plain style.
            doc.insertString( doc.getLength(), line, null );
            line = "Useage\n";
            doc.insertString( doc.getLength(), line, header );
            line = "To repair a corrupted file:\n" +
                    "1. Select the corrupted file from your computer.\n" +
                    "2. Select a working file that was recorded from the same device with the same settings.\n" +
                    "3. Click Fix my file (This process may take a long time, depending on length of the corrupted file, and the speed of your computer)\n" +
                    "4. Save the repaired file to your computer.\n\n";
            doc.insertString( doc.getLength(), line, null );
            line = "About\n";
            doc.insertString( doc.getLength(), line, header );
            line = "This tool utilizes an Mp4 to H264 Extraction tool written by Pavel Orlov, called recover_mp4_to_h264. It is available for free download from: http://www.videohelp.com/software/recover-mp4-to-h264. Pavel Orlov's repository is hosted here: https://files.example/recover-mp4. \n " +
                    "\n" +
                    "This tool uses libraries from the FFmpeg project under the LGPLv2.1. The tool is available for free download here: https://www.ffmpeg.org. \n" +
                    "The Author claims no ownership of either of these publicly avaialable, free tools.\n\n Contact: contact@mp4recovery.example" ;
            doc.insertString( doc.getLength(), line, null );
            
        } catch (Exception e) {}

        // A JPanel uses FlowLayout by default, which keeps the text pane at its preferred size
        // instead of stretching it.
        JPanel helpPanel = new JPanel();
        helpPanel.add(helpBox);
        
        add(helpPanel);
        setVisible(true);
    }
    
}
