/*
 * Keeps a point in unscaled coordinates and draws a dot icon at that point multiplied by a zoom
 * factor. When `clicked` is set, a white disc is drawn behind the dot. hasPoint tests whether a
 * mouse position at the same zoom falls on the dot.
 */
package pse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class Handle {

    /**
     * dot.png is looked up beside this class on the classpath.
     */
    SafeIcon dot = new SafeIcon(new ImageIcon(getClass().getResource("dot.png")));
    public boolean clicked = false;

    private Image icon2image(SafeIcon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(new JPanel(), image.getGraphics(), 0, 0);
        return image;
    }
    public Point pos;

    public Handle() {
        this(4, 4);
    }

    public Handle(int x, int y) {
        pos = new Point(x, y);
    }

    public void paint(Graphics g, int zoom) {
        // A 10×10 disc centred on the zoomed point. For pos (3, 2) at zoom 4, the centre is (12,
        // 8) and the disc starts at (7, 3).
        final Rectangle dr = new Rectangle(pos.x * zoom - 5, pos.y * zoom - 5, 10, 10);
        if (clicked) {
            g.setColor(Color.WHITE);
            g.fillOval(dr.x, dr.y, dr.width, dr.height);
        }
        // The icon's corner is 4 px up and left of the zoomed point, one pixel inside the disc's
        // corner.
        dot.paintIcon(null, g, pos.x * zoom - 4, pos.y * zoom - 4);
    }

    public boolean hasPoint(int x, int y, int z) {
        // The hit box starts at the icon's drawn corner and has the icon's size. The mouse counts
        // as a 2×2 rectangle, so a position just touching the box still hits.
        Rectangle dr = new Rectangle(pos.x * z - 4, pos.y * z - 4, dot.getIconWidth(), dot.getIconHeight());
        return dr.intersects(new Rectangle(x, y, 2, 2));

    }
}
