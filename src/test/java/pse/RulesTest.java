/*
 * JUnit tests that build sheet views, handles, previews and frame strips directly and check their
 * results as rectangles, painted pixels, list order and listener counts. Small helpers make a test
 * image, a view sized to it and left-button mouse events. Mouse gestures are replayed as press,
 * drags, then release, and painted pixels are read back to check colours.
 */
package pse;

import static org.junit.Assert.*;
import static pse.JobsTest.paint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that the jobs rest on: how a new rectangle is shrunk and clamped, how handles drag,
 * the overlaps the sheet view keeps, the preview's empty cases and the strip's move limits.
 */
public class RulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a view with a fixed width and height; with a null image the view stays empty, which
     * the clamping and overlap tests rely on.
     */
    private static JSheetView view(int w, int h, BufferedImage image) {
        JSheetView v = new JSheetView();
        v.setFixedWidth(w);
        v.setFixedHeight(h);
        if (image != null) {
            v.setImage(new SafeIcon(new ImageIcon(image)));
        }
        return v;
    }

    /**
     * Returns a white image of w by h with only the sprite area filled red, so the red pixels are
     * exactly the foreground.
     */
    private static BufferedImage image(int w, int h, Rectangle sprite) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.RED);
        g.fill(sprite);
        return img;
    }

    /**
     * Every event has button 1 held and a click count of 1, on a fresh panel as its source.
     */
    private static MouseEvent mouse(int id, int x, int y) {
        return new MouseEvent(new JPanel(), id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    public void newRectangleShrinksToTheForegroundUnlessAllBackground() {
        JSheetView v = view(50, 40, image(50, 40, new Rectangle(12, 8, 4, 3)));
        // The drawn area 5,5 to 25,25 holds the whole red sprite, so it shrinks to 12,8,4,3; the
        // second area covers only white and is kept as drawn.
        assertEquals(new Rectangle(12, 8, 4, 3), v.addResizableRect(new Rectangle(5, 5, 20, 20)).getBounds());
        assertEquals(new Rectangle(30, 20, 10, 10), v.addResizableRect(new Rectangle(30, 20, 10, 10)).getBounds());
        // An area reaching the image's right and bottom edges.
        v = view(50, 40, image(50, 40, new Rectangle(44, 34, 4, 4)));
        assertEquals(new Rectangle(44, 34, 4, 4), v.addResizableRect(new Rectangle(40, 30, 10, 10)).getBounds());
    }

    @Test
    public void fixRectOrdersCornersAndClampsToTheView() {
        JSheetView v = view(50, 40, null);
        // Corners (30,5) and (10,25) give x 10 to 30 and y 5 to 25, so 20 by 20 at 10,5.
        assertEquals(new Rectangle(10, 5, 20, 20), v.fixRect(new Point(30, 5), new Point(10, 25)));
        // Points outside the 50 by 40 view clamp to 0,0 with width 49 and height 39.
        assertEquals(new Rectangle(0, 0, 49, 39), v.fixRect(new Point(-5, -5), new Point(60, 50)));
    }

    /**
     * Takes x,y pairs: the first is the press, any middle pairs are drags and the last is the
     * release, so at least one pair is needed.
     */
    private static void drag(ResizableRectangle r, int... xy) {
        r.mouse_down(mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            r.mouse_drag(mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]));
        }
        r.mouse_up(mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]));
    }

    @Test
    public void handlesResizeMoveAndHandOverAcrossTheOppositeEdge() {
        ResizableRectangle r = new ResizableRectangle(new Rectangle(10, 10, 20, 20));
        // Grabbing the bottom-right corner at 30,30 and dragging by 10,5 grows the rectangle to 30
        // by 25.
        drag(r, 30, 30, 40, 35);
        assertEquals(new Rectangle(10, 10, 30, 25), r.getBounds());
        // The centre of 10,10,30,25 is 25,22 with the half rounded down; dragging it by 10,10
        // moves the rectangle without resizing it.
        drag(r, 25, 22, 35, 32);
        assertEquals(new Rectangle(20, 20, 30, 25), r.getBounds());
        assertEquals(new Point(35, 32), r.center.pos);
        // The top-left corner dragged past the right edge (x = 50) goes on as the top-right one.
        drag(r, 20, 20, 60, 30, 70, 30);
        // The bottom edge stays at 45 while the top moves to 30, giving a height of 15.
        assertEquals(new Rectangle(60, 30, 10, 15), r.getBounds());
    }

    private static boolean red(JSheetView v, int x, int y) {
        // A pixel counts as red only when its red channel exceeds green by more than 50.
        Color c = new Color(paint(v).getRGB(x, y));
        return c.getRed() > c.getGreen() + 50;
    }

    @Test
    public void overlapsAreDrawnRedUntilTheRectanglesPart() {
        JSheetView v = view(100, 100, null);
        v.addResizableRect(new Rectangle(10, 10, 20, 20));
        v.addResizableRect(new Rectangle(25, 25, 20, 20));
        v.deselectAll();
        // The rectangles meet only in 25..30 on both axes, so 27,27 lies in the overlap and 22,22
        // lies only in the first.
        assertTrue(red(v, 27, 27));
        assertFalse(red(v, 22, 22));
        v.setZoom(2);
        // At zoom 2 the image point 27,27 is drawn at screen point 54,54.
        assertTrue(red(v, 54, 54));
        v.setZoom(1);
        // The centre handle of the second rectangle moves it clear of the first.
        v.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 35, 35));
        v.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 75, 75));
        v.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 75, 75));
        assertFalse(red(v, 27, 27));
    }

    @Test
    public void previewEmptiesForNoImageAndNoFile() throws Exception {
        File png = tmp.newFile("a.png");
        ImageIO.write(image(20, 20, new Rectangle(0, 0, 20, 20)), "png", png);
        File text = tmp.newFile("a.txt");
        Files.write(text.toPath(), "no image".getBytes());
        ImagePreviewPanel p = new ImagePreviewPanel();
        p.setSize(100, 100);
        // Each pass first shows the all-red PNG so its centre pixel is red, then switches to a
        // non-image file or to null, which must clear the preview.
        for (File f : new File[]{text, null}) {
            p.propertyChange(new PropertyChangeEvent(this, JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, null, png));
            assertEquals(Color.RED.getRGB(), paint(p).getRGB(50, 50));
            p.propertyChange(new PropertyChangeEvent(this, JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, png, f));
            assertNotEquals(Color.RED.getRGB(), paint(p).getRGB(50, 50));
        }
    }

    @Test
    public void framesDoNotMovePastEitherEnd() {
        Image first = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Image second = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        List<Image> frames = new ArrayList<>(Arrays.asList(first, second));
        FrameView v = new FrameView(frames);
        v.t.stop();
        int[] moves = {0};
        v.addMoveListener(e -> moves[0]++);
        // Moving the first frame up or the last frame down does nothing and fires no move event.
        v.moveUp(0);
        v.moveDown(1);
        assertEquals(Arrays.asList(first, second), frames);
        assertEquals(0, moves[0]);
        // A real move swaps the caller's own list in place and fires exactly one event.
        v.moveDown(0);
        assertEquals(Arrays.asList(second, first), frames);
        assertEquals(1, moves[0]);
    }

    /**
     * The timeout fails the test if painting an empty strip never returns.
     */
    @Test(timeout = 10000)
    public void stripWithNoFramesStillPaints() {
        FrameView v = new FrameView();
        v.t.stop();
        v.setSize(100, 100);
        v.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).getGraphics());
    }
}
