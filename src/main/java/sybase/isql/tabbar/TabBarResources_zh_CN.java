/*
 * Supplies the tab bar's zh_CN text as a table of key and string rows, which getContents hands
 * back for lookup by key.
 */
package sybase.isql.tabbar;

public class TabBarResources_zh_CN extends TabBarResourcesBase {

	/**
	 * Each row pairs a lookup key with its text; the keys cover the close, new, pin and unpin
	 * labels plus the busy and attention tooltips.
	 */
	static final Object[][] _contents = new Object[][]{
    {"CLOSE_BUTTON_TOOLTIP", "\u5173\u95ed"},
    {"NEW_TAB_BUTTON_TOOLTIP", "\u65B0\u5EFA\u9009\u9879\u5361"},
    {"NEW_TAB_BUTTON_HINT_TOOLTIP", "\u5355\u51FB\u65B0\u5EFA\u5DF2\u8FDE\u63A5\u7684\u9009\u9879\u5361\uFF0C\u6216\u8005\u6309\u4F4F Ctrl \u952E\u5E76\u5355\u51FB\u9f20\u6807\u65B0\u5EFA\u672A\u8FDE\u63A5\u7684\u9009\u9879\u5361"},
    {"CLOSE_TAB_MENU", "\u5173\u95ED\u9009\u9879\u5361"},
    {"CLOSE_OTHER_TABS_MENU", "\u5173\u95ED\u5176\u5B83\u9009\u9879\u5361"},
    {"NEW_TAB_MENU", "\u65B0\u5EFA\u9009\u9879\u5361"},
    {"PIN_TAB_MENU", "\u56FA\u5B9A\u9009\u9879\u5361"},
    {"UNPIN_TAB_MENU", "\u91CA\u653E\u9009\u9879\u5361"},
    {"TAB_IS_BUSY_TOOLTIP", "\u8bed\u53e5\u6b63\u5728\u6b64\u9009\u9879\u5361\u4e0a\u6267\u884c\u3002"},
    {"TAB_NEEDS_ATTENTION_TOOLTIP", "\u9009\u62E9\u6B64\u9009\u9879\u5361\u4EE5\u67E5\u770B\u6D88\u606F\u3002"},
	};
	
	/**
	 * Returns the static array itself, so every caller shares one table.
	 */
	public Object[][] getContents() {
		return _contents;
	}
}
