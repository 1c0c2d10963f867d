/*
 * Main window of a sprite sheet editor. It loads an image into a JSheetView and keeps a JTree of
 * named groups whose leaf nodes hold the view's ResizableRectangle objects. It crops each group's
 * rectangles out of the sheet, either to pack them into a strip window or to write them as PNG
 * files. Listeners keep the tree and the view in step: the view's rectangle selection drives the
 * tree selection, and the tree selection enables or disables the toolbar buttons. Tree nodes are
 * located by their toString text through find, so a rectangle's text acts as its key in the tree.
 * Keyboard shortcuts come from an application-wide key dispatcher that calls the same handlers as
 * the buttons, and middle-button drags pan the scroll pane through the drag fields.
 */
package pse;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.imgscalr.Scalr;

/**
 * The frame's state lives in its Swing components and in the tree model. The only plain fields are
 * the drag flag and the pointer coordinates used for middle-button panning.
 */
public class WinMain extends javax.swing.JFrame {

  /**
   * initComponents must run first because it creates treGroups and view, which every later
   * statement here uses. After that the constructor sets the tree selection mode and registers the
   * view and keyboard listeners.
   */
  public WinMain() {
    initComponents();
    // Discontiguous selection lets setSelectionPaths select several rectangle nodes that sit under
    // different groups at once, matching a multi-rectangle selection in the view.
    treGroups.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    // After the view reports an end event, the whole tree is reloaded from the root so it shows
    // the current nodes and their text. The reload clears the selection, so it is put back.
    view.addEndListener(new EndListener() {
      @Override
      public void ended(EndEvent e, ResizableRectangle added) {
        DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // The saved paths hold node objects, and reload does not replace any node, so the same
        // paths still point into the tree afterwards.
        TreePath[] selected = treGroups.getSelectionPaths();
        model.reload(root);
        treGroups.setSelectionPaths(selected);
      }
    });

    // Mirrors the view's rectangle selection into the tree. A null list means nothing is selected,
    // and the three rectangle buttons are disabled. Otherwise each selected rectangle is looked up
    // by its text across the whole tree.
    view.addSelectedListener(new SelectedChangedListener() {
      @Override
      public void selected(SelectedChangedEvent e, List<ResizableRectangle> sel) {
        DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        if (sel == null) {
          btnRemoveRect.setEnabled(false);
          btnAddToGroup.setEnabled(false);
          btnRemoveFromGroup.setEnabled(false);
          return;
        } else {
          btnRemoveRect.setEnabled(true);
          btnAddToGroup.setEnabled(true);
          btnRemoveFromGroup.setEnabled(true);
        }

        // One path slot per selected rectangle. A rectangle that belongs to no group gets a null
        // entry, because find returns null when nothing matches.
        TreePath[] path = new TreePath[sel.size()];

        for (int i = 0; i < path.length; i++) {
          // find returns only the first match in its depth-first order. If rectangle R1 is in
          // groups "walk" and "run", in that order, only the node under "walk" is selected.
          path[i] = WinMain.this.find(root, sel.get(i).toString());
        }

        treGroups.setSelectionPaths(path);

        // Only the first found path is scrolled into view, so the tree shows at least one node of
        // a multi-selection.
        if (path.length >= 1) {
          treGroups.scrollPathToVisible(path[0]);
        }

      }

    });

    // The dispatcher sees every key press in the application before the focused component does.
    // That makes these shortcuts work whether the tree, the view or the toolbar has focus: Ctrl+G
    // groups, Ctrl+O opens, Delete removes and Tab toggles mapping mode.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
            new KeyEventDispatcher() {
              @Override
              public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                  if (e.isControlDown()) {
                    if (e.getKeyCode() == KeyEvent.VK_G) {
                      // The handlers are called with a null event. Neither of these two reads its
                      // event argument, and the group handler only forwards it to
                      // btnAddToGroupActionPerformed, which does not read it either.
                      mnuGroupSelectedActionPerformed(null);
                    } else if (e.getKeyCode() == KeyEvent.VK_O) {
                      btnOpenSSActionPerformed(null);
                    }
                  } else {
                    // Delete typed in a text field, such as a name prompt, only edits the text.
                    if (e.getKeyCode() == KeyEvent.VK_DELETE && !(e.getComponent() instanceof JTextComponent)) {
                      mnuDeleteSelectedActionPerformed(null);
                    } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                      // setSelected does not fire an action event, so the button state is flipped
                      // first and the handler is then called by hand to apply the new state to the
                      // view.
                      btnCropMode.setSelected(!btnCropMode.isSelected());
                      btnCropModeActionPerformed(null);
                    }
                  }
                }
                // Returning false lets normal dispatch carry on, so the focused component still
                // receives the same key press after the shortcut has run.
                return false;
              }
            }
    );

  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    // The popup menu and its two items are built here but shown only from viewMousePressed, on a
    // right-button press over the view.
    POPUP = new javax.swing.JPopupMenu();
    mnuGroupSelected = new javax.swing.JMenuItem();
    mnuDeleteSelected = new javax.swing.JMenuItem();
    jToolBar1 = new javax.swing.JToolBar();
    btnOpenSS = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JToolBar.Separator();
    btnMakeTransp = new javax.swing.JButton();
    jSeparator2 = new javax.swing.JToolBar.Separator();
    btnNewGroup = new javax.swing.JButton();
    btnRemoveGroup = new javax.swing.JButton();
    jSeparator6 = new javax.swing.JToolBar.Separator();
    btnCropMode = new javax.swing.JToggleButton();
    btnAutoSprite = new javax.swing.JButton();
    jSeparator7 = new javax.swing.JToolBar.Separator();
    btnRemoveRect = new javax.swing.JButton();
    btnAddToGroup = new javax.swing.JButton();
    btnRemoveFromGroup = new javax.swing.JButton();
    jSeparator5 = new javax.swing.JToolBar.Separator();
    btnPackSingle = new javax.swing.JButton();
    btnExportIndividual = new javax.swing.JButton();
    jSeparator4 = new javax.swing.JToolBar.Separator();
    btnHelp = new javax.swing.JButton();
    jSeparator3 = new javax.swing.JToolBar.Separator();
    jLabel1 = new javax.swing.JLabel();
    sldZoom = new javax.swing.JSlider();
    jSplitPane1 = new javax.swing.JSplitPane();
    workspace = new javax.swing.JScrollPane();
    pnl = new javax.swing.JPanel();
    view = new pse.JSheetView();
    jPanel2 = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    treGroups = new javax.swing.JTree();

    // Toolbar and menu icons are loaded as class-path resources under /pse, so these image files
    // must ship alongside the classes.
    mnuGroupSelected.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/kraftwerk.png"))); // NOI18N
    mnuGroupSelected.setText("Group Selected");
    mnuGroupSelected.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuGroupSelectedActionPerformed(evt);
      }
    });
    POPUP.add(mnuGroupSelected);

    mnuDeleteSelected.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/trash-full.png"))); // NOI18N
    mnuDeleteSelected.setText("Delete Selected");
    mnuDeleteSelected.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mnuDeleteSelectedActionPerformed(evt);
      }
    });
    POPUP.add(mnuDeleteSelected);

    // Closing this window ends the whole program, including any strip or help windows opened from
    // it.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    setTitle("Power Sprite Editor");
    // The name has no leading slash, so Class.getResource resolves icon.png relative to this
    // class's package, pse.
    setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("icon.png")));
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowOpened(java.awt.event.WindowEvent evt) {
        formWindowOpened(evt);
      }
    });

    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);

    btnOpenSS.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/folder-open.png"))); // NOI18N
    btnOpenSS.setToolTipText("Open Sprite Sheet");
    btnOpenSS.setFocusable(false);
    btnOpenSS.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnOpenSS.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnOpenSS.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnOpenSSActionPerformed(evt);
      }
    });
    jToolBar1.add(btnOpenSS);
    jToolBar1.add(jSeparator1);

    btnMakeTransp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/wizard.png"))); // NOI18N
    btnMakeTransp.setToolTipText("Make Transparent");
    // Most action buttons start disabled. Make Transparent is enabled after a sheet is opened, the
    // group buttons follow the tree selection in treGroupsValueChanged, and the rectangle buttons
    // follow the view selection listener.
    btnMakeTransp.setEnabled(false);
    btnMakeTransp.setFocusable(false);
    btnMakeTransp.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnMakeTransp.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnMakeTransp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnMakeTranspActionPerformed(evt);
      }
    });
    jToolBar1.add(btnMakeTransp);
    jToolBar1.add(jSeparator2);

    btnNewGroup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/add.png"))); // NOI18N
    btnNewGroup.setToolTipText("New Group");
    btnNewGroup.setFocusable(false);
    btnNewGroup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnNewGroup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnNewGroup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnNewGroupActionPerformed(evt);
      }
    });
    jToolBar1.add(btnNewGroup);

    btnRemoveGroup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/cancel.png"))); // NOI18N
    btnRemoveGroup.setToolTipText("Remove Selected Group");
    btnRemoveGroup.setEnabled(false);
    btnRemoveGroup.setFocusable(false);
    btnRemoveGroup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnRemoveGroup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnRemoveGroup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnRemoveGroupActionPerformed(evt);
      }
    });
    jToolBar1.add(btnRemoveGroup);
    jToolBar1.add(jSeparator6);

    // Like the other toolbar buttons it is not focusable, so clicking it leaves keyboard focus
    // where it was. Tab toggles it through the key dispatcher.
    btnCropMode.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/screenshot.png"))); // NOI18N
    btnCropMode.setToolTipText("Sprite Mapping Mode On/Off");
    btnCropMode.setFocusable(false);
    btnCropMode.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnCropMode.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnCropMode.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnCropModeActionPerformed(evt);
      }
    });
    jToolBar1.add(btnCropMode);

    // This button has no tool tip and is hidden in formWindowOpened once the window appears.
    btnAutoSprite.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/grid.png"))); // NOI18N
    btnAutoSprite.setFocusable(false);
    btnAutoSprite.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnAutoSprite.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnAutoSprite.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnAutoSpriteActionPerformed(evt);
      }
    });
    jToolBar1.add(btnAutoSprite);
    jToolBar1.add(jSeparator7);

    btnRemoveRect.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/cancel.png"))); // NOI18N
    btnRemoveRect.setToolTipText("Remove Selected Rectangles");
    btnRemoveRect.setEnabled(false);
    btnRemoveRect.setFocusable(false);
    btnRemoveRect.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnRemoveRect.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnRemoveRect.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnRemoveRectActionPerformed(evt);
      }
    });
    jToolBar1.add(btnRemoveRect);

    btnAddToGroup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/file-add.png"))); // NOI18N
    btnAddToGroup.setToolTipText("Add Selected Rectangles to Selected Group");
    btnAddToGroup.setEnabled(false);
    btnAddToGroup.setFocusable(false);
    btnAddToGroup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnAddToGroup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnAddToGroup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnAddToGroupActionPerformed(evt);
      }
    });
    jToolBar1.add(btnAddToGroup);

    btnRemoveFromGroup.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/file-remove.png"))); // NOI18N
    btnRemoveFromGroup.setToolTipText("Remove Selected From a Group");
    btnRemoveFromGroup.setEnabled(false);
    btnRemoveFromGroup.setFocusable(false);
    btnRemoveFromGroup.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnRemoveFromGroup.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnRemoveFromGroup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnRemoveFromGroupActionPerformed(evt);
      }
    });
    jToolBar1.add(btnRemoveFromGroup);
    jToolBar1.add(jSeparator5);

    btnPackSingle.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/box.png"))); // NOI18N
    btnPackSingle.setToolTipText("Pack Selected Group As a Single Sprite Strip");
    btnPackSingle.setEnabled(false);
    btnPackSingle.setFocusable(false);
    btnPackSingle.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnPackSingle.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnPackSingle.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnPackSingleActionPerformed(evt);
      }
    });
    jToolBar1.add(btnPackSingle);

    btnExportIndividual.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/export.png"))); // NOI18N
    btnExportIndividual.setToolTipText("Export Individual Frames from Selected Group");
    btnExportIndividual.setEnabled(false);
    btnExportIndividual.setFocusable(false);
    btnExportIndividual.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnExportIndividual.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnExportIndividual.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnExportIndividualActionPerformed(evt);
      }
    });
    jToolBar1.add(btnExportIndividual);
    jToolBar1.add(jSeparator4);

    btnHelp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/help.png"))); // NOI18N
    btnHelp.setToolTipText("Help");
    btnHelp.setFocusable(false);
    btnHelp.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    btnHelp.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    btnHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnHelpActionPerformed(evt);
      }
    });
    jToolBar1.add(btnHelp);
    jToolBar1.add(jSeparator3);

    jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pse/zoom.png"))); // NOI18N
    jLabel1.setText("Zoom");
    jLabel1.setAlignmentX(1.0F);
    jToolBar1.add(jLabel1);

    // The slider runs from 1 to 4 and snaps to whole steps. Its value is passed unchanged to
    // view.setZoom, so a value of 3 gives a zoom of 3. Major ticks fall every 2 steps from the
    // minimum, at 1 and 3.
    sldZoom.setMajorTickSpacing(2);
    sldZoom.setMaximum(4);
    sldZoom.setMinimum(1);
    sldZoom.setMinorTickSpacing(1);
    sldZoom.setPaintTicks(true);
    sldZoom.setSnapToTicks(true);
    sldZoom.setValue(1);
    sldZoom.setAlignmentX(1.0F);
    sldZoom.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    sldZoom.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        sldZoomStateChanged(evt);
      }
    });
    jToolBar1.add(sldZoom);

    workspace.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    workspace.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    workspace.setAutoscrolls(true);

    // With a null layout the view keeps the position and size given by setBounds. The panel's
    // preferred size is set by hand in viewComponentResized so the scroll pane knows how far it
    // can scroll.
    pnl.setLayout(null);

    view.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
      public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
        viewMouseWheelMoved(evt);
      }
    });
    view.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(java.awt.event.MouseEvent evt) {
        viewMousePressed(evt);
      }
      public void mouseReleased(java.awt.event.MouseEvent evt) {
        viewMouseReleased(evt);
      }
    });
    view.addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        viewComponentResized(evt);
      }
    });
    view.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
      public void mouseDragged(java.awt.event.MouseEvent evt) {
        viewMouseDragged(evt);
      }
    });
    pnl.add(view);
    // Initial view bounds, used until a sheet is loaded and the view sizes itself.
    view.setBounds(0, 0, 350, 320);

    workspace.setViewportView(pnl);

    jSplitPane1.setRightComponent(workspace);

    jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Groups", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 0, 12))); // NOI18N

    // The root node's text is "root". treGroupsValueChanged recognises the root by this text, so a
    // group that is also named "root" is treated the same way and disables the group buttons.
    javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
    treGroups.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
    // Tree selection changes drive the enabled state of the group and rectangle buttons.
    treGroups.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
      public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
        treGroupsValueChanged(evt);
      }
    });
    jScrollPane1.setViewportView(treGroups);

    javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
      jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 90, Short.MAX_VALUE)
      .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
    );
    jPanel2Layout.setVerticalGroup(
      jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 427, Short.MAX_VALUE)
      .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE))
    );

    jSplitPane1.setLeftComponent(jPanel2);

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 901, Short.MAX_VALUE)
      .addComponent(jSplitPane1)
    );
    // The toolbar is fixed at 39 pixels high, and the split pane with the group tree and the
    // workspace takes the rest of the window height.
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jSplitPane1))
    );

    // pack sizes the frame to the preferred sizes of its laid-out components.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Keeps the scrollable panel a little larger than the view. For example, a 640x480 view gives a
   * 665x505 preferred size, leaving a 25-pixel margin past the right and bottom edges.
   */
  private void viewComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_viewComponentResized
    pnl.setPreferredSize(new Dimension(view.getWidth() + 25, view.getHeight() + 25));
  }//GEN-LAST:event_viewComponentResized

  /**
   * The chooser's filter is built from every suffix ImageIO can read, and the preview panel
   * listens to the chooser's property changes to show the highlighted file. The chosen file's
   * absolute path is loaded into an ImageIcon and wrapped in a SafeIcon. The view's fixed size is
   * set from the icon's dimensions before the image is handed over. The group tree is left as it
   * is.
   */
  private void btnOpenSSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOpenSSActionPerformed
    JFileChooser fc = new JFileChooser();
    ImagePreviewPanel preview = new ImagePreviewPanel();
    fc.setAccessory(preview);
    fc.addPropertyChangeListener(preview);
    fc.setMultiSelectionEnabled(true);
    FileFilter imageFilter = new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes());
    fc.setFileFilter(imageFilter);

    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      SafeIcon img = new SafeIcon(new ImageIcon(fc.getSelectedFile().getAbsolutePath()));
      view.setFixedWidth(img.getIconWidth());
      view.setFixedHeight(img.getIconHeight());
      view.setImage(img);
      // Make Transparent works on the view's current image, so it becomes available only once a
      // sheet is loaded.
      btnMakeTransp.setEnabled(true);
    }
  }//GEN-LAST:event_btnOpenSSActionPerformed

  /**
   * The slider value is read directly, so the event argument is not used. formWindowOpened calls
   * this with null to push the initial value 1 into the view.
   */
  private void sldZoomStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_sldZoomStateChanged
    view.setZoom(sldZoom.getValue());
  }//GEN-LAST:event_sldZoomStateChanged

  /**
   * Cancelling the prompt returns null and adds nothing, and an empty name becomes "new_group".
   * Names are not checked for duplicates, so two groups may share a name, and find then reaches
   * the first one.
   */
  private void btnNewGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewGroupActionPerformed
    String gname = JOptionPane.showInputDialog(this, "Name", "New Group", JOptionPane.PLAIN_MESSAGE);

    if (gname == null) {
      return;
    }

    gname = gname.equals("") ? "new_group" : gname;

    DefaultMutableTreeNode grp = new DefaultMutableTreeNode(gname, true);
    DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
    // insertNodeInto notifies the tree itself, so the new group appears at the end of the root's
    // children without a full reload.
    model.insertNodeInto(grp, root, root.getChildCount());
  }//GEN-LAST:event_btnNewGroupActionPerformed

  /**
   * Button state follows only the last selected node. With nothing selected, or the root selected,
   * all five group and rectangle buttons are off. Any other node, whether a group or a rectangle
   * leaf, turns them all on. The view's selection listener also sets three of these buttons, so
   * whichever event fires last decides their state.
   */
  private void treGroupsValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_treGroupsValueChanged
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) treGroups.getLastSelectedPathComponent();

    if (node == null) {
      btnRemoveGroup.setEnabled(false);
      btnPackSingle.setEnabled(false);
      btnExportIndividual.setEnabled(false);
      btnAddToGroup.setEnabled(false);
      btnRemoveFromGroup.setEnabled(false);
    } else {
      if (node.toString().equals("root")) {
        btnRemoveGroup.setEnabled(false);
        btnPackSingle.setEnabled(false);
        btnExportIndividual.setEnabled(false);
        btnAddToGroup.setEnabled(false);
        btnRemoveFromGroup.setEnabled(false);
      } else {
        btnRemoveGroup.setEnabled(true);
        btnPackSingle.setEnabled(true);
        btnExportIndividual.setEnabled(true);
        btnAddToGroup.setEnabled(true);
        btnRemoveFromGroup.setEnabled(true);
      }
    }
  }//GEN-LAST:event_treGroupsValueChanged

  /**
   * After a Yes answer, the node at the end of the tree's first selected path is removed together
   * with its children. Only tree nodes are removed: the rectangles in the view are not touched.
   */
  private void btnRemoveGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveGroupActionPerformed
    int r = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this group and ALL its contents?", "Delete Group", JOptionPane.YES_NO_OPTION);

    if (r == JOptionPane.YES_OPTION) {
      DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
      model.removeNodeFromParent(((DefaultMutableTreeNode) treGroups.getSelectionPath().getLastPathComponent()));
    }
  }//GEN-LAST:event_btnRemoveGroupActionPerformed

  /**
   * Tree nodes are taken out first, from the rectangles the view still reports as selected, and
   * only then does the view delete them. find is asked again until it finds no node, so a
   * rectangle leaves every group that holds it.
   */
  private void btnRemoveRectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveRectActionPerformed
    List<ResizableRectangle> rr = view.getSelectedRectObj();
    DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

    // One slot per rectangle currently selected in the view. Each slot holds the first node found
    // for that rectangle's text, or null.
    TreePath[] path = new TreePath[rr.size()];

    for (int i = 0; i < path.length; i++) {
      path[i] = WinMain.this.find(root, rr.get(i).toString());
    }

    // The found nodes are selected before removal so the tree shows which entries are about to go.
    treGroups.setSelectionPaths(path);

    if (path.length > 0) {
      for (int i = 0; i < path.length; i++) {
        // Starting from the first node found, each pass removes one node and then searches the
        // whole tree again for the same text. The loop stops when find returns null. Example: R1
        // in "walk" and "run" takes two passes. Because find compares text ignoring case, any node
        // with matching text is removed the same way.
        for (TreePath p = path[i]; p != null; p = find(root, rr.get(i).toString())) {
          model.removeNodeFromParent(((DefaultMutableTreeNode) p.getLastPathComponent()));
        }
      }
    }

    view.deleteSelected();
  }//GEN-LAST:event_btnRemoveRectActionPerformed

  /**
   * Adds every rectangle selected in the view as a leaf under the node currently selected in the
   * tree. It does nothing if no rectangle is selected or no tree node is selected.
   */
  private void btnAddToGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddToGroupActionPerformed
    List<ResizableRectangle> rr = view.getSelectedRectObj();

    if (rr.size() <= 0) {
      return;
    }

    DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

    DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) treGroups.getLastSelectedPathComponent());

    if (parent == null) {
      return;
    }

    for (ResizableRectangle r : rr) {
      // The leaf wraps the rectangle object itself and is created with allowsChildren false, so
      // rectangles are always tree leaves.
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(r, false);

      // The duplicate check searches only the target node's subtree. The same rectangle is skipped
      // if it is already in this group, but it can still be added to other groups.
      if (find(parent, r.toString()) == null) {
        // parent.add changes the node directly without notifying the model, which is why the whole
        // tree is reloaded after the loop.
        parent.add(child);
      }
    }

    model.reload(root);
  }//GEN-LAST:event_btnAddToGroupActionPerformed

  /**
   * Searches the subtree under the given node for the first node whose text equals s, ignoring
   * case. depthFirstEnumeration visits nodes in postorder: children before their parent, and
   * earlier siblings first. Group and rectangle nodes are both compared. The search returns null
   * if nothing matches.
   */
  private TreePath find(DefaultMutableTreeNode root, String s) {
    @SuppressWarnings("unchecked")
    Enumeration<DefaultMutableTreeNode> e = (Enumeration<DefaultMutableTreeNode>) root.depthFirstEnumeration();

    while (e.hasMoreElements()) {
      DefaultMutableTreeNode node = e.nextElement();

      if (node.toString().equalsIgnoreCase(s)) {
        // getPath runs from the tree's real root, not from the start node, so the result can be
        // passed to the JTree even when the search started at a group.
        return new TreePath(node.getPath());
      }
    }

    return null;
  }

  /**
   * Acts only when the selected tree node is a rectangle leaf. That leaf is removed from its group
   * if its rectangle equals one of the rectangles selected in the view. When a group node is
   * selected, nothing changes.
   */
  private void btnRemoveFromGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveFromGroupActionPerformed
    List<ResizableRectangle> rr = view.getSelectedRectObj();

    if (rr.size() <= 0) {
      return;
    }

    DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

    DefaultMutableTreeNode parent = ((DefaultMutableTreeNode) treGroups.getLastSelectedPathComponent());

    if (parent == null) {
      return;
    }

    // A group's user object is its name string, so this test separates rectangle leaves from
    // groups.
    if (parent.getUserObject() instanceof ResizableRectangle) {
      for (ResizableRectangle r : rr) {
        if (((ResizableRectangle) parent.getUserObject()).equals(r)) {
          model.removeNodeFromParent(parent);
          model.reload(root);
        }
      }
    }
  }//GEN-LAST:event_btnRemoveFromGroupActionPerformed

  /**
   * Paints the icon onto a new ARGB image of the icon's size, with a throwaway JPanel as the
   * observer component. This gives a BufferedImage whose pixels can be read with getRGB.
   */
  private BufferedImage icon2image(SafeIcon icon) {
    BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    icon.paintIcon(new JPanel(), image.getGraphics(), 0, 0);
    return image;
  }

  private void btnMakeTranspActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMakeTranspActionPerformed
    if (view.getImage() == null) {
      return;
    }

    // The bottom-right pixel's colour is treated as the background colour
    ImageFilter filter = new RGBImageFilter() {
      // Both fields are set once, when the filter object is created. They read the image that is
      // current at that moment.
      BufferedImage img = icon2image(view.getImage());

      // ORing with 0xFF000000 sets all alpha bits, so the comparison looks only at red, green and
      // blue. Example: a corner pixel of 0x80FF00FF gives a key of 0xFFFF00FF.
      int transparentColor = this.img.getRGB(this.img.getWidth() - 1, this.img.getHeight() - 1) | 0xFF000000;

      public final int filterRGB(int x, int y, int rgb) {
        if ((rgb | 0xFF000000) == this.transparentColor) {
          // A matching pixel keeps its RGB but gets zero alpha. 0xFFFF00FF becomes 0x00FF00FF, and
          // every other pixel passes through unchanged.
          return 0x00FFFFFF & rgb;
        } else {
          return rgb;
        }
      }
    };

    // The cast relies on the SafeIcon wrapping an ImageIcon, which is how both this handler and
    // the open handler build it. Running the command again keys on the corner of the already
    // filtered image.
    ImageIcon ic = (ImageIcon) view.getImage().getWrappee();
    ImageProducer filteredImgProd = new FilteredImageSource(ic.getImage().getSource(), filter);
    // FilteredImageSource runs the filter over the source pixels as the toolkit produces the new
    // image.
    Image transparentImg = Toolkit.getDefaultToolkit().createImage(filteredImgProd);
    view.setImage(new SafeIcon(new ImageIcon(transparentImg)));
    view.refresh();
  }//GEN-LAST:event_btnMakeTranspActionPerformed

  /**
   * When the toggle is on, the view starts rectangle-adding mode. When it is off, adding is
   * switched off.
   */
  private void btnCropModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCropModeActionPerformed
    if (btnCropMode.isSelected()) {
      view.beginAddingRect();
    } else {
      view.setAddingRect(false);
    }
  }//GEN-LAST:event_btnCropModeActionPerformed

  /**
   * Pushes the slider's starting value into the view, because setting the value during
   * construction happens before the listener is registered.
   */
  private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    sldZoomStateChanged(null);
    btnAutoSprite.setVisible(false);
  }//GEN-LAST:event_formWindowOpened

  /**
   * Needs a selected group node. A selected rectangle leaf returns without doing anything.
   */
  private void btnPackSingleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPackSingleActionPerformed
    DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treGroups.getSelectionPath().getLastPathComponent();

    if (parent == null) {
      return;
    }

    if (parent.getUserObject() instanceof ResizableRectangle) {
      return;
    }

    List<Image> frames = new ArrayList<Image>();

    // Crops each child's bounds out of the view's BufferedImage, in tree order. Every child is
    // cast to ResizableRectangle, which holds because groups receive only rectangle leaves from
    // btnAddToGroupActionPerformed.
    for (int i = 0; i < model.getChildCount(parent); i++) {
      DefaultMutableTreeNode cc = (DefaultMutableTreeNode) model.getChild(parent, i);
      Rectangle b = ((ResizableRectangle) cc.getUserObject()).getBounds();
      frames.add(Scalr.crop(view.getBImage(), b.x, b.y, b.width, b.height));
    }

    WinSingleSplit fw = new WinSingleSplit();
    fw.setFrames(frames);
    // The column count equals the frame count, so the strip is laid out as one row. Three frames
    // give 3 columns.
    fw.setColumns(frames.size());
    fw.setVisible(true);
  }//GEN-LAST:event_btnPackSingleActionPerformed

  /**
   * The directory is chosen first, the selected group's frames are cropped next, and the file name
   * format is asked for last. Cancelling either dialog writes nothing.
   */
  private void btnExportIndividualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExportIndividualActionPerformed
    JFileChooser jf = new JFileChooser();
    jf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    if (jf.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treGroups.getSelectionPath().getLastPathComponent();

      if (parent == null) {
        return;
      }

      if (parent.getUserObject() instanceof ResizableRectangle) {
        return;
      }

      List<BufferedImage> frames = new ArrayList<BufferedImage>();

      for (int i = 0; i < model.getChildCount(parent); i++) {
        DefaultMutableTreeNode cc = (DefaultMutableTreeNode) model.getChild(parent, i);
        Rectangle b = ((ResizableRectangle) cc.getUserObject()).getBounds();
        frames.add(Scalr.crop(view.getBImage(), b.x, b.y, b.width, b.height));
      }

      String fmt = JOptionPane.showInputDialog(this, "File name Format\n(%i% = Frame index, %dd% = Day, %mm% = Month, %yyyy% = Year,\n%h% = Hour, %m% = Minute, %s% = Second)", "Export Frames", JOptionPane.PLAIN_MESSAGE);

      if (fmt == null) {
        return;
      }

      // An empty format becomes "%i%". Slashes become underscores so the name cannot add
      // subfolders under the chosen directory, and ".png" is always appended.
      fmt = fmt.equals("") ? "%i%" : fmt;
      fmt = fmt.replaceAll("/", "_");
      fmt = fmt + ".png";

      // The calendar is read once, so every file in one export shares the same timestamp.
      Calendar c = Calendar.getInstance();

      int i = 0;

      for (BufferedImage m : frames) {
        String tmpfmt = fmt;

        // Numbers are not zero-padded. At 14:05 on 3 March, "walk_%i%_%dd%-%mm%" gives
        // walk_0_3-3.png, walk_1_3-3.png and so on. MONTH is zero-based, hence the +1. None of the
        // placeholders contains a regex metacharacter, so replaceAll works as plain text
        // replacement.
        tmpfmt = tmpfmt.replaceAll("%i%", String.format("%d", i));
        tmpfmt = tmpfmt.replaceAll("%dd%", String.format("%d", c.get(Calendar.DATE)));
        tmpfmt = tmpfmt.replaceAll("%mm%", String.format("%d", c.get(Calendar.MONTH) + 1));
        tmpfmt = tmpfmt.replaceAll("%yyyy%", String.format("%d", c.get(Calendar.YEAR)));
        tmpfmt = tmpfmt.replaceAll("%h%", String.format("%d", c.get(Calendar.HOUR_OF_DAY)));
        tmpfmt = tmpfmt.replaceAll("%m%", String.format("%d", c.get(Calendar.MINUTE)));
        tmpfmt = tmpfmt.replaceAll("%s%", String.format("%d", c.get(Calendar.SECOND)));

        // The file path is the chosen directory joined to the formatted name with a forward slash.
        File tmpf = new File(jf.getSelectedFile().getAbsolutePath() + "/" + tmpfmt);

        try {
          // A failed write is logged and the loop moves on. The index still advances, and the
          // completion message is shown either way.
          ImageIO.write(m, "png", tmpf);
        } catch (IOException ex) {
          Logger.getLogger(WinMain.class.getName()).log(Level.SEVERE, null, ex);
        }

        i++;
      }


      JOptionPane.showMessageDialog(this, "Done exporting!", "Information", JOptionPane.INFORMATION_MESSAGE);
    }

  }//GEN-LAST:event_btnExportIndividualActionPerformed

  /**
   * Pans while the middle button is held. x1 and y1 are the pointer's position minus the scroll
   * offsets, which keeps them fixed to the viewport as the view scrolls. The step is the previous
   * position minus the current one. Example: x2 = 100 and x1 = 110 gives dx = -10, so the
   * horizontal scroll value drops by 10. Storing the current position as the previous one makes
   * each event apply only its own movement.
   */
  private void viewMouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_viewMouseDragged
    if (drag) {
      JScrollBar horizontal = workspace.getHorizontalScrollBar();
      JScrollBar vertical = workspace.getVerticalScrollBar();

      x1 = evt.getX() - horizontal.getValue();
      y1 = evt.getY() - vertical.getValue();

      dx = x2 - x1;
      dy = y2 - y1;

      horizontal.setValue(horizontal.getValue() + dx);
      vertical.setValue(vertical.getValue() + dy);

      x2 = x1;
      y2 = y1;
    }
  }//GEN-LAST:event_viewMouseDragged

  // Variables declaration - do not modify//GEN-BEGIN:variables
  boolean drag = false;
  private javax.swing.JPopupMenu POPUP;
  private javax.swing.JButton btnAddToGroup;
  private javax.swing.JButton btnAutoSprite;
  private javax.swing.JToggleButton btnCropMode;
  private javax.swing.JButton btnExportIndividual;
  private javax.swing.JButton btnHelp;
  private javax.swing.JButton btnMakeTransp;
  private javax.swing.JButton btnNewGroup;
  private javax.swing.JButton btnOpenSS;
  private javax.swing.JButton btnPackSingle;
  private javax.swing.JButton btnRemoveFromGroup;
  private javax.swing.JButton btnRemoveGroup;
  private javax.swing.JButton btnRemoveRect;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JToolBar.Separator jSeparator1;
  private javax.swing.JToolBar.Separator jSeparator2;
  private javax.swing.JToolBar.Separator jSeparator3;
  private javax.swing.JToolBar.Separator jSeparator4;
  private javax.swing.JToolBar.Separator jSeparator5;
  private javax.swing.JToolBar.Separator jSeparator6;
  private javax.swing.JToolBar.Separator jSeparator7;
  private javax.swing.JSplitPane jSplitPane1;
  private javax.swing.JToolBar jToolBar1;
  private javax.swing.JMenuItem mnuDeleteSelected;
  private javax.swing.JMenuItem mnuGroupSelected;
  private javax.swing.JPanel pnl;
  private javax.swing.JSlider sldZoom;
  private javax.swing.JTree treGroups;
  private pse.JSheetView view;
  private javax.swing.JScrollPane workspace;
  // End of variables declaration//GEN-END:variables

  int x1, x2, dx;
  int y1, y2, dy;

  /**
   * A middle press starts panning, with the previous position set equal to the current one so the
   * first drag moves from this point. A right press shows the popup at the click point in view
   * coordinates. Its two items are enabled only while at least one rectangle is selected.
   */
  private void viewMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_viewMousePressed
    if (evt.getButton() == MouseEvent.BUTTON2) {
      drag = true;
      JScrollBar horizontal = workspace.getHorizontalScrollBar();
      JScrollBar vertical = workspace.getVerticalScrollBar();

      x1 = evt.getX() - horizontal.getValue();
      y1 = evt.getY() - vertical.getValue();

      x2 = x1;
      y2 = y1;
    } else if (evt.getButton() == MouseEvent.BUTTON3) {
      if (view.getSelectedRect().size() <= 0) {
        mnuGroupSelected.setEnabled(false);
        mnuDeleteSelected.setEnabled(false);
      } else {
        mnuGroupSelected.setEnabled(true);
        mnuDeleteSelected.setEnabled(true);
      }

      POPUP.show(view, evt.getX(), evt.getY());
    }
  }//GEN-LAST:event_viewMousePressed

  /**
   * Releasing any button ends panning.
   */
  private void viewMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_viewMouseReleased
    drag = false;
  }//GEN-LAST:event_viewMouseReleased

  /**
   * Creates a new group from the current rectangle selection in one step. It returns early when
   * nothing is selected or the prompt is cancelled, and an empty name becomes "new_group".
   */
  private void mnuGroupSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuGroupSelectedActionPerformed
    if (view.getSelectedRect().size() <= 0) {
      return;
    }

    String gname = JOptionPane.showInputDialog(this, "Group Name", "Group Selected", JOptionPane.PLAIN_MESSAGE);

    if (gname == null) {
      return;
    }

    gname = gname.equals("") ? "new_group" : gname;

    DefaultMutableTreeNode grp = new DefaultMutableTreeNode(gname, true);
    DefaultTreeModel model = (DefaultTreeModel) treGroups.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
    model.insertNodeInto(grp, root, root.getChildCount());

    // The group is found again by name through find and selected, so that
    // btnAddToGroupActionPerformed adds the rectangles under the selected node. The first node
    // whose text matches, ignoring case, becomes the target.
    TreePath path = find(root, gname);
    treGroups.setSelectionPath(path);
    btnAddToGroupActionPerformed(evt);
  }//GEN-LAST:event_mnuGroupSelectedActionPerformed

  /**
   * The popup item and the Delete key share the rectangle removal path, including cleaning the
   * tree.
   */
  private void mnuDeleteSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuDeleteSelectedActionPerformed
    btnRemoveRectActionPerformed(evt);
  }//GEN-LAST:event_mnuDeleteSelectedActionPerformed

  /**
   * Rolling the wheel away from the user gives a negative rotation, which raises the zoom. The
   * slider keeps its value between 1 and 4, so rolling past either end has no effect: at zoom 4,
   * one step up asks for 5 and stays at 4.
   */
  private void viewMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {//GEN-FIRST:event_viewMouseWheelMoved
    int delta = evt.getWheelRotation();
    sldZoom.setValue(sldZoom.getValue() - delta);
  }//GEN-LAST:event_viewMouseWheelMoved

  private void btnAutoSpriteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAutoSpriteActionPerformed
  }//GEN-LAST:event_btnAutoSpriteActionPerformed

  /**
   * Each click opens a new help window.
   */
  private void btnHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnHelpActionPerformed
    WinHelp help = new WinHelp();
    help.setVisible(true);
  }//GEN-LAST:event_btnHelpActionPerformed

  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    // Switches to Nimbus if it is installed. If it is missing, the default look and feel stays. A
    // failure to set it is logged and startup continues.
    try {
      for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
        if ("Nimbus".equals(info.getName())) {
          javax.swing.UIManager.setLookAndFeel(info.getClassName());
          break;
        }
      }
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
      Logger.getLogger(WinMain.class.getName()).log(Level.SEVERE, null, ex);
    }

    /* Create and display the form */
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new WinMain().setVisible(true);
      }
    });
  }
}
