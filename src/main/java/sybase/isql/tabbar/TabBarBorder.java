package sybase.isql.tabbar;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.AbstractBorder;

/**
 * The tab bar's border. It fills the bar with its background colour (a JLayeredPane paints none)
 * and draws the bar's bottom line, broken under the selected tab so that the selected tab runs
 * on into the content below.
 */
class TabBarBorder extends AbstractBorder {

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    // The 1 px bottom inset is the row where the bar's bottom line is drawn.
    insets.set(4, 0, 1, 0);
    return insets;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    g.setColor(c.getBackground());
    g.fillRect(x, y, width, height);

    int bottom = y + height - 1;
    g.setColor(SystemColor.controlDkShadow);
    g.drawLine(x, bottom, x + width - 1, bottom);

    Tab selected = ((TabBar)c).getSelectedTab();
    // The parent check skips a selected tab that is not in this bar.
    if (selected != null && selected.getParent() == c) {
      g.setColor(selected.getBackground());
      // The gap runs from the tab's x + 1 to its x + width - 2, so the tab's side lines still meet
      // the bar's line. A tab at 10 with width 80 clears 11 to 88.
      g.drawLine(x + selected.getX() + 1, bottom, x + selected.getX() + selected.getWidth() - 2,
          bottom);
    }
  }
}
