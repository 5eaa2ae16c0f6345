/*
 * Draws a 16-pixel busy spinner of eight spokes and animates it with a Swing timer that fires
 * every 100 ms. Each tick advances _step and repaints, so the darkest spoke moves one position
 * clockwise. A hierarchy listener starts the timer when the component becomes showing and stops it
 * when it stops showing, so a hidden icon gets no ticks.
 */
package sybase.isql.tabbar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.HierarchyEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A 16x16 spinning busy indicator. Its timer runs only while it is showing.
 */
class AnimatedBusyIcon extends JComponent {

  private static final int SIZE = 16;
  private static final int SPOKES = 8;

  private final Timer _timer;
  private int _step;

  AnimatedBusyIcon() {
    _timer = new Timer(100, e -> {
      // The modulo wraps 7 back to 0, so _step always stays a valid spoke index.
      _step = (_step + 1) % SPOKES;
      repaint();
    });
    addHierarchyListener(e -> {
      // Hierarchy events also fire for parent and displayability changes, and only a change in
      // showing state should start or stop the timer.
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
        if (isShowing()) {
          _timer.start();
        }
        else {
          _timer.stop();
        }
      }
    });
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(SIZE, SIZE);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  @Override
  protected void paintComponent(Graphics g) {
    // Works on a copy so the antialiasing hint, translation and stroke don't leak into the
    // caller's Graphics; dispose releases the copy.
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.translate(getWidth() / 2.0, getHeight() / 2.0);
    g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    for (int i = 0; i < SPOKES; i++) {
      // The spoke at _step is darkest; the ones behind it fade out.
      int age = (_step - i + SPOKES) % SPOKES;
      // Alpha falls by 25 per step of age: age 0 gives 255, and age 7 gives 255 - 1400 / 8 = 80,
      // so no spoke fully vanishes.
      g2.setColor(new Color(40, 40, 40, 255 - age * 200 / SPOKES));
      double angle = 2 * Math.PI * i / SPOKES;
      // Each spoke runs from radius 3 to radius 7 around the centre set by translate; at i = 2 the
      // angle is pi/2, giving the line (0,3) to (0,7), straight down.
      g2.drawLine((int)Math.round(Math.cos(angle) * 3), (int)Math.round(Math.sin(angle) * 3),
          (int)Math.round(Math.cos(angle) * 7), (int)Math.round(Math.sin(angle) * 7));
    }
    g2.dispose();
  }
}
