package sybase.isql.tabbar;

import com.sybase.asa.common.ASAComponentsImageLoader;
import com.sybase.util.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TabBar extends JLayeredPane implements ActionListener, DragGestureListener,
    DragSourceListener, DropTargetListener, MouseListener {
  
  // The speed of the tab move animation.
  private static final float MOVE_TAB_ANIMATION_SPEED = 0.05f;
  
  // Maximum tab width, in pixels.
  private final int _maxTabWidth = 250;
  
  // The minimum tab width, in pixels, measured from a tab showing an icon and a title without
  // its close button.
  private int _measuredMinTabWidth;
  
  // The height of a tab, in pixels, measured from the same tab.
  private int _measuredTabHeight;
  
  // The button at the end of the tab list that is clicked to add a new tab.
  private NewTabButton _newTabButton;
  
  private boolean _enablePinning;
  
  // Timer used to animate tabs that need attention.
  private Timer _needsAttentionTimer;

  // Enumeration used to track the stage of the need attention animation.
  private enum NeedsAttentionAnimationStage {SATURATING, DESATURATING}

  // The current stage of the need attention animation.
  private NeedsAttentionAnimationStage _needsAttentionAnimationStage =
      NeedsAttentionAnimationStage.SATURATING;

  // The speed of the tab attention animation.
  private static final float TAB_NEEDS_ATTENTION_ANIMATION_SPEED = 0.01f;
  
  // The list of tabs, in the order in which they are displayed.
  private ArrayList<Tab> _tabs;
  
  // The selected tab, or null if there is none.
  private Tab _selectedTab = null;
  
  // The list of listeners.
  private ArrayList<TabBarListener> _listeners;
  
  public TabBar(boolean enablePinning) {
    _enablePinning = enablePinning;

    _tabs = new ArrayList<Tab>();
    _listeners = new ArrayList<TabBarListener>();
    
    /*
     * Add the first tab and measure its minimum size with the close button hidden; the tab
     * stays in the tab bar afterwards.
     */
    Tab measureTab = addTab("MMMMMMMM", ASAComponentsImageLoader.getImageIcon("asa", 1001));
    // The measurement is taken with the close button hidden so that the minimum width excludes it.
    // The policy is restored afterwards because this tab stays in the bar.
    measureTab.setCloseButtonPolicy(Tab.CloseButtonPolicy.HIDE);
    Dimension d = measureTab.getMinimumSize();
    _measuredMinTabWidth = d.width;
    _measuredTabHeight = d.height;

    measureTab.setCloseButtonPolicy(Tab.CloseButtonPolicy.AUTOMATIC);
    
    _newTabButton = new NewTabButton();
    add(_newTabButton);
    _newTabButton.addActionListener(this);
    
    setLayout(new TabBarLayoutManager());
    setBorder(new TabBarBorder());
        
    setBackground(new Color(96, 96, 96));
    
    _dragSource = DragSource.getDefaultDragSource();
    // Drags starting on the bar's background are ignored by dragGestureRecognized, because the
    // component there is not a Tab.
    _dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    _dropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE, this, true);
  }

  boolean isPinningEnabled() {
    return _enablePinning;
  }

  public void destroy() {
    if (_needsAttentionTimer != null) {
      _needsAttentionTimer.stop();
    }
    
    // Removes in reverse so that the indices still to be visited stay valid. Each removal notifies
    // listeners, so this happens before the listeners are cleared.
    for (int i = _tabs.size() - 1; i >= 0; i--) {
      internalRemoveTab(_tabs.get(i));
    }
    
    Animator.getAnimator().cancelAnimations(_newTabButton, null);
    remove(_newTabButton);
    _newTabButton.removeActionListener(this);
    _newTabButton = null;
    
    _listeners.clear();
    _listeners = null;
    
    _tabs = null;
    _selectedTab = null;
  }
  
  public void addTabBarListener(TabBarListener l) {
    // Remove all instances of the listener, then re-add it.  This guarantees that there will
    // be only one instance of the listener, and it will be the last one in the list.
    while (_listeners.contains(l)) {
      _listeners.remove(l);
    }
    _listeners.add(l);
  }
  
  public void removeTabBarListener(TabBarListener l) {
    while (_listeners.contains(l)) {
      _listeners.remove(l);
    }
  }
  
  /*******************************************************************************
   * Working with tabs methods
   *******************************************************************************/
  
  public Tab addTab(String title, Icon icon) {
    Tab t = new Tab(icon, title);
    t.addMouseListener(this);
    add(t);
    _tabs.add(t);
        
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
        t, DnDConstants.ACTION_MOVE, this);

    // The first tab added is selected automatically. The constructor's measuring tab is therefore
    // selected from the start.
    if (_tabs.size() == 1) {
      setSelectedTab(t);
    }
    
    invalidate();
    validate();
    return t;
  }
  
  public void setTabNeedsAttention(Tab t, boolean needsAttention) {
    t.setNeedsAttention(needsAttention);
    
    if (needsAttention) {
      if (_needsAttentionTimer == null) {
        _needsAttentionTimer = new Timer(1500, this);
        _needsAttentionTimer.setRepeats(true);
      }
      if (!_needsAttentionTimer.isRunning()) {
        _needsAttentionTimer.start();
      }
    }
    else {
      // Check if this timer should continue running.
      for (Tab tab : _tabs) {
        if (tab.getNeedsAttention()) {
          return;
        }
      }
      
      if (_needsAttentionTimer != null) {
        _needsAttentionTimer.stop();
      }
    }
  }

  public void removeTab(Tab t) {
    // The last remaining tab is never removed here, so the bar always keeps at least one tab after
    // construction. Only destroy removes every tab.
    if (_tabs.size() == 1) return;
    
    boolean wasSelected = t == _selectedTab;
    int index = internalRemoveTab(t);
    
    // Closing an unselected tab leaves the selection alone.
    if (_tabs.size() != 0 && wasSelected) {
      // If the removed tab was located last, then the new selected tab is the last tab.
      if (index == _tabs.size()) {
        index = _tabs.size() - 1;
      }
      
      setSelectedTab(_tabs.get(index));
    }
    invalidate();
    validate();
  }
  
  /**
   * Returns the former index of t, or -1 when t is not in the list. In that case no listener hears
   * of a close, but the mouse listener and animations are still dropped.
   */
  private int internalRemoveTab(Tab t) {
    Animator.getAnimator().cancelAnimations(t, null);
    
    t.removeMouseListener(this);
    int index = _tabs.indexOf(t);
    if (index != -1) {
      remove(t);
      _tabs.remove(t);
      fireTabClosed(t);
    }
    return index;
  }
  
  /**
   * Pins the tab by moving it into the group of pinned tabs.  If the tab is already pinned, or if
   * the tab is not in the tab bar, this method has no effect.
   */
  public void pinTab(Tab t) {
    // Remove the tab from the tab list and re-add it at the appropriate position.
    int index = _tabs.indexOf(t);
    if (index == -1) return;
    if (t.isPinned()) return;
    
    t.setPinned(true);
    
    // Scans only the tabs before t. If all of them are pinned, t already sits at the end of the
    // pinned group and stays where it is.
    for (int i = 0; i < index; i++) {
      if (!_tabs.get(i).isPinned()) {
        // This tab is the first unpinned tab in the list.  Move this tab to this index.
        _tabs.remove(index);
        _tabs.add(i, t);
        break;
      }
    }

    invalidate();
    validate();
    fireTabPinned(t);
  }
  
  /**
   * Unpins the tab by moving it into the group of unpinned tabs.  If the tab is already unpinned,
   * or if the tab is not in the tab bar, this method has no effect.
   */
  public void unpinTab(Tab t) {
    // Remove the tab from the tab list and re-add it at the appropriate position.
    int index = _tabs.indexOf(t);
    if (index == -1) return;
    if (!t.isPinned()) return;
    
    t.setPinned(false);
    
    // Move the tab to just after the remaining pinned tabs.
    _tabs.remove(index);
    int i = 0;
    while (i < _tabs.size() && _tabs.get(i).isPinned()) i++;
    _tabs.add(i, t);
    
    invalidate();
    validate();
    fireTabUnpinned(t);
  }
  
  public void setSelectedTab(Tab t) {
    // Returning early here means listeners never see a selection of the tab that is already
    // selected.
    if (t == _selectedTab) return;
    // A listener returning false vetoes the change, before any tab has been deselected.
    if (_tabs.contains(t) && !fireTabSelected(_selectedTab, t)) return;
    for (Tab tab : _tabs) {
      if (tab == t) {
        tab.setSelected(true);
        _selectedTab = t;
      }
      else {
        tab.setSelected(false);
      }
    }
    repaintBottomBorder();
  }
  
  private void repaintBottomBorder() {
    // Repaint only the bottom line of the tab bar.
    Rectangle bounds = getBounds();
    // A change of selection affects only the bottom edge, so only a 1-pixel strip is repainted.
    repaint(0, bounds.height - 1, bounds.width, 1);
  }
  
  public Tab getSelectedTab() {
    return _selectedTab;
  }
  
  public Tab getTabByUserData(Object userData) {
    for (Tab tab : _tabs) {
      // A null userData matches the first tab whose own user data is null. Otherwise equals is
      // used.
      if (userData == null && tab.getUserData() == null) return tab;
      if (userData != null && tab.getUserData() != null && userData.equals(tab.getUserData())) {
        return tab;
      }
    }
    return null;
  }
    
  public int getTabCount() {
    return _tabs.size();
  }
  
  public Tab[] getTabs() {
    Tab[] tabs = new Tab[_tabs.size()];
    _tabs.toArray(tabs);
    return tabs;
  }

  /**
   * Wraps to the first tab after the last, e.g. 3 tabs with t at index 2 gives (2 + 1) % 3 = 0. If
   * t is not in the list, indexOf gives -1 and this selects index 0.
   */
  public void keySelectNextTab(Tab t) {
    int index = (_tabs.indexOf(t) + 1) % _tabs.size();
    keySetSelectedTab(_tabs.get(index));
  }
  
  /**
   * Wrap-around example: 3 tabs with t at index 0 gives (0 - 1 + 3) % 3 = 2, the last tab. Adding
   * the size before the modulo keeps the left operand non-negative.
   */
  public void keySelectPreviousTab(Tab t) {
    int index = (_tabs.indexOf(t) - 1 + _tabs.size()) % _tabs.size();
    keySetSelectedTab(_tabs.get(index));
  }
  
  private void keySetSelectedTab(Tab t) {
    setSelectedTab(t);
    t.requestFocusInWindow();
  }
  
  /*******************************************************************************
   * Firing events methods
   *******************************************************************************/
  
  void fireNewTabButtonClick(int modifiers) {
    for (TabBarListener l : _listeners) {
      // The first listener to return true consumes the click, so listeners added later are never
      // asked.
      if (l.tabAddButtonClicked(this, modifiers)) {
        return;
      }
    }
  }
  
  private boolean fireTabSelected(Tab oldTab, Tab newTab) {
    boolean r = true;
    for (TabBarListener l : _listeners) {
      // Stops at the first veto. With no listeners the result is true, so the selection is
      // allowed.
      r = l.tabSelected(this, oldTab, newTab);
      if (!r) {
        break;
      }
    }
    return r;
  }
  
  /**
   * Iterates through all tabs, in reverse order (for closing), and calls
   * notifyTabCloseButtonClicked for all except the tab specified.
   */
  void notifyCloseOtherTabsMenuClicked(Tab t) {
    // Walks backwards so that removing tabs does not shift the indices still to be visited. A veto
    // from any listener keeps only that tab.
    for (int i = _tabs.size() - 1; i >= 0; i--) {
      Tab tmpTab = _tabs.get(i);
      if (tmpTab != t) {
        notifyTabCloseButtonClicked(tmpTab);
      }
    }
  }
  
  void notifyTabCloseButtonClicked(Tab t) {
    if (fireTabClosing(t)) {
      removeTab(t);
    }
  }
  
  private boolean fireTabClosing(Tab t) {
    for (TabBarListener l : _listeners) {
      if (!l.tabClosing(this, t)) {
        return false;
      }
    }
    return true;
  }
  
  private void fireTabClosed(Tab t) {
    for (TabBarListener l : _listeners) {
      l.tabClosed(this, t);
    }
  }
  
  private void fireTabPinned(Tab t) {
    for (TabBarListener l : _listeners) {
      l.tabPinned(this, t);
    }
  }
  
  private void fireTabUnpinned(Tab t) {
    for (TabBarListener l : _listeners) {
      l.tabUnpinned(this, t);
    }
  }
  
  /*******************************************************************************
   * ActionListener interface methods
   *******************************************************************************/
  
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == _newTabButton) {
      fireNewTabButtonClick(e.getModifiers());
    }
    else if (source == _needsAttentionTimer) {
      animateTabsThatNeedAttention();
    }
  }
  
  private Color _selectedColor = SystemColor.control;
  private Color _unselectedTabColor = UIUtils.tint(_selectedColor, SystemColor.controlDkShadow,
      0.4f);
  private Color _attentionColor = UIUtils.tint(_unselectedTabColor, SystemColor.textHighlight,
      0.25f);
  
  private void animateTabsThatNeedAttention() {
    // Animate the tabs.
    Color toColor;
    // The stage names the next step. Each timer tick (1500 ms) flips it, so attention tabs pulse
    // between the attention colour and the unselected colour.
    if (_needsAttentionAnimationStage == NeedsAttentionAnimationStage.SATURATING) {
      _needsAttentionAnimationStage = NeedsAttentionAnimationStage.DESATURATING;
      toColor = _attentionColor;
    }
    else {
      _needsAttentionAnimationStage = NeedsAttentionAnimationStage.SATURATING;
      toColor = _unselectedTabColor;
    }
    
    for (Tab tab : _tabs) {
      if (tab.getNeedsAttention()) {
        Animator.getAnimator().animate(tab, Animator.Type.BACKGROUND_COLOR,
            TAB_NEEDS_ATTENTION_ANIMATION_SPEED, toColor);
      }
    }
  }

  private Tab _dragTab = null;
  private Rectangle _dragTabInitialRect;
  private Point _dragOrigin;
  private Point _dragPoint;
  private DragSource _dragSource;
  private DropTarget _dropTarget;
  
  /*******************************************************************************
   * DragGestureListener interface methods
   *******************************************************************************/
  
  /**
   * A drag gesture has occurred, so we need to create a Transferable object encapsulating the
   * tab being dragged and initiate a drag operation.
   */
  public void dragGestureRecognized(DragGestureEvent dge) {
    Component c = dge.getComponent();
    if (!(c instanceof Tab)) return;
    Tab t = (Tab)c;
    
    TabTransferable tx = new TabTransferable(t);

    _dragTab = t;
    // Stored in bar coordinates, so it can be compared with the DropTarget locations in dragOver.
    _dragOrigin = SwingUtilities.convertPoint(t, dge.getDragOrigin(), this);
    _dragPoint = _dragOrigin;
    _dragTabInitialRect = t.getBounds();
    if (!t.isSelected()) {
      setSelectedTab(t);
    }
    // Raised to the drag layer so the dragged tab paints over its neighbours while it moves.
    setLayer(t, DRAG_LAYER.intValue());
    dge.getDragSource().startDrag(dge, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR), tx,
        this);
  }

  /*******************************************************************************
   * DragSourceListener implementation methods
   *******************************************************************************/
  
  public void dragEnter(DragSourceDragEvent dsde) {
  }

  public void dragExit(DragSourceEvent dse) {
  }
  
  public void dragOver(DragSourceDragEvent dsde) {
  }
  
  public void dropActionChanged(DragSourceDragEvent dsde) {
  }

  public void dragDropEnd(DragSourceDropEvent dsde) {
    // Reset the z-order position of the tab.
    setLayer(_dragTab, DEFAULT_LAYER.intValue());
    _dragTab = null;
    _dragTabInitialRect = null;
    _dragPoint = null;
    _dragOrigin = null;
    
    invalidate();
    validate();
  }
  
  static class TabTransferable implements Transferable {
    private Tab _tab;
    TabTransferable(Tab tab) {
      _tab = tab;
    }
    Tab getTab() {
      return _tab;
    }
    public Object getTransferData(DataFlavor dataFlavor) {
      return null;
    }
    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[0];
    }
    public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
      return false;
    }
  }

  /*******************************************************************************
   * DropTargetListener implementation methods
   *******************************************************************************/
  
  public void dragOver(DropTargetDragEvent dtde) {
    // Only a tab dragged from this bar is moved.
    if (_dragTab == null) return;
    boolean changed = false;
    Point pt = dtde.getLocation();
    _dragPoint = pt;
    Tab t = getTabUnderPoint(pt);
    if (t != null) {
      Rectangle rect = t.getBounds();
      int mx = rect.x + rect.width / 2;
      Rectangle dragTabRect = _dragTab.getBounds();
      // Direction is judged from the drag origin rather than the last point. The tab moves past a
      // neighbour once its edge crosses that neighbour's midpoint.
      if (pt.x < _dragOrigin.x) {
        // Dragging left.
        if (dragTabRect.x < mx) {
          int toIndex = _tabs.indexOf(t);
          if (toIndex < _tabs.indexOf(_dragTab)) {
            _tabs.remove(_dragTab);
            // Clamps the target so a pinned tab stays within the pinned group and an unpinned one
            // stays after it.
            toIndex = getSortedInsertionIndex(_dragTab, toIndex);
            _tabs.add(toIndex, _dragTab);
            changed = true;
          }
        }
      }
      else {
        // Dragging right.
        if (dragTabRect.x + dragTabRect.width > mx) {
          int toIndex = _tabs.indexOf(t);
          if (_tabs.indexOf(_dragTab) < toIndex) {
            _tabs.remove(_dragTab);
            toIndex = getSortedInsertionIndex(_dragTab, toIndex);
            _tabs.add(toIndex, _dragTab);
            changed = true;
          }
        }
      }
    }
    if (changed) {
      invalidate();
      validate();
    }
    else {
      Rectangle rect = _dragTab.getBounds();
      // With no reorder, the tab simply follows the pointer horizontally from where it started.
      rect.x = _dragTabInitialRect.x + (_dragPoint.x - _dragOrigin.x);
      _dragTab.setBounds(rect);
    }
    
    repaintBottomBorder();
  }
  
  public void dragEnter(DropTargetDragEvent dtde) {
  }
  
  public void dragExit(DropTargetEvent dte) {
  }
  
  public void drop(DropTargetDropEvent dtde) {
  }

  public void dropActionChanged(DropTargetDragEvent arg0) {
  }

  /**
   * lastPinnedIndex is -1 when nothing is pinned. The scan stops at the first unpinned tab,
   * because pinned tabs always come first.
   */
  private int getSortedInsertionIndex(Tab tab, int toIndex) {
    // Find the last pinned tab.
    int lastPinnedIndex = -1;
    for (int i = 0; i < _tabs.size(); i++) {
      if (_tabs.get(i).isPinned()) {
        lastPinnedIndex = i;
      }
      else {
        break;
      }
    }
    if (tab.isPinned()) {
      if (toIndex <= lastPinnedIndex) {
        return toIndex;
      }
      else {
        return lastPinnedIndex + 1;
      }
    }
    else {
      if (toIndex > lastPinnedIndex) {
        return toIndex;
      }
      else {
        return lastPinnedIndex + 1;
      }
    }
  }
  
  private void printTabList() {
  }
  
  private boolean dbgEnabled() {
    return false;
  }
  
  private Tab getTabUnderPoint(Point pt) {
    for (Tab t : _tabs) {
      Rectangle r = t.getBounds();
      if (t != _dragTab && r.contains(pt)) {
        return t;
      }
    }
    return null;
  }
  
  /*******************************************************************************
   * MouseListener interface methods
   *******************************************************************************/
  
  public void mouseClicked(MouseEvent e) {
    Object source = e.getSource();
    if (source instanceof Tab) {
      setSelectedTab((Tab)source);
    }
  }
  
  public void mousePressed(MouseEvent e) {
  }
  
  public void mouseReleased(MouseEvent e) {
  }
  
  public void mouseEntered(MouseEvent e) {
    Component c = (Component)e.getSource();
    if (c instanceof Tab) {
      ((Tab)c).setRollover(true);
    }
    else if (c.getParent() instanceof Tab) {
      ((Tab)c.getParent()).setRollover(true);
    }
  }
  
  public void mouseExited(MouseEvent e) {
    Component c = (Component)e.getSource();
    if (c instanceof Tab) {
      ((Tab)c).setRollover(false);
    }
    else if (c.getParent() instanceof Tab) {
      ((Tab)c.getParent()).setRollover(false);
    }
  }
  
  int getMinTabWidth() {
    return _measuredMinTabWidth;
  }
  
  /*******************************************************************************
   * Layout methods
   *******************************************************************************/
  
  /**
   * Lays out the pinned tabs at their own width, then divides the remaining space among the
   * unpinned tabs, each between MINIMUM_TAB_WIDTH and STANDARD_TAB_WIDTH wide, followed by the
   * new tab button.
   */
  private class TabBarLayoutManager implements LayoutManager {

    private static final int STANDARD_TAB_WIDTH = 200;
    private static final int MINIMUM_TAB_WIDTH = 20;
    private static final int SPACE_BETWEEN_TABS = 3;
    
    public void layoutContainer(Container c) {
      // First compute the width of all pinned tabs.
      int pinnedWidth = 0;
      int pinnedCount = 0;
      
      // Compute the number of unpinned tabs.
      int unpinnedCount = 0;
      
      for (Tab tab : _tabs) {
        if (tab.isPinned()) {
          pinnedCount++;
          // Keeps the width of the last pinned tab only, so all pinned tabs are taken to share one
          // width.
          pinnedWidth = tab.getWidth();
        }
        else {
          unpinnedCount++;
        }
      }
      
      int pinnedTabsWidth = pinnedCount * (pinnedWidth + SPACE_BETWEEN_TABS);
      int unpinnedStandardTabsWidth = unpinnedCount * (STANDARD_TAB_WIDTH + SPACE_BETWEEN_TABS);
      
      // Attempt to make each tab the standard tab width.  Factor out two parts:
      // (1) The combined width of all pinned tabs.
      // (2) The space for "new tab" button.
      
      int containerWidth = c.getWidth();
      int containerHeight = c.getHeight();
      Insets insets = getInsets();
      
      // Example: width 800, insets 0, button 30, no pinned tabs gives 767 px. With 5 unpinned
      // tabs, 767 / 5 - 3 = 150 px each.
      int availableWidth = containerWidth - insets.left - insets.right - SPACE_BETWEEN_TABS -
          _newTabButton.getPreferredSize().width - pinnedTabsWidth;
      
      // Divide up the available space between the unpinned tabs, keeping each between the
      // minimum and the standard tab width.
      int newTabWidth = 0;
      if (unpinnedCount > 0) {
        newTabWidth = availableWidth / unpinnedCount - SPACE_BETWEEN_TABS;
        if (newTabWidth < MINIMUM_TAB_WIDTH) {
          newTabWidth = MINIMUM_TAB_WIDTH;
        }
        else if (newTabWidth > STANDARD_TAB_WIDTH) {
          newTabWidth = STANDARD_TAB_WIDTH;
        }
      }
      
      int x = insets.left + SPACE_BETWEEN_TABS;
      
      for (Tab tab : _tabs) {
        
        Rectangle newTabRect = tab.getBounds();

        if (_dragTab == tab) {
          // The dragged tab follows the pointer and is never animated, so it does not snap back
          // into its slot during the drag.
          int newx = _dragTabInitialRect.x + (_dragPoint.x - _dragOrigin.x);
          if (newx != newTabRect.x) {
            newTabRect.x = newx;
            tab.setBounds(newTabRect);
          }
        }
        else if (newTabRect.y == insets.top && newTabRect.height == _measuredTabHeight) {
          if (tab.isPinned()) {
            if (newTabRect.x != x) {
              Animator.getAnimator().animate(tab, Animator.Type.BOUNDS, MOVE_TAB_ANIMATION_SPEED,
                  x, newTabRect.width);
            }
          }
          else if (newTabRect.x != x || newTabRect.width != newTabWidth) {
            Animator.getAnimator().animate(tab, Animator.Type.BOUNDS, MOVE_TAB_ANIMATION_SPEED, x,
                newTabWidth);
          }
        }
        else {
          // This is the first time the tab is being laid out; force the bounds to be set.
          newTabRect.x = x;
          newTabRect.y = insets.top;
          newTabRect.height = _measuredTabHeight;
          
          if (tab.isPinned()) {
            newTabRect.width = pinnedWidth;
          }
          else {
            newTabRect.width = newTabWidth;
          }
          tab.setBounds(newTabRect);
        }
        
        if (!tab.isPinned()) {
          x += newTabWidth + SPACE_BETWEEN_TABS;
        }
        else {
          x += pinnedWidth + SPACE_BETWEEN_TABS;
        }
      }
      
      Rectangle newTabRect = _newTabButton.getBounds();
      
      // The button is moved only when its x changes. Its width is set only on the first placement.
      if (newTabRect.x != x) {
        if (newTabRect.y == insets.top && newTabRect.height == _measuredTabHeight) {
          Animator.getAnimator().animate(_newTabButton, Animator.Type.BOUNDS,
              MOVE_TAB_ANIMATION_SPEED, x, newTabRect.width);
        }
        else {
          // This is the first time the button is being laid out; force the bounds to be set.
          newTabRect.x = x;
          newTabRect.y = insets.top;
          newTabRect.width = _newTabButton.getPreferredSize().width;
          newTabRect.height = _measuredTabHeight;
          _newTabButton.setBounds(newTabRect);
        }
      }
    }

    public void addLayoutComponent(String arg0, Component arg1) {
    }

    public Dimension minimumLayoutSize(Container arg0) {
      Insets insets = getInsets();
      int h = insets.top + insets.bottom + _measuredTabHeight;
      int w = insets.left + insets.right;
      for (Tab tab : _tabs) {
        if (!tab.isPinned()) {
          w += _measuredMinTabWidth;
        }
        w += SPACE_BETWEEN_TABS;
      }
      w += _newTabButton.getPreferredSize().width;
      return new Dimension(w, h);
    }

    public Dimension preferredLayoutSize(Container arg0) {
      Insets insets = getInsets();
      int h = insets.top + insets.bottom + _measuredTabHeight;
      int w = insets.left + insets.right;
      for (Tab tab : _tabs) {
        if (!tab.isPinned()) {
          w += STANDARD_TAB_WIDTH;
        }
        w += SPACE_BETWEEN_TABS;
      }
      w += _newTabButton.getPreferredSize().width;
      return new Dimension(w, h);
    }

    public void removeLayoutComponent(Component arg0) {
    }
  }
}
