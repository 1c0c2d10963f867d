/*
 * Event object for a selection change, carrying only its source.
 */
package pse;

import java.util.EventObject;

class SelectedChangedEvent extends EventObject
{
    public SelectedChangedEvent(Object source)
    {
        super(source);
    }
}
