package sybase.isql.tabbar;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * The outline of a tab: rounded top corners and sides, open at the bottom, where the tab bar's
 * border draws its line. A tab that has the focus also gets a focus rectangle.
 */
class TabBorder extends AbstractBorder {

  private static final int ARC = 8;

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    // The 1 px bottom inset matches the bar's bottom line, which the tab overlaps.
    insets.set(3, 4, 1, 4);
    return insets;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The outline's bottom corners lie below the tab, so only the top corners are rounded.
    RoundRectangle2D outline = new RoundRectangle2D.Float(x + 0.5f, y + 0.5f, width - 1,
        height + ARC, ARC, ARC);
    if (c.getParent() != null) {
      // The tab's rectangle minus the outline leaves only the area outside the rounded corners.
      // That area is filled with the parent's colour so it does not show the tab's colour.
      Area corners = new Area(new Rectangle2D.Float(x, y, width, height));
      corners.subtract(new Area(outline));
      g2.setColor(c.getParent().getBackground());
      g2.fill(corners);
    }
    // The clip cuts off the part of the outline below the tab, which includes its bottom corners.
    g2.clipRect(x, y, width, height);
    g2.setColor(SystemColor.controlDkShadow);
    g2.draw(outline);
    if (c.isFocusOwner()) {
      // Antialiasing is turned off so the dots of the focus rectangle stay sharp.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      // The rectangle is inset 3 px on the top and sides and 2 px at the bottom.
      BasicGraphicsUtils.drawDashedRect(g2, x + 3, y + 3, width - 6, height - 5);
    }
    g2.dispose();
  }
}
