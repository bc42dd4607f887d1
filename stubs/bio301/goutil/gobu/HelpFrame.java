/*
 * Stand-in for the host program's help window, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows one HTML page of the manual.
 */
@SuppressWarnings("serial")
public class HelpFrame extends JFrame {
    JEditorPane page = new JEditorPane();

    HelpFrame() {
        super("Help");
        page.setEditable(false);
        getContentPane().add(new JScrollPane(page));
        setSize(600, 500);
    }

    /**
     * Shows the page; a page that cannot be read is said in its place.
     * @param url page
     */
    public void setPageWithHistory(URL url) {
        try {
            page.setPage(url);
        } catch (IOException e) {
            page.setText("Cannot read " + url + ": " + e.getMessage());
        }
    }
}
