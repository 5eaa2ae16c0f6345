package sybase.isql.tabbar;

import java.util.ListResourceBundle;

/**
 * The common base of the tab bar's resource bundles.
 */
public abstract class TabBarResourcesBase extends ListResourceBundle {
}
