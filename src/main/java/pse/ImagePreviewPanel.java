package pse;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Accessory of a JFileChooser that shows the selected image scaled down to fit, keeping its
 * proportions. It shows nothing when no file is selected or the file is no image.
 */
public class ImagePreviewPanel extends JPanel implements PropertyChangeListener {

    private Image image;

    public ImagePreviewPanel() {
        setPreferredSize(new Dimension(160, 160));
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
            return;
        }
        File f = (File) e.getNewValue();
        image = null;
        if (f != null && f.isFile()) {
            try {
                image = ImageIO.read(f);
            } catch (IOException ex) {
                // Not an image: the preview stays empty.
            }
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            return;
        }
        int w = image.getWidth(this);
        int h = image.getHeight(this);
        // Only shrinks: a small image keeps its size.
        double scale = Math.min(1.0, Math.min((double) getWidth() / w, (double) getHeight() / h));
        int sw = (int) (w * scale);
        int sh = (int) (h * scale);
        g.drawImage(image, (getWidth() - sw) / 2, (getHeight() - sh) / 2, sw, sh, this);
    }
}
