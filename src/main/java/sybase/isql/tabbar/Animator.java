package sybase.isql.tabbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Timer;

/**
 * Moves components' background colours and horizontal bounds toward a target, a step on each tick
 * of one shared Swing timer. Use it on the event dispatch thread only.
 */
class Animator implements ActionListener {

  public enum Type {BACKGROUND_COLOR, BOUNDS}

  private static final int TICK_MILLIS = 15;

  /**
   * Created lazily and not synchronized, so this relies on every caller being on the event
   * dispatch thread.
   */
  private static Animator _animator;

  private final Timer _timer = new Timer(TICK_MILLIS, this);

  private final ArrayList<Animation> _animations = new ArrayList<Animation>();

  private Animator() {
  }

  public static Animator getAnimator() {
    if (_animator == null) {
      _animator = new Animator();
    }
    return _animator;
  }

  /**
   * Fades the background colour of c to target, by speed (a fraction of the way) per tick.
   * Replaces a running animation of the same component and type.
   */
  public void animate(Component c, Type type, float speed, Color target) {
    Color from = c.getBackground();
    start(new Animation(c, type, speed, new int[] {from.getRed(), from.getGreen(), from.getBlue(),
        from.getAlpha()}, new int[] {target.getRed(), target.getGreen(), target.getBlue(),
        target.getAlpha()}));
  }

  /**
   * Moves c to x and resizes it to width, keeping its y and height, by speed per tick.
   */
  public void animate(Component c, Type type, float speed, int x, int width) {
    start(new Animation(c, type, speed, new int[] {c.getX(), c.getWidth()},
        new int[] {x, width}));
  }

  /**
   * Stops the animations of c of the given type, or of every type if type is null. The component
   * keeps the values it has reached.
   */
  public void cancelAnimations(Component c, Type type) {
    // Runs backwards so that remove(i) does not shift an element that has not been visited yet.
    for (int i = _animations.size() - 1; i >= 0; i--) {
      Animation a = _animations.get(i);
      if (a._component == c && (type == null || a._type == type)) {
        _animations.remove(i);
      }
    }
    if (_animations.isEmpty()) {
      _timer.stop();
    }
  }

  private void start(Animation animation) {
    // Cancelling first keeps at most one animation per component and type. The cancel may stop the
    // timer, and the next lines restart it.
    cancelAnimations(animation._component, animation._type);
    _animations.add(animation);
    _timer.start();
  }

  public void actionPerformed(ActionEvent e) {
    // Runs backwards so that finished animations can be removed during the loop.
    for (int i = _animations.size() - 1; i >= 0; i--) {
      if (!_animations.get(i).step()) {
        _animations.remove(i);
      }
    }
    if (_animations.isEmpty()) {
      _timer.stop();
    }
  }

  private static class Animation {
    private final Component _component;
    private final Type _type;
    private final float _speed;
    private final int[] _from;
    private final int[] _to;
    private int[] _current;
    private float _progress;

    Animation(Component component, Type type, float speed, int[] from, int[] to) {
      _component = component;
      _type = type;
      _speed = speed;
      _from = from;
      _to = to;
      // _current starts as the from value, so the first step ends the animation if the component
      // no longer holds its starting value.
      _current = from;
    }

    /**
     * Returns false when the animation has ended, also when someone else has changed the value
     * meanwhile (that change wins).
     */
    boolean step() {
      if (!Arrays.equals(_current, read())) {
        return false;
      }
      // Progress is clamped at 1: a speed of 0.25 ends after 4 ticks. With a speed of 0 or less
      // the animation only ends when it is cancelled or its value is changed elsewhere.
      _progress = Math.min(1f, _progress + _speed);
      int[] next = new int[_to.length];
      for (int i = 0; i < next.length; i++) {
        // Linear interpolation, for example x from 10 to 50 at progress 0.5 gives 30.
        next[i] = Math.round(_from[i] + (_to[i] - _from[i]) * _progress);
      }
      _current = next;
      if (_type == Type.BACKGROUND_COLOR) {
        _component.setBackground(new Color(next[0], next[1], next[2], next[3]));
      }
      else {
        // The y and height are read again on each tick, so changes made to them elsewhere are
        // kept.
        _component.setBounds(next[0], _component.getY(), next[1], _component.getHeight());
        Container parent = _component.getParent();
        if (parent != null) {
          // The bar's bottom line, broken under the selected tab, lies outside the tab's bounds.
          parent.repaint();
        }
      }
      // The final value has already been set when this returns false.
      return _progress < 1f;
    }

    private int[] read() {
      if (_type == Type.BACKGROUND_COLOR) {
        Color c = _component.getBackground();
        return new int[] {c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha()};
      }
      return new int[] {_component.getX(), _component.getWidth()};
    }
  }
}
