/*
 * Callback that receives an end event together with the rectangle it concerns.
 */
package pse;

interface EndListener {

    void ended(EndEvent e, ResizableRectangle r);
}
