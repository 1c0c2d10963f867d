package pse;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * An Icon that wraps another one and paints it. A null component is replaced by a blank panel,
 * since some icons need one to paint.
 */
public class SafeIcon implements Icon {

    private final Icon wrappee;

    public SafeIcon(Icon wrappee) {
        this.wrappee = wrappee;
    }

    /**
     * The icon given to the constructor.
     */
    public Icon getWrappee() {
        return wrappee;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        wrappee.paintIcon(c == null ? new JPanel() : c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        return wrappee.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return wrappee.getIconHeight();
    }
}
