/*
 * Tests TabBar behaviour, each on the Swing event thread through onEdt. Before each test, a fresh
 * bar is built with its initial tab _t0 plus A, B and C, and placed in a visible frame. The
 * listener lets a test veto one selection or one close by setting _vetoSelect or _vetoClose, and
 * it logs every closed tab in _closed in closing order. Context-menu actions are reached by their
 * position in a tab's popup menu.
 */
package sybase.isql.tabbar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TabBarTest {

  /**
   * Unlike Runnable, this lets a test body throw checked exceptions, which onEdt passes back to
   * the test thread.
   */
  interface EdtCode {
    void run() throws Exception;
  }

  private JFrame _frame;
  private TabBar _bar;
  private Tab _t0, _a, _b, _c;
  private final List<Tab> _closed = new ArrayList<Tab>();
  /**
   * Null means no veto; the listener compares each tab against these by identity.
   */
  private Tab _vetoSelect, _vetoClose;

  @BeforeEach
  void openWindow() throws Exception {
    onEdt(() -> {
      _bar = new TabBar(true);
      _t0 = _bar.getTabs()[0];
      _a = _bar.addTab("A", null);
      _b = _bar.addTab("B", null);
      _c = _bar.addTab("C", null);
      _bar.addTabBarListener(new TabBarListener() {
        public boolean tabAddButtonClicked(TabBar bar, int modifiers) { return true; }
        public boolean tabSelected(TabBar bar, Tab oldTab, Tab newTab) { return newTab != _vetoSelect; }
        public boolean tabClosing(TabBar bar, Tab tab) { return tab != _vetoClose; }
        public void tabClosed(TabBar bar, Tab tab) { _closed.add(tab); }
        public void tabPinned(TabBar bar, Tab tab) { }
        public void tabUnpinned(TabBar bar, Tab tab) { }
      });
      _frame = new JFrame();
      _frame.getContentPane().add(_bar, BorderLayout.NORTH);
      _frame.setSize(800, 200);
      // Showing the frame lays the bar out, so tab locations such as the one the drag test uses
      // are real positions.
      _frame.setVisible(true);
    });
  }

  @AfterEach
  void closeWindow() throws Exception {
    onEdt(() -> _frame.dispose());
  }

  @Test
  void closeOthersHonoursVetoAndTheLastTabStays() throws Exception {
    onEdt(() -> {
      // Item 0 closes C, and _t0 stays selected. Item 1 on B then tries to close every other tab:
      // _t0 closes, but A survives its veto, which leaves [A, B] and logs [C, _t0].
      menuItem(_c, 0).doClick();
      assertSame(_t0, _bar.getSelectedTab());
      _vetoClose = _a;
      menuItem(_b, 1).doClick();
      assertArrayEquals(new Tab[] {_a, _b}, _bar.getTabs());
      assertEquals(List.of(_c, _t0), _closed);

      _bar.removeTab(_a);
      // Removing A succeeds, but removing B, the only tab left, is expected to do nothing. Item 0
      // is then expected to be disabled.
      _bar.removeTab(_b);
      assertArrayEquals(new Tab[] {_b}, _bar.getTabs());
      assertFalse(menuItem(_b, 0).isEnabled());
    });
  }

  @Test
  void vetoedSelectionKeepsTheOldTab() throws Exception {
    onEdt(() -> {
      _vetoSelect = _b;
      _bar.setSelectedTab(_b);
      assertSame(_t0, _bar.getSelectedTab());
      assertTrue(_t0.isSelected());
      assertFalse(_b.isSelected());
    });
  }

  @Test
  void pinnedTabsComeFirst() throws Exception {
    onEdt(() -> {
      // Item 3 pins B, then C is pinned, and pinned tabs lead in pin order. Unpinning B puts it
      // just after the pinned C, ahead of the unpinned tabs.
      menuItem(_b, 3).doClick();
      _bar.pinTab(_c);
      assertArrayEquals(new Tab[] {_b, _c, _t0, _a}, _bar.getTabs());
      _bar.unpinTab(_b);
      assertArrayEquals(new Tab[] {_c, _b, _t0, _a}, _bar.getTabs());
      assertFalse(_b.isPinned());
    });
  }

  @Test
  void aDragFromElsewhereMovesNoTab() throws Exception {
    onEdt(() -> {
      // No tab is being dragged here, so dragging over A's position must leave the order
      // unchanged.
      _bar.dragOver(new DropTargetDragEvent(_bar.getDropTarget().getDropTargetContext(),
          _a.getLocation(), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
      assertArrayEquals(new Tab[] {_t0, _a, _b, _c}, _bar.getTabs());
    });
  }

  @Test
  void preferredWidthCountsTheIcon() throws Exception {
    onEdt(() -> {
      int width = _a.getPreferredWidth();
      _a.setTextAndIcon("A", _t0.getIcon());
      // With a 16-pixel-wide icon, the width grows by 16 + 4 = 20.
      assertEquals(width + _t0.getIcon().getIconWidth() + 4, _a.getPreferredWidth());
    });
  }

  @Test
  void keyNavigationWraps() throws Exception {
    onEdt(() -> {
      // Moving past the last tab wraps to the first, and moving back from the first wraps to the
      // last.
      _bar.keySelectNextTab(_c);
      assertSame(_t0, _bar.getSelectedTab());
      _bar.keySelectPreviousTab(_t0);
      assertSame(_c, _bar.getSelectedTab());
    });
  }

  @Test
  void needsAttentionTimerStopsWhenNoTabNeedsAttention() throws Exception {
    onEdt(() -> {
      Field f = TabBar.class.getDeclaredField("_needsAttentionTimer");
      f.setAccessible(true);
      _bar.setTabNeedsAttention(_a, true);
      _bar.setTabNeedsAttention(_b, true);
      _bar.setTabNeedsAttention(_a, false);
      // The timer keeps running while B still needs attention and stops once no tab does.
      assertTrue(((Timer)f.get(_bar)).isRunning());
      _bar.setTabNeedsAttention(_b, false);
      assertFalse(((Timer)f.get(_bar)).isRunning());
    });
  }

  @Test
  void menuTextsAreChineseInZhCN() throws Exception {
    Locale old = Locale.getDefault();
    try {
      Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
      // Without clearing Tab's cached bundle and the ResourceBundle cache, the bundle loaded for
      // the earlier locale would be reused.
      resetBundle();
      onEdt(() -> {
        assertEquals("\u5173\u95ED\u9009\u9879\u5361", menuItem(_a, 0).getText());
        assertEquals("\u56FA\u5B9A\u9009\u9879\u5361", menuItem(_a, 3).getText());
      });
    }
    finally {
      Locale.setDefault(old);
      // Restoring the locale and clearing the cache again keeps later tests on the default bundle.
      resetBundle();
    }
  }

  private static void resetBundle() throws Exception {
    Field f = Tab.class.getDeclaredField("_bundle");
    f.setAccessible(true);
    f.set(null, null);
    ResourceBundle.clearCache();
  }

  private static JMenuItem menuItem(Tab tab, int index) {
    return (JMenuItem)tab.getComponentPopupMenu().getComponent(index);
  }

  /**
   * invokeAndWait would wrap anything thrown in an InvocationTargetException. Catching inside the
   * runnable and rethrowing here keeps failed assertions, which are Errors, reported as
   * themselves, with Errors checked first.
   */
  private static void onEdt(EdtCode code) throws Exception {
    Exception[] failure = new Exception[1];
    Error[] error = new Error[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        code.run();
      }
      catch (Exception e) {
        failure[0] = e;
      }
      catch (Error e) {
        error[0] = e;
      }
    });
    if (error[0] != null) {
      throw error[0];
    }
    if (failure[0] != null) {
      throw failure[0];
    }
  }
}
