/*
 * Lets the user reorder the frames of one group, lay them out in a grid and save the result as one
 * image. setFrames hands a single list to the FrameView and an array snapshot of it to the JList.
 * The view reports each swap through moved(), which rebuilds that snapshot. The toolbar pushes the
 * column count and alignment straight into the view, and Save writes whatever view.generate()
 * returns. Until setFrames is called the list is empty, so nothing can be selected and the move
 * buttons stay disabled.
 */
package pse;

import java.awt.Image;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * Strip window: the frames of one group laid out by a FrameView, listed beside it in the order
 * they will be saved. Closing it disposes this window only.
 */
public class WinSingleSplit extends javax.swing.JFrame implements MoveListener {

  public WinSingleSplit() {
    initComponents();
    // The view is only created inside initComponents, so it has to exist before this window can
    // register for its move events.
    view.addMoveListener(this);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jToolBar1 = new javax.swing.JToolBar();
    btnMoveUp = new javax.swing.JButton();
    btnMoveDown = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JToolBar.Separator();
    jLabel1 = new javax.swing.JLabel();
    spnColumns = new javax.swing.JSpinner();
    jLabel2 = new javax.swing.JLabel();
    cmbSnap = new javax.swing.JComboBox<>();
    jSeparator2 = new javax.swing.JToolBar.Separator();
    btnSave = new javax.swing.JButton();
    jSplitPane1 = new javax.swing.JSplitPane();
    jScrollPane1 = new javax.swing.JScrollPane();
    lstFrames = new javax.swing.JList<>();
    view = new pse.FrameView();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Single Sprite Strip");

    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);

    btnMoveUp.setText("Move Up");
    // Both move buttons start disabled. lstFramesValueChanged enables them once a frame is
    // selected and the view allows the move.
    btnMoveUp.setEnabled(false);
    // A non-focusable button leaves keyboard focus where it was when clicked.
    btnMoveUp.setFocusable(false);
    btnMoveUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnMoveUpActionPerformed(evt);
      }
    });
    jToolBar1.add(btnMoveUp);

    btnMoveDown.setText("Move Down");
    btnMoveDown.setEnabled(false);
    btnMoveDown.setFocusable(false);
    btnMoveDown.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnMoveDownActionPerformed(evt);
      }
    });
    jToolBar1.add(btnMoveDown);
    jToolBar1.add(jSeparator1);

    jLabel1.setText("Columns ");
    jToolBar1.add(jLabel1);

    // The spinner starts at 1, has a minimum of 1, no maximum (null) and a step of 1. It therefore
    // never offers fewer than one column.
    spnColumns.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
    spnColumns.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        spnColumnsStateChanged(evt);
      }
    });
    jToolBar1.add(spnColumns);

    jLabel2.setText(" Alignment ");
    jToolBar1.add(jLabel2);

    cmbSnap.setModel(new javax.swing.DefaultComboBoxModel<>(FrameView.Snap.values()));
    // The default choice is set before the action listener is attached, so this initial selection
    // is not pushed to the view.
    cmbSnap.setSelectedItem(FrameView.Snap.CENTER);
    cmbSnap.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cmbSnapActionPerformed(evt);
      }
    });
    jToolBar1.add(cmbSnap);
    jToolBar1.add(jSeparator2);

    btnSave.setText("Save");
    btnSave.setFocusable(false);
    btnSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnSaveActionPerformed(evt);
      }
    });
    jToolBar1.add(btnSave);

    // With single selection, getSelectedIndex and getSelectedValue each refer to exactly one
    // frame, or to none.
    lstFrames.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    lstFrames.setCellRenderer(new FrameRenderer());
    lstFrames.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        lstFramesValueChanged(evt);
      }
    });
    jScrollPane1.setViewportView(lstFrames);

    jSplitPane1.setLeftComponent(jScrollPane1);
    jSplitPane1.setRightComponent(view);

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
      .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
    );

    pack();
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Enables the move buttons for the selected frame; with none selected both stay off.
   */
  private void lstFramesValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_lstFramesValueChanged
    // The index is -1 when nothing is selected. The i >= 0 test comes first, so the view's
    // canMoveUp and canMoveDown never receive -1.
    int i = lstFrames.getSelectedIndex();
    btnMoveUp.setEnabled(i >= 0 && view.canMoveUp(i));
    btnMoveDown.setEnabled(i >= 0 && view.canMoveDown(i));
  }//GEN-LAST:event_lstFramesValueChanged

  private void btnMoveUpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMoveUpActionPerformed
    // This button is enabled only for a valid selection, so the index is at least 0 here. The list
    // is refreshed through moved(), not by this handler.
    view.moveUp(lstFrames.getSelectedIndex());
  }//GEN-LAST:event_btnMoveUpActionPerformed

  private void btnMoveDownActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMoveDownActionPerformed
    view.moveDown(lstFrames.getSelectedIndex());
  }//GEN-LAST:event_btnMoveDownActionPerformed

  private void spnColumnsStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spnColumnsStateChanged
    // The cast holds because the spinner's model was built from Integer values.
    view.setColumns((Integer) spnColumns.getValue());
  }//GEN-LAST:event_spnColumnsStateChanged

  private void cmbSnapActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbSnapActionPerformed
    // The combo box only holds FrameView.Snap constants, so the cast always succeeds.
    view.setSnapformula((FrameView.Snap) cmbSnap.getSelectedItem());
  }//GEN-LAST:event_cmbSnapActionPerformed

  /**
   * Writes the strip as generate() lays it out, as PNG. A failed write is logged.
   */
  private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed
    // A fresh chooser is made for each save, with no file filter. The chosen file is written under
    // exactly the name picked; no ".png" suffix is added.
    JFileChooser jf = new JFileChooser();

    if (jf.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      try {
        // generate() runs only after the user approves. Cancelling the dialog writes nothing and
        // calls nothing on the view.
        ImageIO.write(view.generate(), "png", jf.getSelectedFile());
      } catch (IOException ex) {
        Logger.getLogger(WinSingleSplit.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }//GEN-LAST:event_btnSaveActionPerformed

  /**
   * The view swapped two frames of the shared list: the list shows the new order and keeps the
   * moved frame selected.
   */
  @Override
  public void moved(MoveEvent e) {
    // setListData drops the selection, so the selected Image is remembered first. Reselecting it
    // by value puts the selection on its new index and scrolls to it. That selection change also
    // fires lstFramesValueChanged, which re-enables or disables the move buttons for the new
    // position.
    Image sel = lstFrames.getSelectedValue();
    setListData(view.getFrames());
    lstFrames.setSelectedValue(sel, true);
  }

  private void setListData(List<Image> frames) {
    // toArray copies the list, so the JList shows a snapshot. Later changes to the list stay
    // invisible until this method runs again.
    lstFrames.setListData(frames.toArray(new Image[frames.size()]));
  }

  public void setFrames(List<Image> frames) {
    // The view gets the list itself, so the frames it reorders are the ones getFrames() later
    // returns. The JList gets only a copy of them.
    view.setFrames(frames);
    setListData(frames);
  }

  public void setColumns(int columns) {
    // Setting the spinner fires spnColumnsStateChanged only when the value actually changes. The
    // direct call below makes sure the view receives the count even when the spinner already shows
    // it.
    spnColumns.setValue(columns);
    view.setColumns(columns);
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btnMoveDown;
  private javax.swing.JButton btnMoveUp;
  private javax.swing.JButton btnSave;
  private javax.swing.JComboBox<FrameView.Snap> cmbSnap;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JToolBar.Separator jSeparator1;
  private javax.swing.JToolBar.Separator jSeparator2;
  private javax.swing.JSplitPane jSplitPane1;
  private javax.swing.JToolBar jToolBar1;
  private javax.swing.JList<Image> lstFrames;
  private javax.swing.JSpinner spnColumns;
  private pse.FrameView view;
  // End of variables declaration//GEN-END:variables
}
