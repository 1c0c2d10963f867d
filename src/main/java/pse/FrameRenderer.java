/*
 * Draws each list entry as its image, in a list whose cells are images. The renderer configures
 * itself in getListCellRendererComponent and returns itself, and Swing then paints it, so the
 * selection state is kept in a field for paintComponent. A selected entry is sized to its image
 * and outlined with a dotted border. Every entry gets a separator line along its bottom edge.
 */
package pse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * One shared label is set up and returned for every cell, so each call must reset the icon,
 * size, colours and selection flag.
 */
public class FrameRenderer extends JLabel implements ListCellRenderer<Image> {

    public FrameRenderer() {
        setOpaque(true);
    }
    /**
     * Holds the last isSelected value so paintComponent, which runs after the configuring call
     * returns, knows whether to draw the dotted border.
     */
    boolean sel = false;

    @Override
    public Component getListCellRendererComponent(JList<? extends Image> list, Image value, int index, boolean isSelected, boolean cellHasFocus) {
        // The icon wraps the frame image, so the label paints the image itself.
        setIcon(new ImageIcon(value));
        sel = isSelected;
        if (isSelected) {
            // Pins a selected cell to the image's reported width and height.
            this.setPreferredSize(new Dimension(value.getWidth(this), value.getHeight(this)));
            this.validate();
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            // A null preferred size lets the label compute its size from its icon again, undoing
            // the size pinned for a selected cell.
            this.setPreferredSize(null);
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        return this;

    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // separator at bottom
        g.setColor(Color.LIGHT_GRAY);
        // One-pixel line on the cell's last row, inset 4 px from each side.
        g.drawLine(4, getHeight() - 1, getWidth() - 4, getHeight() - 1);
        // dotted border if selected
        if (sel) {
            Graphics2D g2d = (Graphics2D) g;
            g.setColor(Color.BLACK);
            float dashingPattern1[] = {2f, 2f};
            // Draws 1 px wide dashes, 2 px on and 2 px off.
            Stroke stroke1 = new BasicStroke(1f,
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 1f,
                    dashingPattern1, 2f);
            g2d.setStroke(stroke1);
            // The outline is inset 2 px from the cell's edges.
            g2d.drawRect(2, 2, getWidth() - 4, getHeight() - 4);

        }
    }
}
