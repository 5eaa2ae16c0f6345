package sybase.isql.tabbar;

/**
 * Receives a TabBar's events. tabSelected and tabClosing veto by returning false;
 * tabAddButtonClicked returns true when it has handled the click, and later listeners are then
 * not asked.
 */
public interface TabBarListener {

  /**
   * @param modifiers The modifiers of the click (ActionEvent.CTRL_MASK and so on); 0 from the
   *     New Tab menu item.
   */
  boolean tabAddButtonClicked(TabBar tabBar, int modifiers);

  /**
   * @param oldTab The selected tab before the change, or null.
   */
  boolean tabSelected(TabBar tabBar, Tab oldTab, Tab newTab);

  /**
   * A false return from any listener keeps the tab in the bar.
   */
  boolean tabClosing(TabBar tabBar, Tab tab);

  void tabClosed(TabBar tabBar, Tab tab);

  void tabPinned(TabBar tabBar, Tab tab);

  void tabUnpinned(TabBar tabBar, Tab tab);
}
