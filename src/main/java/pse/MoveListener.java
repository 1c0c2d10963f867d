/*
 * Callback interface that receives a MoveEvent through moved.
 */
package pse;

interface MoveListener
{
    public void moved(MoveEvent e);
}
