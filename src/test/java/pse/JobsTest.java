/*
 * Drives the application end to end through the main window that WinMain.main opens, one test per
 * feature. Each test draws a synthetic sprite sheet into a temporary folder and opens it through
 * the real file chooser. It then acts through toolbar tooltips, keys, synthetic mouse events and
 * option-pane answers, and checks the sheet view, the group tree or the written images. Steps that
 * may open a modal dialog are queued with invokeLater and followed by waitForIdle, so the test
 * thread can answer the dialog afterwards.
 */
package pse;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JPopupMenuFixture;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of shared/JOBS.md, each through the window that WinMain.main builds.
 */
public class JobsTest {

    /**
     * All four colours are fully opaque ARGB values. BG fills the whole sheet, so it is both the
     * bottom-right colour that Make Transparent clears and the top-left background that
     * mapping-mode drags start on.
     */
    static final int BG = 0xFFFF00FF, RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    /** The sprites that sheet() draws, in image coordinates. */
    static final Rectangle A = new Rectangle(20, 20, 10, 10), B = new Rectangle(60, 30, 20, 14),
            C = new Rectangle(100, 50, 6, 8);

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, which keeps the
     * sheet files and exported images separate between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Robot robot;
    private FrameFixture window;
    private JSheetView view;

    @Before
    public void start() {
        // A robot with a new AWT hierarchy sees only windows opened after this point, so the
        // finders below pick up just what WinMain.main creates.
        robot = BasicRobot.robotWithNewAwtHierarchy();
        WinMain.main(new String[0]);
        window = WindowFinder.findFrame(WinMain.class).using(robot);
        view = robot.finder().findByType(window.target(), JSheetView.class);
    }

    @After
    public void stop() {
        // The window's key dispatcher outlives it: with nothing selected, Delete and Ctrl+G do
        // nothing there.
        GuiActionRunner.execute(() -> view.deselectAll());
        // Disposes the windows this robot saw and releases its input devices.
        robot.cleanUp();
    }

    /**
     * The sprites end at x 106 and y 58, so on every sheet size used here (240 × 160 and larger)
     * the corners stay BG.
     */
    private File sheet(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(BG, true));
        g.fillRect(0, 0, w, h);
        int[] colours = {RED, GREEN, BLUE};
        Rectangle[] sprites = {A, B, C};
        for (int i = 0; i < 3; i++) {
            g.setColor(new Color(colours[i], true));
            g.fill(sprites[i]);
        }
        File f = tmp.newFile();
        ImageIO.write(img, "png", f);
        return f;
    }

    private AbstractButton button(String tip) {
        // The finder fails the test unless exactly one button in the main window carries this
        // tooltip.
        return robot.finder().find(window.target(), new GenericTypeMatcher<AbstractButton>(AbstractButton.class) {
            @Override
            protected boolean isMatching(AbstractButton b) {
                return tip.equals(b.getToolTipText());
            }
        });
    }

    /**
     * Runs a step on the event thread without waiting for it, since it may open a modal dialog,
     * then waits until the thread is idle (or in that dialog's loop).
     */
    private void later(Runnable step) {
        EventQueue.invokeLater(step);
        robot.waitForIdle();
    }

    private void click(String tip) {
        AbstractButton b = button(tip);
        // doClick on a disabled button fires nothing, so this assertion turns a silently ignored
        // click into a failure.
        assertTrue(tip, b.isEnabled() && b.isShowing());
        later(b::doClick);
    }

    /** A key press as the keyboard focus manager hands it on, whatever has the focus. */
    private void key(int code, int modifiers) {
        key(view, code, modifiers);
    }

    private void key(Component target, int code, int modifiers) {
        // Only KEY_PRESSED is sent, with no typed or released event, and with CHAR_UNDEFINED. The
        // target must therefore act on the press alone.
        later(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Sends a mouse event to the sheet view. The point is taken in the workspace viewport, like a
     * pointer on the screen, and is converted when the event is sent, as the view may have
     * scrolled.
     */
    private void mouse(int id, int button, Point p) {
        GuiActionRunner.execute(() -> {
            // The viewport-to-view conversion happens inside the event-thread task, so a drag that
            // scrolls the workspace shifts the later points by the new scroll offset.
            Point at = SwingUtilities.convertPoint(SwingUtilities.getAncestorOfClass(JViewport.class, view), p, view);
            // Press and drag events carry the button's down mask. A release carries none, because
            // the button is up once it fires.
            int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.getMaskForButton(button);
            view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask, at.x, at.y, 1, false, button));
        });
    }

    private void drag(int button, Point from, Point to) {
        mouse(MouseEvent.MOUSE_PRESSED, button, from);
        // The drag goes through the midpoint before the end. For example, 16,16 to 40,40 passes
        // through 28,28, so the view sees at least two drag events.
        mouse(MouseEvent.MOUSE_DRAGGED, button, new Point((from.x + to.x) / 2, (from.y + to.y) / 2));
        mouse(MouseEvent.MOUSE_DRAGGED, button, to);
        mouse(MouseEvent.MOUSE_RELEASED, button, to);
    }

    /**
     * Only a press and a release are sent, with no MOUSE_CLICKED event, so the view's selection
     * must work from these two events.
     */
    private void clickAt(int x, int y) {
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, new Point(x, y));
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, new Point(x, y));
    }

    private void popup(int x, int y, String item) {
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, new Point(x, y));
        // The right-button press must have opened the popup by now, because the active popup menu
        // is looked up straight after it.
        JMenuItem menuItem = new JPopupMenuFixture(robot, robot.findActivePopupMenu()).menuItemWithPath(item).target();
        later(() -> {
            // The popup is closed first, as a real click on an item would do, and only then is the
            // item fired. Its action may open a modal prompt, which later() does not wait on.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            menuItem.doClick();
        });
    }

    /** Maps each area in sprite mapping mode at zoom 1, dragging from 4 px outside it. */
    private void map(Rectangle... areas) {
        click("Sprite Mapping Mode On/Off");
        for (Rectangle r : areas) {
            // Each drag starts on BG 4 px above and left of the area and ends 4 px past it, so the
            // shrink lands exactly on the area. For A = (20, 20, 10, 10), the drag runs from 16,16
            // to 34,34.
            drag(MouseEvent.BUTTON1, new Point(r.x - 4, r.y - 4), new Point(r.x + r.width + 4, r.y + r.height + 4));
        }
        click("Sprite Mapping Mode On/Off");
    }

    /** Closes the option pane that is showing, as its button for the value does. */
    private void close(Object value) {
        JOptionPane pane = window.optionPane().target();
        // Setting the value of the showing option pane closes its dialog, just as pressing the
        // matching button would.
        GuiActionRunner.execute(() -> pane.setValue(value));
        robot.waitForIdle();
    }

    /** Answers the input prompt that is showing; null cancels it. */
    private void answer(String text) {
        JOptionPane pane = window.optionPane().target();
        GuiActionRunner.execute(() -> {
            // The input value must be set before the pane's value, because setting the value is
            // what closes the dialog.
            pane.setInputValue(text);
            pane.setValue(text == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
        });
        robot.waitForIdle();
    }

    /** Picks a file in the chooser that is showing, or cancels it for null. */
    private JFileChooser choose(FrameFixture owner, File f) {
        // The chooser is looked up inside the given window, so the strip window can be passed for
        // its own Save dialog.
        JFileChooser fc = owner.fileChooser().target();
        GuiActionRunner.execute(() -> {
            if (f == null) {
                fc.cancelSelection();
            } else {
                fc.setSelectedFile(f);
                fc.approveSelection();
            }
        });
        robot.waitForIdle();
        return fc;
    }

    private void open(File f) {
        click("Open Sprite Sheet");
        choose(window, f);
    }

    private void groupSelected(String name) {
        key(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        answer(name);
    }

    /** Selects a group of the tree, as a click on it does. */
    private void selectGroup(String name) {
        JTree t = window.tree().target();
        GuiActionRunner.execute(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) t.getModel().getRoot();
            // Only the root's direct children are searched. If two groups share a name, the later
            // one ends up selected.
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode group = (DefaultMutableTreeNode) root.getChildAt(i);
                if (group.toString().equals(name)) {
                    t.setSelectionPath(new TreePath(group.getPath()));
                }
            }
        });
    }

    private String tree() {
        JTree t = window.tree().target();
        return text((DefaultMutableTreeNode) t.getModel().getRoot());
    }

    /**
     * Writes the tree as name{child,child}, with leaves as their bare names. A group g holding two
     * rectangles gives "root{g{[20, 20, 10, 10],[60, 30, 20, 14]}}".
     */
    private static String text(DefaultMutableTreeNode n) {
        StringBuilder s = new StringBuilder(n.toString());
        for (int i = 0; i < n.getChildCount(); i++) {
            s.append(i == 0 ? "{" : ",").append(text((DefaultMutableTreeNode) n.getChildAt(i)));
        }
        return n.getChildCount() > 0 ? s.append("}").toString() : s.toString();
    }

    static BufferedImage paint(JComponent c) {
        return GuiActionRunner.execute(() -> {
            // The image matches the component's current size, and painting runs on the event
            // thread so the component's state does not change under it.
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
            c.paint(img.getGraphics());
            return img;
        });
    }

    static int[] pixels(BufferedImage img) {
        // Returns the pixels row by row, so two images of equal size compare pixel for pixel with
        // assertArrayEquals.
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    @Test
    public void startShowsToolbarTreeViewAndZoom() {
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        for (String tip : new String[]{"Open Sprite Sheet", "Make Transparent", "New Group", "Remove Selected Group",
            "Sprite Mapping Mode On/Off", "Remove Selected Rectangles", "Add Selected Rectangles to Selected Group",
            "Remove Selected From a Group", "Pack Selected Group As a Single Sprite Strip",
            "Export Individual Frames from Selected Group", "Help"}) {
            // Each of these 11 toolbar buttons has an icon 16 px wide.
            assertEquals(tip, 16, button(tip).getIcon().getIconWidth());
        }
        // A bare "root" means the tree starts with no groups.
        assertEquals("root", tree());
        assertTrue(view.isShowing());
        assertEquals(1, window.slider().target().getMinimum());
        assertEquals(4, window.slider().target().getMaximum());
    }

    @Test
    public void openPreviewsThenShowsTheSheet() throws Exception {
        File f = sheet(400, 200);
        click("Open Sprite Sheet");
        // Cancelling the chooser must leave no image loaded and Make Transparent disabled.
        choose(window, null);
        assertNull(view.getImage());
        assertFalse(button("Make Transparent").isEnabled());

        click("Open Sprite Sheet");
        JFileChooser fc = window.fileChooser().target();
        ImagePreviewPanel preview = robot.finder().findByType(fc, ImagePreviewPanel.class);
        GuiActionRunner.execute(() -> fc.setSelectedFile(f));
        // If the panel has its preferred 160 × 160, the scale is min(1, 160/400, 160/200) = 0.4.
        // The sheet is then drawn at 160 × 80 from y 40 to 120, so panel row 1 lies outside it.
        BufferedImage shown = paint(preview);
        // A 2:1 sheet fills the middle of the square panel and leaves its top edge bare.
        assertEquals(BG, shown.getRGB(shown.getWidth() / 2, shown.getHeight() / 2));
        assertNotEquals(BG, shown.getRGB(shown.getWidth() / 2, 1));
        GuiActionRunner.execute(fc::approveSelection);
        robot.waitForIdle();
        // At zoom 1 the view is exactly as large as the sheet.
        assertEquals(new Dimension(400, 200), view.getSize());
        assertTrue(button("Make Transparent").isEnabled());
    }

    @Test
    public void makeTransparentClearsTheBottomRightColour() throws Exception {
        open(sheet(240, 160));
        click("Make Transparent");
        BufferedImage img = view.getBImage();
        // An alpha of 0 in the top 8 bits means transparent. Both corners were BG, while the red
        // sprite keeps its opaque colour.
        assertEquals(0, img.getRGB(0, 0) >>> 24);
        assertEquals(0, img.getRGB(239, 159) >>> 24);
        assertEquals(RED, img.getRGB(A.x, A.y));
    }

    @Test
    public void zoomScalesViewDrawingAndHitTests() throws Exception {
        open(sheet(240, 160));
        map(A);
        JSlider zoom = window.slider().target();
        GuiActionRunner.execute(() -> zoom.setValue(2));
        // Zoom 2 doubles the 240 × 160 sheet to 480 × 320.
        assertEquals(new Dimension(480, 320), view.getSize());
        // At zoom 2, the point 10,10 maps to image pixel 5,5, which lies outside A. The point
        // 50,50 maps to 25,25, which lies inside A.
        clickAt(10, 10);
        assertEquals(0, view.selectionCount());
        // (50, 50) lies in the rectangle only at zoom 2.
        clickAt(50, 50);
        assertEquals(1, view.selectionCount());
        // View x 40 is image x 20, A's left edge, which the selected rectangle draws in white.
        assertEquals(0xFFFFFFFF, paint(view).getRGB(40, 50));
        // A wheel rotation of -1 over the view zooms in one step, from 2 to 3.
        GuiActionRunner.execute(() -> view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 50, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        assertEquals(3, view.getZoom());
    }

    @Test
    public void middleDragPansTheWorkspace() throws Exception {
        open(sheet(1200, 900));
        JScrollPane ws = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, view);
        // Dragging the pointer from 300,200 to 200,150 moves it by -100 and -50. The workspace
        // scrolls by the opposite amount: 100 horizontally and 50 vertically.
        drag(MouseEvent.BUTTON2, new Point(300, 200), new Point(200, 150));
        assertEquals(100, ws.getHorizontalScrollBar().getValue());
        assertEquals(50, ws.getVerticalScrollBar().getValue());
    }

    @Test
    public void mappingModeAddsShrunkRectanglesUntilOff() throws Exception {
        open(sheet(240, 160));
        click("Sprite Mapping Mode On/Off");
        // The drag covers A with a margin on each side and starts on BG, so the added rectangle
        // shrinks to exactly A.
        drag(MouseEvent.BUTTON1, new Point(16, 16), new Point(40, 40));
        assertEquals(1, view.getRectCount());
        assertEquals(A, view.getLastAddedRect().getBounds());
        // Tab turns mapping mode off, so the next drag over B adds nothing. The second Tab turns
        // it back on.
        key(KeyEvent.VK_TAB, 0);
        drag(MouseEvent.BUTTON1, new Point(56, 26), new Point(84, 48));
        assertEquals(1, view.getRectCount());
        key(KeyEvent.VK_TAB, 0);
        drag(MouseEvent.BUTTON1, new Point(56, 26), new Point(84, 48));
        assertEquals(B, view.getLastAddedRect().getBounds());
    }

    @Test
    public void selectResizeMoveAndMarquee() throws Exception {
        open(sheet(240, 160));
        map(A, B);
        groupSelected("g");
        // Clicking a rectangle on the sheet also selects its node in the tree, and that node is
        // named by the rectangle's bounds.
        clickAt(25, 25);
        assertEquals(1, view.selectionCount());
        JTree t = window.tree().target();
        assertEquals("[20, 20, 10, 10]", t.getSelectionPath().getLastPathComponent().toString());

        // The point 30,30 is A's bottom-right corner handle. Dragging it by +10 and +6 grows A to
        // 20 × 16.
        drag(MouseEvent.BUTTON1, new Point(30, 30), new Point(40, 36));
        assertEquals("[20, 20, 20, 16]", view.getSelectedRectObj().get(0).toString());
        // The point 30,28 is the centre of the resized (20, 20, 20, 16). Dragging it by +10 and
        // +10 moves the rectangle to 30,30 without changing its size.
        drag(MouseEvent.BUTTON1, new Point(30, 28), new Point(40, 38));
        assertEquals("[30, 30, 20, 16]", view.getSelectedRectObj().get(0).toString());

        // The marquee spans x 5 to 70 and y 40 to 100. Both rectangles are only partly inside it,
        // so a marquee selects every rectangle it intersects.
        drag(MouseEvent.BUTTON1, new Point(5, 100), new Point(70, 40));
        assertEquals(2, view.selectionCount());
    }

    @Test
    public void deleteByToolbarKeyAndPopupMenu() throws Exception {
        open(sheet(240, 160));
        map(A, B, C);
        groupSelected("g");
        clickAt(25, 25);
        click("Remove Selected Rectangles");
        assertEquals("root{g{[60, 30, 20, 14],[100, 50, 6, 8]}}", tree());
        // The point 70,37 lies inside B, so B becomes the only selection.
        clickAt(70, 37);
        // Delete typed in a name prompt edits the name only.
        key(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
        // The Delete key goes to the prompt's text field, not to the view. Cancelling the prompt
        // must leave both rectangles in place.
        key(window.optionPane().textBox().target(), KeyEvent.VK_DELETE, 0);
        answer(null);
        assertEquals(2, view.getRectCount());
        key(KeyEvent.VK_DELETE, 0);
        assertEquals(1, view.getRectCount());
        clickAt(103, 54);
        popup(103, 54, "Delete Selected");
        assertEquals(0, view.getRectCount());
        // Deleting every rectangle of a group keeps the group node, now empty.
        assertEquals("root{g}", tree());
    }

    @Test
    public void groupButtonsAndGroupSelected() throws Exception {
        open(sheet(240, 160));
        map(A, B);
        // With no group selected in the tree, the rectangle buttons leave the tree as it is.
        for (String tip : new String[]{"Add Selected Rectangles to Selected Group", "Remove Selected From a Group"}) {
            AbstractButton b = button(tip);
            assertTrue(tip, b.isEnabled());
            GuiActionRunner.execute(() -> b.doClick());
        }
        assertEquals("root", tree());
        click("New Group");
        answer(null);
        assertEquals("root", tree());
        click("New Group");
        // An empty name creates a group named new_group.
        answer("");
        selectGroup("new_group");
        // Both rectangles mapped above are still selected, so both are added. Adding them a second
        // time must not create duplicate nodes.
        click("Add Selected Rectangles to Selected Group");
        String both = "root{new_group{[20, 20, 10, 10],[60, 30, 20, 14]}}";
        assertEquals(both, tree());
        selectGroup("new_group");
        click("Add Selected Rectangles to Selected Group");
        assertEquals(both, tree());

        clickAt(25, 25);
        click("Remove Selected From a Group");
        assertEquals("root{new_group{[60, 30, 20, 14]}}", tree());
        // Cancelling the name prompt must not create a group.
        groupSelected(null);
        popup(25, 25, "Group Selected");
        answer("pair");
        assertEquals("root{new_group{[60, 30, 20, 14]},pair{[20, 20, 10, 10]}}", tree());

        selectGroup("new_group");
        click("Remove Selected Group");
        // Removing a group asks for confirmation, and YES removes the group together with its
        // rectangles.
        close(JOptionPane.YES_OPTION);
        assertEquals("root{pair{[20, 20, 10, 10]}}", tree());
    }

    private BufferedImage generate(FrameView fv) {
        Pause.pause(300);
        return GuiActionRunner.execute(fv::generate);
    }

    @Test
    public void packShowsReordersAlignsAndSavesTheStrip() throws Exception {
        open(sheet(240, 160));
        map(A, B, C);
        groupSelected("strip");
        selectGroup("strip");
        click("Pack Selected Group As a Single Sprite Strip");
        FrameFixture strip = WindowFinder.findFrame(WinSingleSplit.class).using(robot);
        FrameView fv = robot.finder().findByType(strip.target(), FrameView.class);
        JList<?> list = strip.list().target();
        assertEquals(3, list.getModel().getSize());
        // With one column, each cell is as wide as the widest frame and as tall as the tallest, 20
        // × 14, so three cells give 60 × 14. Centred, the 10 × 10 A sits at offset 5,2 in the
        // first cell.
        BufferedImage out = generate(fv);
        assertEquals(new Dimension(60, 14), new Dimension(out.getWidth(), out.getHeight()));
        assertEquals(RED, out.getRGB(5, 2));

        GuiActionRunner.execute(() -> list.setSelectedIndex(0));
        // After Move Down the order is B, A, C. B fills cell 0, so 0,0 is green, and A now sits at
        // 20 + 5, 2.
        later(strip.button(buttonText("Move Down")).target()::doClick);
        // The JList must show the very same frame object as the view's list at the new index, and
        // the selection must follow the moved frame.
        assertSame(fv.getFrames().get(1), list.getModel().getElementAt(1));
        assertEquals(1, list.getSelectedIndex());
        out = generate(fv);
        assertEquals(GREEN, out.getRGB(0, 0));
        assertEquals(RED, out.getRGB(25, 2));

        JSpinner columns = strip.spinner().target();
        GuiActionRunner.execute(() -> columns.setValue(2));
        out = generate(fv);
        // Two columns of 20 give a width of 40, and two rows of 14 give a height of 28. Centred A
        // starts at 25,2, so 20,0 is still transparent.
        assertEquals(new Dimension(40, 28), new Dimension(out.getWidth(), out.getHeight()));
        assertEquals(0, out.getRGB(20, 0));
        JComboBox<?> snap = strip.comboBox().target();
        GuiActionRunner.execute(() -> snap.setSelectedItem(FrameView.Snap.TOP_LEFT));
        out = generate(fv);
        // With TOP_LEFT, A starts at its cell's origin, 20,0.
        assertEquals(RED, out.getRGB(20, 0));

        later(strip.button(buttonText("Save")).target()::doClick);
        File saved = new File(tmp.getRoot(), "strip.png");
        choose(strip, saved);
        // The saved PNG must hold exactly the pixels that generate() returned.
        assertArrayEquals(pixels(out), pixels(ImageIO.read(saved)));
    }

    private static GenericTypeMatcher<javax.swing.JButton> buttonText(String text) {
        return new GenericTypeMatcher<javax.swing.JButton>(javax.swing.JButton.class) {
            @Override
            protected boolean isMatching(javax.swing.JButton b) {
                return text.equals(b.getText());
            }
        };
    }

    private void export(File dir, String format) {
        click("Export Individual Frames from Selected Group");
        choose(window, dir);
        answer(format);
        // A null format cancels the export, so no completion message is shown.
        if (format != null) {
            window.optionPane().requireMessage("Done exporting!");
            close(JOptionPane.OK_OPTION);
        }
    }

    @Test
    public void exportWritesOnePngPerFrame() throws Exception {
        open(sheet(240, 160));
        map(A, B);
        groupSelected("g");
        selectGroup("g");
        File dir = tmp.newFolder("out");
        // The format gives names like run_0_3.png. %mm% is written without zero padding, as the
        // concatenated getMonthValue() here shows.
        export(dir, "run_%i%_%mm%");
        int month = LocalDate.now().getMonthValue();
        BufferedImage f0 = ImageIO.read(new File(dir, "run_0_" + month + ".png"));
        assertEquals(A.getSize(), new Dimension(f0.getWidth(), f0.getHeight()));
        assertEquals(RED, f0.getRGB(0, 0));
        // Frame 1 is B at 20 × 14, so 19,13 is its last pixel.
        assertEquals(GREEN, ImageIO.read(new File(dir, "run_1_" + month + ".png")).getRGB(19, 13));
        // An empty format falls back to %i%, so the frames are named 0.png and 1.png.
        export(dir, "");
        assertTrue(new File(dir, "0.png").isFile() && new File(dir, "1.png").isFile());
        export(dir, null);
        // Two named exports plus two default ones give 4 files, which shows the cancelled export
        // wrote nothing.
        assertEquals(4, dir.list().length);
    }

    @Test
    public void helpNamesTheShortcuts() {
        click("Help");
        String text = WindowFinder.findFrame(WinHelp.class).using(robot).textBox().text();
        // These shortcut names are looked up in the help text itself, so renaming a shortcut there
        // breaks this test.
        for (String key : new String[]{"Ctrl+O", "Tab", "Delete", "Ctrl+G", "middle mouse button"}) {
            assertTrue(key, text.contains(key));
        }
    }
}
