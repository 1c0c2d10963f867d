/*
 * Event carrying only its source, passed to end listeners when something ends.
 */
package pse;

import java.util.EventObject;

class EndEvent extends EventObject {

    public EndEvent(Object source) {
        super(source);
    }

}
