/*
 * Callback that receives the current list of selected rectangles, called by JSheetView on each
 * left-button press.
 */
package pse;

import java.util.List;

interface SelectedChangedListener
{
    public void selected(SelectedChangedEvent e, List<ResizableRectangle> current);
}
