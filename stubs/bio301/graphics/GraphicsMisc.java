/*
 * Stand-in for the maker's utility library, written from what the chart plug-ins use.
 */
package bio301.graphics;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Graphics helpers.
 */
public class GraphicsMisc {

    /**
     * Paints the component at its current size into an RGB image and writes it.
     * @param panel component to save
     * @param file file to write
     * @param format ImageIO format name, such as "jpeg"
     * @throws IOException when the file cannot be written
     */
    public static void savePanel(Component panel, File file, String format) throws IOException {
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        panel.paint(g);
        g.dispose();
        ImageIO.write(image, format, file);
    }
}
