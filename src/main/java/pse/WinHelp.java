/*
 * Shows a fixed, read-only help text in a scrolling text area inside its own frame. Everything is
 * built once by initComponents and nothing changes afterwards, so a caller only has to create the
 * window and make it visible.
 */
package pse;

/**
 * Help window: plain text on how to use the program. Closing it disposes this window only.
 */
public class WinHelp extends javax.swing.JFrame {

  /**
   * All widgets, the help text and the frame size are set up here.
   */
  public WinHelp() {
    initComponents();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jScrollPane1 = new javax.swing.JScrollPane();
    txtHelp = new javax.swing.JTextArea();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Help");

    // The text area is read-only and wraps at word boundaries, so no horizontal scroll bar is
    // needed. Its 60 columns by 24 rows give the area its preferred size, which pack() later uses.
    txtHelp.setEditable(false);
    txtHelp.setColumns(60);
    txtHelp.setLineWrap(true);
    txtHelp.setRows(24);
    txtHelp.setWrapStyleWord(true);
    // Each heading is followed by an indented paragraph and a blank line. The help test checks
    // that this text names Ctrl+O, Tab, Delete, Ctrl+G and the middle mouse button, so any
    // rewording must keep those phrases.
    txtHelp.setText("Open a sprite sheet\n"
            + "  Open Sprite Sheet on the toolbar, or Ctrl+O, and pick an image file. The file chooser previews the picked image.\n\n"
            + "Make transparent\n"
            + "  Make Transparent turns every pixel that has the colour of the bottom-right pixel transparent.\n\n"
            + "Zoom and pan\n"
            + "  The Zoom slider, or the mouse wheel over the sheet, zooms from 1 to 4. Drag with the middle mouse button to pan.\n\n"
            + "Sprite mapping mode\n"
            + "  Sprite Mapping Mode On/Off, or Tab, switches it. While it is on, each drag on the sheet adds a rectangle. The top-left pixel of the dragged area counts as background, and the rectangle shrinks to the other pixels inside it.\n\n"
            + "Select, move and resize\n"
            + "  With mapping mode off, click a rectangle, or drag a marquee over several, to select them. Drag a corner handle to resize, the centre handle to move. Overlaps show in red.\n\n"
            + "Delete rectangles\n"
            + "  Remove Selected Rectangles, the Delete key, or Delete Selected on the right-click menu.\n\n"
            + "Groups\n"
            + "  New Group adds a group to the Groups tree (an empty name gives new_group). Remove Selected Group removes the selected node and all it holds. Add Selected Rectangles to Selected Group adds the selected rectangles to the group selected in the tree. Remove Selected From a Group removes the selected rectangle's node from its group. Group Selected, with Ctrl+G or on the right-click menu, makes a group of the selected rectangles.\n\n"
            + "Pack a group as one strip\n"
            + "  Select a group and press Pack Selected Group As a Single Sprite Strip. The strip window shows the frames in a grid with an animated preview. Reorder them with Move Up and Move Down, set the columns and the alignment, then Save writes the strip as a PNG.\n\n"
            + "Export individual frames\n"
            + "  Select a group and press Export Individual Frames, choose a folder and a file name format. %i% is the frame index, %dd% the day, %mm% the month, %yyyy% the year, %h% the hour, %m% the minute and %s% the second. An empty format gives %i%. Each rectangle is written as a PNG.\n");
    // Inserting text on the event thread moves the caret past it, which would make the scroll pane
    // open at the last paragraph. Moving the caret to 0 shows the first heading instead.
    txtHelp.setCaretPosition(0);
    jScrollPane1.setViewportView(txtHelp);

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The scroll pane fills the whole content pane in both directions. It starts at 600 × 450 and
    // can grow with the window up to Short.MAX_VALUE.
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
    );

    // Sizes the frame to the preferred sizes set above.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JTextArea txtHelp;
  // End of variables declaration//GEN-END:variables
}
