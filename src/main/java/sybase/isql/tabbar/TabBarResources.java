/*
 * Supplies the tab bar's English UI strings as key/value pairs for a list-based resource bundle,
 * looked up by key through Tab.getLocalizedString; getContents hands back the shared static table
 * itself.
 */
package sybase.isql.tabbar;

public class TabBarResources extends TabBarResourcesBase {

  static final Object[][] _contents = new Object[][]{
    {"CLOSE_BUTTON_TOOLTIP", "Close"},
    {"NEW_TAB_BUTTON_TOOLTIP", "New tab"},
    {"NEW_TAB_BUTTON_HINT_TOOLTIP", "Click to open a new connected tab, or hold down Ctrl and click to open a new unconnected tab"},
    {"CLOSE_TAB_MENU", "Close Tab"},
    {"CLOSE_OTHER_TABS_MENU", "Close Other Tabs"},
    {"NEW_TAB_MENU", "New Tab"},
    {"PIN_TAB_MENU", "Pin Tab"},
    {"UNPIN_TAB_MENU", "Unpin Tab"},
    {"TAB_IS_BUSY_TOOLTIP", "Statements are executing in this tab."},
    {"TAB_NEEDS_ATTENTION_TOOLTIP", "Select this tab to see its messages."},
  };

  public Object[][] getContents() {
    return _contents;
  }
}
