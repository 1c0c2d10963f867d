/*
 * Shows a list of frame images laid out as a sprite-sheet grid, and renders the same layout into
 * one image. Each frame gets a cell as large as the widest and the tallest frame, placed row by
 * row across `columns`, and is aligned inside its cell by the snap setting. A Swing timer moves
 * `current_Frame` forward and triggers a repaint, which redraws a looping preview in the
 * bottom-left corner. Every setter and reorder calls refresh so the grid is redrawn at once. paint
 * also records the sheet's extent in maxw and maxh, which generate then uses as the size of the
 * image it returns.
 */
package pse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;

public class FrameView extends JComponent implements ActionListener {

    /**
     * Notified after each successful moveUp or moveDown, always with a null event.
     */
    List<MoveListener> listeners = new ArrayList<>();

    void addMoveListener(MoveListener l) {
        listeners.add(l);
    }

    void removeMoveListener(MoveListener l) {
        listeners.remove(l);
    }

    protected void fireMoved(MoveEvent e) {
        for (MoveListener l : listeners) {
            l.moved(e);
        }
    }

    /**
     * Hides the component, invalidates it, repaints it and shows it again so the whole grid is
     * drawn again; called after every state change and on each timer tick.
     */
    public void refresh() {
        setVisible(false);
        removeAll();
        invalidate();
        repaint();
        setVisible(true);
    }

    public Snap getSnapformula() {
        return snapformula;
    }

    public void setSnapformula(Snap snapformula) {
        this.snapformula = snapformula;
        refresh();
    }

    public enum Snap {

        TOP, LEFT, BOTTOM, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }
    private List<Image> frames;
    private int columns = 1;
    private int rows = 1;
    private int maxw = 1;
    private int maxh = 1;
    private Snap snapformula = Snap.CENTER;
    private float anim_speed = 0.08f;
    private int current_Frame = 0;
    /**
     * At 0.08 s the timer fires every 80 ms, about 12.5 frames per second.
     */
    Timer t = new Timer((int) (1000 * anim_speed), this);

    public FrameView(List<Image> frames) {
        this.setDoubleBuffered(true);
        this.frames = frames;
        t = new Timer((int) (1000 * anim_speed), this);
        t.setInitialDelay((int) (1000 * anim_speed));
        t.start();

    }

    public FrameView() {
        this(new ArrayList<Image>());
    }

    /**
     * The preview timer runs only while the view is displayed, so a closed window is let go.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        t.start();
    }

    @Override
    public void removeNotify() {
        t.stop();
        super.removeNotify();
    }

    private void drawChecker(Graphics g, int gridsize) {
        // Each step covers a 2×gridsize block of four squares in alternating shades; with 16 this
        // gives a 32 px repeating tile.
        for (int i = 0; i < getWidth(); i += gridsize * 2) {
            for (int j = 0; j < getHeight(); j += gridsize * 2) {
                g.setColor(Color.GRAY);
                g.fillRect(i, j, gridsize, gridsize);
                g.fillRect(i + gridsize, j + gridsize, gridsize, gridsize);
                g.setColor(Color.DARK_GRAY);
                g.fillRect(i + gridsize, j, gridsize, gridsize);
                g.fillRect(i, j + gridsize, gridsize, gridsize);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        if (Beans.isDesignTime()) {
            return;
        }
        //  draw background
        drawChecker(g, 16);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        // With no frames the cells would be 0 px wide, so there is no grid or preview to draw.
        if (frames.isEmpty()) {
            return;
        }
        // The cell size is the largest frame width and the largest frame height, even when these
        // come from different frames.
        int mw = getMaxWidth();
        int mh = getMaxHeight();
        maxw = 0;
        maxh = 0;
        for (Image m : frames) {
            int i = frames.indexOf(m);
            // Frame i goes in column i % columns and row i / columns. With 3 columns, mw 40 and mh
            // 30, frame 4 is placed at (40, 30).
            int x = (i % columns) * mw;
            int y = (i / columns) * mh;
            // These tests grow maxw and maxh to the far corner of the last cell used. For 5 frames
            // in 3 columns with 40×30 cells, the extent is 120×60.
            if (x + mw > maxw) {
                maxw = x + mw;
            }
            if (y + mh > maxh) {
                maxh = y + mh;
            }
            drawImageSnap(g, m, snapformula, x, y, mw, mh);
        }
        g.setColor(Color.LIGHT_GRAY);
        // The light grey grid spans the whole component, beyond the cells that hold frames.
        for (int i = 0; i < getWidth(); i += mw) {
            for (int j = 0; j < getHeight(); j += mh) {
                g.drawRect(i, j, mw, mh);
            }
        }
        g.setColor(Color.RED);
        g.drawRect(0, 0, maxw, maxh);

        //preview animation
        g.setColor(new Color(255, 255, 255, 160));
        g.fillRect(10, getHeight() - (mh + 10), mw, mh);
        Image m = frames.get(current_Frame);
        g.drawImage(m, 10 + (mw / 2 - m.getWidth(this) / 2), getHeight() - (mh + 10) + (mh / 2 - m.getHeight(this) / 2), this);
        g.setColor(Color.BLACK);
        g.drawRect(10, getHeight() - (mh + 10), mw, mh);


    }

    /**
     * Aligns the image inside the cell at (x, y) of size mw×mh. For CENTER with mw 40 and an image
     * 20 wide, cx = x + 20 − 10 = x + 10. Halves use integer division, so an odd leftover pixel
     * falls to the right or bottom.
     */
    private void drawImageSnap(Graphics g, Image m, Snap formula, int x, int y, int mw, int mh) {
        int cx, cy;
        // These starting values equal the TOP_LEFT placement.
        cx = x;
        cy = y;
        switch (formula) {

            case BOTTOM:
                cx = x + (mw / 2 - m.getWidth(this) / 2);
                cy = y + (mh - m.getHeight(this));
                break;
            case BOTTOM_LEFT:
                cx = x;
                cy = y + (mh - m.getHeight(this));
                break;
            case BOTTOM_RIGHT:
                cx = x + (mw - m.getWidth(this));
                cy = y + (mh - m.getHeight(this));
                break;
            case CENTER:
                cx = x + (mw / 2 - m.getWidth(this) / 2);
                cy = y + (mh / 2 - m.getHeight(this) / 2);
                break;
            case LEFT:
                cx = x;
                cy = y + (mh / 2 - m.getHeight(this) / 2);
                break;
            case RIGHT:
                cx = x + (mw - m.getWidth(this));
                cy = y + (mh / 2 - m.getHeight(this) / 2);
                break;
            case TOP:
                cx = x + (mw / 2 - m.getWidth(this) / 2);
                cy = y + 0;
                break;
            case TOP_LEFT:
                cx = x;
                cy = y;
                break;
            case TOP_RIGHT:
                cx = x + (mw - m.getWidth(this));
                cy = y;
                break;
        }
        g.drawImage(m, cx, cy, this);
    }

    /**
     * Places every frame with snapformula, as paint does. The image size comes from maxw and maxh
     * as set by the last paint.
     */
    public BufferedImage generate() {
        BufferedImage generated = new BufferedImage(this.getMaxw(), this.getMaxh(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = generated.getGraphics();

        int mw = getMaxWidth();
        int mh = getMaxHeight();
        for (Image m : frames) {

            int i = frames.indexOf(m);
            int x = (i % columns) * mw;
            int y = (i / columns) * mh;
            drawImageSnap(g, m, snapformula, x, y, mw, mh);

        }
        return generated;
    }

    private int getMaxWidth() {
        // An image whose width is not yet known reports -1, so it never raises the maximum. An
        // empty list gives 0.
        int w = 0;
        for (Image m : frames) {
            int iw = m.getWidth(this);
            if (iw > w) {
                w = iw;
            }
        }
        return w;
    }

    private int getMaxHeight() {
        int h = 0;
        for (Image m : frames) {
            int ih = m.getHeight(this);
            if (ih > h) {
                h = ih;
            }
        }
        return h;
    }

    public boolean canMoveUp(int pos) {
        // Only positions after the first can swap with the previous frame.
        return (pos > 0 && frames.size() > 0);
    }

    public boolean canMoveDown(int pos) {
        // Only positions before the last can swap with the next frame.
        return (pos < frames.size() - 1 && frames.size() > 1);
    }

    public void moveUp(int pos) {
        if (canMoveUp(pos)) {
            // Swaps the caller's list in place, because frames holds the list it was given.
            Collections.swap(frames, pos, pos - 1);
            fireMoved(null);
            refresh();
        }
    }

    public void moveDown(int pos) {

        if (canMoveDown(pos)) {
            Collections.swap(frames, pos, pos + 1);
            fireMoved(null);
            refresh();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!Beans.isDesignTime()) {
            // Wraps to 0 past the last frame. With an empty list the index stays 0.
            current_Frame++;
            if (current_Frame >= frames.size()) {
                current_Frame = 0;
            }
            refresh();
        }
    }

    public List<Image> getFrames() {
        return frames;
    }

    public void setFrames(List<Image> frames) {
        this.frames = frames;
        refresh();
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
        refresh();
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
        refresh();
    }

    public int getMaxw() {
        return maxw;
    }

    /**
     * paint overwrites this at the next repaint.
     */
    public void setMaxw(int maxw) {
        this.maxw = maxw;
    }

    public int getMaxh() {
        return maxh;
    }

    /**
     * paint overwrites this at the next repaint.
     */
    public void setMaxh(int maxh) {
        this.maxh = maxh;
    }
}
