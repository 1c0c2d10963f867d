/*
 * Event object for a move, carrying only its source.
 */
package pse;

import java.util.EventObject;

class MoveEvent extends EventObject
{
    public MoveEvent(Object source)
    {
        super(source);
    }
}
