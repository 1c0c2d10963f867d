/*
 * Swing canvas that shows an image scaled by an integer zoom of 1 to 4 over a checkerboard, and
 * lets the user draw, select, move and resize rectangles on it. Rectangles are kept in image
 * pixels and multiplied by zoom only when painted or hit-tested. Drag points, the rubber band and
 * the rectangle being drawn stay in screen pixels. In adding mode, a press and drag sketch a
 * rectangle; on release it is divided by zoom, shrunk to the non-background pixels of the image
 * and added. Otherwise presses go to each ResizableRectangle, and a press that hits none starts a
 * rubber-band selection. Overlaps between rectangles are recomputed after changes and painted red,
 * and end and selection listeners hear of finished gestures and new selections.
 */
package pse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class JSheetView extends JComponent implements ComponentListener, MouseListener, MouseMotionListener{
    /**
     * Notified with (null, the new rectangle) after a drawn rectangle is added, and with (null,
     * null) after each mouse release outside adding mode.
     */
    List<EndListener> listeners = new ArrayList<>();
    /**
     * Notified on each left-button press with the rectangles that are selected once the press has
     * been handled.
     */
    List<SelectedChangedListener> sellisteners = new ArrayList<>();
    
    void addEndListener(EndListener l)
    {
        listeners.add(l);
    }
    void removeEndListener(EndListener l)
    {
        listeners.remove(l);
    }

    protected void fireEnded(EndEvent e, ResizableRectangle last) {
        for(EndListener l: listeners)
            l.ended(e, last);
    }
    
    
    void addSelectedListener(SelectedChangedListener l)
    {
        sellisteners.add(l);
    }
    
    void removeSelectedListener(SelectedChangedListener l)
    {
        sellisteners.remove(l);
    }

    protected void fireSelected(SelectedChangedEvent e, List<ResizableRectangle> last) {
        for(SelectedChangedListener l: sellisteners)
            l.selected(e, last);
    }
    
    /**
     * Painted at the top-left corner, scaled by zoom; while it is null only the checkerboard is
     * drawn and snapToImage skips snapping.
     */
    private SafeIcon image;
    /**
     * Rectangles in image pixels; list order is paint order, and mousePressed sorts selected ones
     * to the end so they draw on top.
     */
    private ArrayList<ResizableRectangle> rects; 
    /**
     * Overlap areas between pairs of rectangles, in image pixels, rebuilt by
     * generateIntersections.
     */
    private ArrayList<Rectangle> inter; 
    /**
     * Unzoomed size in pixels; the component is sized to fixedWidth*zoom by fixedHeight*zoom
     * rather than to the image.
     */
    private int fixedWidth;
    private int fixedHeight;
    /**
     * Screen pixels per image pixel, held between 1 and 4 by setZoom and copied into each
     * rectangle.
     */
    private int zoom=1;
    private boolean addingRect=false;
    private boolean selecting=false;

    /**
     * Rectangle being sketched in adding mode, in screen pixels; null until the first drag after
     * beginAddingRect.
     */
    private Rectangle arect;
    /**
     * Rubber band in screen pixels; it starts as a 1x1 placeholder at (-2,-2), outside the visible
     * area.
     */
    private Rectangle selrect;
    /**
     * Press point and current drag point in screen pixels, rounded down to multiples of zoom by
     * snap.
     */
    Point p1, p2;
    ResizableRectangle lastAdded;
    Rectangle selectionRect;
    
    public JSheetView()
    {
        this.setDoubleBuffered(true);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        rects = new ArrayList<>();
        inter = new ArrayList<>();
        selrect = new Rectangle(-2, -2, 1, 1);
    }
    
    /**
     * Compares every ordered pair of distinct list positions, so each overlap is stored twice,
     * once for (r, s) and once for (s, r).
     */
    private void generateIntersections()
    {
       inter.clear();
       for(ResizableRectangle r: rects)
       {
           for(ResizableRectangle s: rects)
           {
               if((rects.indexOf(r) != rects.indexOf(s)) && 
                       r.getBounds().intersects(s.getBounds()) )
               {
                   inter.add(r.getBounds().intersection(s.getBounds()));
               }
           }
       }
    }
    
    /**
     * Renders the icon, unzoomed and at its own size, into a new ARGB image; an image must have
     * been set.
     */
    public BufferedImage getBImage()
    {
        return icon2image(image);
    }
    
    /**
     * Enters adding mode and drops any earlier sketch; the mode stays on until
     * setAddingRect(false), so each later drag adds another rectangle.
     */
    public void beginAddingRect()
    {
        arect = null;
        addingRect = true;
    }
    public void endAddingRect()
    {
        // A press and release with no drag leaves arect null, so nothing is added or fired.
        if(arect == null) return;
        // Converts the sketch from screen to image pixels by integer division, e.g. at zoom 3 (30,
        // 12, 9, 6) becomes (10, 4, 3, 2).
        arect.x /= zoom; arect.y /= zoom; arect.width /= zoom; arect.height /= zoom;
        fireEnded(null, addResizableRect(arect));
        refresh();
    }
    
    public int getRectCount()
    {
        return rects.size();
    }
    
    /**
     * Expects r in image pixels. The new rectangle is selected without clearing other selections
     * and becomes lastAdded, and the overlap list is rebuilt before repainting.
     */
    public ResizableRectangle addResizableRect(Rectangle r)
    {
        Rectangle crect = snapToImage(r);
        ResizableRectangle rr = new ResizableRectangle(crect);
        rr.zoom=zoom;
        rr.selected = true;
        lastAdded = rr;
        rects.add(rr);
        generateIntersections();
        arect = null;
        refresh();
        return rr;
    }
    
    // Shrinks the rectangle to the non-background pixels of the image inside it
    private Rectangle snapToImage(Rectangle r)
    {
        Rectangle ret = new Rectangle(r.x, r.y, r.width, r.height);
        // Without an image, the corners are only put in order and clamped to the component.
        if(getImage() == null) return fixRect(new Point(ret.x, ret.y), new Point(ret.x+ret.width, ret.y+ret.height));
        BufferedImage img = icon2image(this.getImage());
        // The pixel at the rectangle's top-left corner sets the background colour; every pixel
        // read with getRGB must lie inside the image, so r must fit within it.
        int bg = img.getRGB(r.x, r.y);
        int col = bg;
        int bgcount=0;
        for(int i = r.y; i < (r.y+r.height); i++)
        {
            for(int j = r.x; j < (r.x+r.width); j++)
            {
                col = img.getRGB(j, i);
                if(col == bg)
                {
                    bgcount++;
                }
            }
        }
        int pixels = r.height * r.width;
        // A rectangle that is all background, or empty (0 pixels, so 0 >= 0), keeps its original
        // size.
        if(bgcount >= pixels) return fixRect(new Point(ret.x, ret.y), new Point(ret.x+ret.width, ret.y+ret.height));
        // First scan finds the smallest x and the smallest y of any non-background pixel, each
        // found independently of the other.
        int xg=r.x+r.width, yg=r.y+r.height;
        for(int i = r.y; i < (r.y+r.height); i++)
        {
            for(int j = r.x; j < (r.x+r.width); j++)
            {
                col = img.getRGB(j, i);
                if(col != bg)
                {
                    if(j < xg) xg = j;
                    if(i < yg) yg = i;
                }
            }
        }
        // Second scan finds the largest x and the largest y; together with the first scan they
        // give the inclusive bounding box of the content.
        int wg=r.x, hg=r.y;
        for(int i = (r.y+r.height-1); i>=r.y; i--)
        {
            for(int j = (r.x+r.width-1); j>=r.x; j--)
            {
                col = img.getRGB(j, i);
                if(col != bg)
                {
                    if(j > wg) wg = j;
                    if(i > hg) hg = i;
                }
            }
        }
        ret.x = xg != (r.x+r.width) ? xg : r.x;
        ret.y = yg != (r.y+r.height) ? yg : r.y;
        // Sizes count both end pixels, e.g. content at (3,4) and (6,8) inside (0,0,10,10) gives x
        // 3, y 4, width 6-3+1 = 4, height 8-4+1 = 5.
        ret.width = wg >= xg ? ((wg - xg) + 1) : r.width;
        ret.height = hg >= yg ? ((hg - yg)+1) : r.height;
        ret = fixRect(new Point(ret.x, ret.y), new Point(ret.x+ret.width, ret.y+ret.height));
        return ret;
    }
    
    public ResizableRectangle getLastAddedRect()
    {
        return lastAdded;
    }
    
    public void deselectAll()
    {
        for(ResizableRectangle r: rects)
            r.selected=false;
        refresh();
    }
    
    public int selectionCount()
    {
        int c = 0;
        for(ResizableRectangle r: rects) if(r.selected) c+=1;
        return c;
    }
    
    /**
     * Returns list positions, not objects; they shift whenever mousePressed re-sorts the list.
     */
    public List<Integer> getSelectedRect()
    {
        List<Integer> sels = new ArrayList<>();
        for(int i=0; i<rects.size(); i++)
            if(rects.get(i).selected) sels.add(i);
        return sels;
    }
    
    public List<ResizableRectangle> getSelectedRectObj()
    {
        List<ResizableRectangle> resrects = new ArrayList<>();
        for(int i: getSelectedRect())
            resrects.add(rects.get(i));
        return resrects;
    }
    
    /**
     * Removes each selected object, then rebuilds the overlaps so the deleted areas stop being
     * drawn red.
     */
    public void deleteSelected()
    {
        List<ResizableRectangle> sel =getSelectedRectObj();
        for(ResizableRectangle i: sel)
            rects.remove(i);
        generateIntersections();
        refresh();
    }
    
    /**
     * x and y are screen pixels, since hasPoint scales each rectangle by its zoom; returns the
     * first match in list order, or null.
     */
    public ResizableRectangle getFromPosition(int x, int y)
    {
        for(ResizableRectangle r: rects)
            if(r.hasPoint(x, y))
                return r;
        return null;
    }
    
    /**
     * Hides the component, drops any child components, invalidates and repaints, then shows it
     * again. It is called after state changes and by the press, release, drag and move handlers.
     */
    public void refresh()
    {
        setVisible(false);
        removeAll();
        invalidate();
        repaint();
        setVisible(true);
    }
    
    
    /**
     * Tiles 2x2 blocks of gridsize squares over the whole component, gray on one diagonal and dark
     * gray on the other; gridsize 16 steps by 32 pixels.
     */
    private void drawChecker(Graphics g, int gridsize)
    {
        for(int i=0; i<getWidth(); i+=gridsize*2)
            for(int j=0; j<getHeight(); j+=gridsize*2)
            {
                g.setColor(Color.GRAY);
                g.fillRect(i, j, gridsize, gridsize);
                g.fillRect(i+gridsize, j+gridsize, gridsize, gridsize);
                g.setColor(Color.DARK_GRAY);
                g.fillRect(i+gridsize, j, gridsize, gridsize);
                g.fillRect(i, j+gridsize, gridsize, gridsize);
            }
    }
    /**
     * Paints the icon at (0, 0) of a fresh ARGB image of the icon's size, passing a new JPanel as
     * the component argument of paintIcon.
     */
    private BufferedImage icon2image(SafeIcon icon)
    {
        BufferedImage cimage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        icon.paintIcon(new JPanel(), cimage.getGraphics(), 0, 0);
        return cimage;
    }
    
    @Override
    public void paint(Graphics g)
    {
        
        // Layers from back to front: checkerboard, black border, zoomed image, the overlays for
        // the current mode, then the rectangles.
        drawChecker(g, 16);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, getWidth()-1, getHeight()-1);
        if(image != null)
        { 
            g.drawImage(icon2image(image), 0, 0, image.getIconWidth()*zoom, image.getIconHeight()*zoom, this);
        }
        if(!addingRect)
        {  
            // Overlaps are stored in image pixels and scaled here; they are not drawn while
            // adding.
            for(Rectangle r: inter)
            {
                g.setColor(new Color(255, 0, 0, 90));
                g.fillRect(r.x*zoom, r.y*zoom, r.width*zoom, r.height*zoom);
                g.setColor(Color.RED);
                g.drawRect(r.x*zoom, r.y*zoom, r.width*zoom, r.height*zoom);
            }
            // The rubber band is already in screen pixels; white outlines are drawn one pixel
            // outside and one pixel inside the black one.
            if(down)
            {
                g.setColor(Color.WHITE);
                g.drawRect(selrect.x-1, selrect.y-1, selrect.width+2, selrect.height+2);
                g.drawRect(selrect.x+1, selrect.y+1, selrect.width-2, selrect.height-2);
                g.setColor(Color.BLACK);
                g.drawRect(selrect.x, selrect.y, selrect.width, selrect.height);
            }
        }
        else
        {
            // The sketch is in screen pixels, so it is drawn without scaling.
            if(arect != null)
            {
            g.setColor(new Color(0, 255, 255, 120));
            g.fillRect(arect.x, arect.y, arect.width, arect.height);
            g.setColor(Color.CYAN);
            g.drawRect(arect.x, arect.y, arect.width, arect.height);
            }
        }
        
        
        // Drawn in list order, so the selected rectangles, sorted last, end up on top.
        for(ResizableRectangle r: rects)
            r.paint(g);
    }
    @Override
    public void componentResized(ComponentEvent e) {
    }

    
    /**
     * Builds the rectangle spanned by two corners given in any order, e.g. (10,20) and (4,5) give
     * (4,5,6,15). The left and top edges are then raised to 0, and the right and bottom edges are
     * limited to one pixel inside the component's width and height.
     */
    public Rectangle fixRect(Point p1, Point p2)
    {
        Rectangle rc = new Rectangle(0,0,0,0);
            if(p1.x < p2.x)
            {
                rc.x = p1.x;
                rc.width = p2.x - p1.x;
            }
            else
            {
                rc.x = p2.x;
                rc.width = p1.x - p2.x;
            }
            if(p1.y < p2.y)
            {
                rc.y = p1.y;
                rc.height= p2.y-p1.y;
            }
            else
            {
                rc.y = p2.y;
                rc.height = p1.y - p2.y;
            }
            
        if(rc.x <= 0) rc.x=0;
        if(rc.y <= 0) rc.y=0;
        if((rc.x+rc.width) >= getWidth()-1) rc.width = getWidth() - 1 - rc.x;
        if((rc.y+rc.height) >= getHeight()-1) rc.height = getHeight() - 1 - rc.y;
        return rc;
    }
    
    @Override
    public void componentMoved(ComponentEvent e) {
        ;
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        
    }

    public SafeIcon getImage() {
        return image;
    }

    /**
     * The component size comes from fixedWidth and fixedHeight times zoom, not from the image's
     * own size.
     */
    public void setImage(SafeIcon image) {
        this.image = image;
        this.setSize(new Dimension(fixedWidth*zoom, fixedHeight*zoom));
        this.validate();
        refresh();
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
       ; 
    }
    
    /**
     * Rounds down by integer division. Callers pass v = x*zoom and f = zoom, so at zoom 2, x = 7
     * gives 14/2 = 7, 7/2 = 3 and 3*2 = 6, a multiple of zoom.
     */
    private int snap(int v, int f)
    {
        return Math.round((v/zoom) / f) * f;
    }
    /**
     * True while a press is drawing a rubber band or a new rectangle; drags then update p2 instead
     * of moving rectangles.
     */
    boolean down = false;
    @Override
    public void mousePressed(MouseEvent e) {
          // Only the left button changes the selection.
          if(e.getButton() == MouseEvent.BUTTON1)
          {
          if(!addingRect)
          {
              // The selection is rebuilt from scratch, and rectangles under the pointer then
              // select themselves in mouse_down.
              deselectAll();
              // cnt counts rectangles not under the pointer; when it reaches the list size the
              // press hit nothing, and a rubber band starts.
              int cnt=0;
              for(ResizableRectangle r: rects)
              {
                  if(!r.hasPoint(e.getPoint()))
                    cnt++;
              }
              for(ResizableRectangle r: rects)
              {
                  // Zoom is copied first so the hit tests in mouse_down work in screen pixels at
                  // the current scale.
                  r.zoom=zoom;
                  r.mouse_down(e);
              }
              // Boolean ordering puts false before true, so unselected rectangles come first and
              // selected ones last; Collections.sort is stable, so order within each group is
              // kept.
              Collections.sort(rects, new Comparator<ResizableRectangle>(){
                  @Override
                  public int compare(ResizableRectangle r1, ResizableRectangle r2)
                  {
                      return Boolean.valueOf(r1.selected).compareTo(r2.selected);
                  }
                  });
                if(cnt >= rects.size()) 
                {
                    down=true;
                    p1 = new Point(snap(e.getX()*zoom, zoom), snap(e.getY()*zoom, zoom));
                    p2 = p1;
                    selrect = fixRect(p1, p2);
                }
              
          }
          else
          {
                down=true;
                // In adding mode the press only anchors the sketch; arect stays null until the
                // first drag.
                p1 = new Point(snap(e.getX()*zoom, zoom), snap(e.getY()*zoom, zoom));
                p2 = p1;
          }
          
        // Fired for every left press in both modes, with a null event.
        fireSelected(null, this.getSelectedRectObj());
          }
          refresh();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        
        // mouse_up clears each rectangle's clicked flag, which mouse_down needs before it reacts
        // to the next press.
        if(!addingRect)
        {
            for(ResizableRectangle r: rects)
                r.mouse_up(e);
            fireEnded(null, null);
            down=false;
        }
        else
        {
            // Adding mode is left on, so the next drag sketches another rectangle.
            down=false;
            endAddingRect();
        }
        refresh();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        ;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        ;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        if(!addingRect)
        {
            // Without a rubber band the drag goes to every rectangle; only those both clicked and
            // selected move, and the overlaps are rebuilt.
            if(!down)
            {
                for(ResizableRectangle r: rects)
                    r.mouse_drag(e);
                generateIntersections();
            }
            else
            {
                p2 = new Point(snap(e.getX()*zoom, zoom), snap(e.getY()*zoom, zoom));
                selrect = fixRect(p1, p2);
                // Selection tests use image pixels, e.g. at zoom 2 a band of (10,10,20,20) becomes
                // (5,5,10,10); each rectangle's selected flag is set or cleared by whether it
                // touches the band.
                Rectangle selrect_z = new Rectangle(selrect.x/zoom, selrect.y/zoom, selrect.width/zoom, selrect.height/zoom);
                for(ResizableRectangle r: rects)
                {
                    r.selected = r.getBounds().intersects(selrect_z);
                }
            }
        }
        else
        {
            if(down)
            {
                p2 = new Point(snap(e.getX()*zoom, zoom), snap(e.getY()*zoom, zoom));
                arect = fixRect(p1, p2);
            }
        }
        refresh();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        refresh();
    }
    
    public int getFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
        this.setSize(new Dimension(fixedWidth*zoom, fixedHeight*zoom));
        this.validate();
        refresh();
    }

    public int getFixedHeight() {
        return fixedHeight;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
        this.setSize(new Dimension(fixedWidth*zoom, fixedHeight*zoom));
        this.validate();
        refresh();
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        // Clamps to 1..4, so 0 becomes 1 and 7 becomes 4, then resizes the component and updates
        // each rectangle's zoom.
        this.zoom = ((zoom <= 1) ? 1 : ((zoom >= 4) ? 4 : zoom));
        this.setSize(new Dimension(fixedWidth*this.zoom, fixedHeight*this.zoom));
        for(ResizableRectangle r: rects)
        {
            r.zoom = this.zoom;
        }
        this.validate();
        refresh();
    }

    public boolean isAddingRect() {
        return addingRect;
    }

    /**
     * Unlike beginAddingRect, this leaves arect as it is.
     */
    public void setAddingRect(boolean addingRect) {
        this.addingRect = addingRect;
    }
    
}
