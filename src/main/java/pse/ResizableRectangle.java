/*
 * Rectangle overlay in image pixels, with five handles at its corners and center that the user
 * drags to resize or move it. The owner forwards mouse events in screen pixels, and the methods
 * divide or multiply by the public zoom field to convert them. mouse_down picks the handle being
 * held. mouse_drag moves that handle and its neighbours and rebuilds the bounds from them, and
 * mouse_up clears the clicked flag so the next press is accepted. setBounds keeps the handles
 * aligned with the bounds through update.
 */
package pse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class ResizableRectangle {
    public boolean selected = false;
    private Rectangle bounds;
    public Handle top_left, top_right, bottom_left, bottom_right, center;
    public int snap_size=1;
    public ResizableRectangle(Rectangle area)
    {
       // The given Rectangle is stored as is, without copying.
       bounds = area;
       top_left     = new Handle(area.x, area.y);
       top_right    = new Handle(area.x+area.width, area.y);
       bottom_left  = new Handle(area.x, area.y+area.height);
       bottom_right = new Handle(area.x+area.width, area.y+area.height);
       center       = new Handle(area.x+area.width/2, area.y+area.height/2);
    }
    
    /**
     * Handles get fresh Points, and the center uses integer halves, so a width of 5 puts it 2
     * pixels right of x.
     */
    public void update()
    {
       top_left.pos     = new Point(bounds.x, bounds.y);
       top_right.pos    = new Point(bounds.x+bounds.width, bounds.y);
       bottom_left.pos  = new Point(bounds.x, bounds.y+bounds.height);
       bottom_right.pos = new Point(bounds.x+bounds.width, bounds.y+bounds.height);
       center.pos       = new Point(bounds.x+bounds.width/2, bounds.y+bounds.height/2);
    }
    
    public int zoom=1;
    public boolean clicked = false;
    public Point mmc;
    /**
     * Held handle: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 center, -1 none.
     */
    int hnd=-1;
    /**
     * Offsets from the center to each corner, captured when the center is grabbed so that a move
     * keeps the size.
     */
    Point tlc, trc, brc, blc;
    
    public Point sub(Point a, Point b)
    {
        return new Point(a.x - b.x, a.y - b.y);
    }
    public Point add(Point a, Point b)
    {
        return new Point(a.x + b.x, a.y + b.y);
    }
    /**
     * Scales the bounds to screen pixels, widens them by 4 on each side and tests a 2x2 box at (x,
     * y). Bounds (10,10,5,5) at zoom 2 become (16,16,18,18), so (15,15) still hits.
     */
    public boolean hasPoint(int x, int y)
    {
        Rectangle bnd = new Rectangle(bounds.x*zoom, bounds.y*zoom, bounds.width*zoom, bounds.height*zoom);
        bnd.grow(4,4);
        return bnd.intersects(new Rectangle(x, y, 2, 2));
    }
    public boolean hasPoint(Point p)
    {
          return hasPoint(p.x, p.y);
    }
    /**
     * The outline is always drawn; the handles only when selected.
     */
    public void paint(Graphics g)
    {
        g.setColor(Color.WHITE);
        g.drawRect(bounds.x*zoom, bounds.y*zoom, bounds.width*zoom, bounds.height*zoom);
        if(selected)
        {
            top_left.paint(g, zoom);
            top_right.paint(g, zoom);
            bottom_left.paint(g, zoom);
            bottom_right.paint(g, zoom);
            center.paint(g, zoom);
        }
    }
    
    public void paintNoHandles(Graphics g)
    {
        g.setColor(Color.WHITE);
        g.drawRect(bounds.x*zoom, bounds.y*zoom, bounds.width*zoom, bounds.height*zoom);
    }
    
    public void mouse_down(MouseEvent e)
    {
        // Ignored until mouse_up clears clicked, so only the first press of a gesture is handled;
        // it never deselects, which is left to the owner.
        if(!clicked)
        {
        clicked = true;
        if(hasPoint(e.getX(), e.getY()))
            selected = true;
        int x = e.getX();
        int y = e.getY();
        // Corners are tested before the center, so where their boxes overlap a corner wins.
        if(top_left.hasPoint(x, y, zoom))
        {
            hnd=0;
            top_left.clicked=true;
        }
        else if(top_right.hasPoint(x, y, zoom))
        {
            hnd=1;
            top_right.clicked=true;
        }
        else if(bottom_left.hasPoint(x, y, zoom))
        {
            hnd=2;
            bottom_left.clicked=true;
        }
        else if(bottom_right.hasPoint(x, y, zoom))
        {
            hnd=3;
            bottom_right.clicked=true;
        }
        else if(center.hasPoint(x, y, zoom))
        {
            hnd=4;
            tlc = sub(center.pos, top_left.pos);
            trc = sub(center.pos, top_right.pos);
            blc = sub(center.pos, bottom_left.pos);
            brc = sub(center.pos, bottom_right.pos);
            center.clicked = true;
        }
        else
        {
            // A press on the body away from every handle leaves hnd at -1, so a drag changes
            // nothing.
            hnd=-1;
            top_left.clicked=false;
            top_right.clicked=false;
            bottom_left.clicked=false;
            bottom_right.clicked=false;
            center.clicked=false;
        }
        }
    }
    
    public void mouse_up(MouseEvent e)
    {
        clicked = false;
    }
    
    private int snap(int v, int f)
    {
        return Math.round(v / zoom / f) * f;
    }
    
    public void mouse_drag(MouseEvent e)
    {
        // Only a rectangle grabbed in this gesture and still selected reacts.
        if(clicked && selected)
        {
            int x;
            // Converts the pointer to image pixels by integer division.
            x = e.getX() / zoom;
            int y;
            y = e.getY() / zoom;
            if(hnd==0)
            {
                top_left.pos     = new Point(x, y);
                top_right.pos.y  = y;
                bottom_left.pos.x= x;
                // Passing the opposite edge hands the drag to the mirrored handle, so the pointer
                // keeps moving the side it is now on.
                if(top_left.pos.x >= top_right.pos.x) hnd=1;
                else if(top_left.pos.y >= bottom_left.pos.y ) hnd=2;
            }
            else if(hnd==1)
            {
                top_right.pos     = new Point(x, y);
                top_left.pos.y    = y;
                bottom_right.pos.x= x;
                if(top_right.pos.x < top_left.pos.x) hnd=0;
                else if(top_right.pos.y >= bottom_right.pos.y ) hnd=3;

            }
            else if(hnd==2)
            {
                bottom_left.pos   = new Point(x, y);
                bottom_right.pos.y= y;
                top_left.pos.x    = x;
                if(bottom_left.pos.x >= bottom_right.pos.x) hnd=3;
                else if(bottom_left.pos.y < top_left.pos.y) hnd=0;
            }
            else if(hnd==3)
            {
                bottom_right.pos  = new Point(x, y);
                bottom_left.pos.y = y;
                top_right.pos.x   = x;
                if(bottom_right.pos.x < bottom_left.pos.x) hnd=2;
                else if(bottom_right.pos.y < top_right.pos.y) hnd=1;
            }
            else if(hnd==4)
            {
                center.pos        = new Point(x, y);
                top_left.pos      = sub(center.pos, tlc);
                top_right.pos     = sub(center.pos, trc);
                bottom_left.pos   = sub(center.pos, blc);
                bottom_right.pos  = sub(center.pos, brc);
            }
            
            // Bounds come from the top-left corner, with width taken along the top edge and height
            // along the right edge; setBounds then realigns all five handles.
            Rectangle nb = new Rectangle(top_left.pos.x, top_left.pos.y, top_right.pos.x-top_left.pos.x, bottom_right.pos.y-top_right.pos.y);
            setBounds(nb);
        }
    }
    
    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
        update();
    }
    @Override
    public String toString()
    {
        return String.format("[%d, %d, %d, %d]", bounds.x, bounds.y, bounds.width, bounds.height);
    }
    /**
     * An overload rather than an override of equals(Object), so List methods such as indexOf and
     * remove still compare by identity.
     */
    public boolean equals(ResizableRectangle r)
    {
        return r.getBounds().equals(this.getBounds());
    }
    
}
