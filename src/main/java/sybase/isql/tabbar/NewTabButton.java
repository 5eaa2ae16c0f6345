/*
 * Paints a borderless, unfocusable 28x20 button as a light plus sign, with a translucent rounded
 * highlight while the mouse is over it or it is pressed. Rollover must be enabled for the model to
 * report isRollover. The tooltip is HTML built from two localized strings, each escaped before it
 * is embedded.
 */
package sybase.isql.tabbar;

import com.sybase.util.HTMLUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * The "+" button at the end of the tab bar. The bar passes the click's modifiers on to its
 * listeners: a click opens a connected tab, Ctrl+click an unconnected one.
 */
class NewTabButton extends JButton {

  NewTabButton() {
    setContentAreaFilled(false);
    setBorderPainted(false);
    setFocusable(false);
    setRolloverEnabled(true);
    setToolTipText("<html><b>" + HTMLUtil.escape(Tab.getLocalizedString("NEW_TAB_BUTTON_TOOLTIP"))
        + "</b><br>" + HTMLUtil.escape(Tab.getLocalizedString("NEW_TAB_BUTTON_HINT_TOOLTIP"))
        + "</html>");
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(28, 20);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    ButtonModel model = getModel();
    if (model.isPressed() || model.isRollover()) {
      // Pressed uses a fainter fill (alpha 40) than hover (alpha 70), so the highlight dims while
      // the button is held.
      g2.setColor(model.isPressed() ? new Color(255, 255, 255, 40) : new Color(255, 255, 255, 70));
      g2.fillRoundRect(2, 2, getWidth() - 4, getHeight() - 4, 8, 8);
    }
    int cx = getWidth() / 2;
    int cy = getHeight() / 2;
    g2.setColor(new Color(235, 235, 235));
    g2.setStroke(new BasicStroke(2f));
    // Each arm reaches 5 pixels from the centre; at the preferred 28x20 size the centre is
    // (14,10), so the plus spans x 9 to 19 and y 5 to 15.
    g2.drawLine(cx - 5, cy, cx + 5, cy);
    g2.drawLine(cx, cy - 5, cx, cy + 5);
    g2.dispose();
  }
}
