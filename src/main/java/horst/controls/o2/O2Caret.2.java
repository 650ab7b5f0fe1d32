package horst.controls.o2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
  A thread that causes a caret (vertical line usually in a text input component)
  to toggle between painting and deleting.
 */

public class O2Caret implements Runnable {
  private boolean active = false;
  private boolean visible = false;
  /**
   * Set while a draw is in progress, so the blink thread skips a tick instead of drawing at the
   * same time.
   */
  private boolean drawInUse = false;
  private boolean wide = false;
  private int x;
  private int y1, y2;
  private int delay = 500;
  private Component component;
  private Thread thread;

  public O2Caret() {
  }
  

/**
  Activate the caret.
  @param tComponent The Component to draw upon.
  @param tx The x coord to draw on.
  @param ty1 From y coord.
  @param ty2 To y coord.
 */

  public void activate(Component tComponent, int tx, int ty1, int ty2) {
    // Only the component given to setComponent is served; calls for any other component are
    // ignored.
    if (tComponent != component) return;
    // The caret is erased at its old place before it moves.
    if (active) deactivate(tComponent);
    if (drawInUse) waitForDrawNotInUse();
    drawInUse = true;
    x = tx;
    y1 = ty1;
    y2 = ty2;
    // The XOR drawing undoes itself when drawn twice, so visible tracks whether an odd number of
    // draws has happened.
    draw();
    visible = true;
    active = true;
    drawInUse = false;
  }


/**
  Deactivate the caret.
  @param tComponent The Component to draw upon.
 */

  public void deactivate(Component tComponent) {
    if (tComponent != component) return;
    if (!active) return;
    if (drawInUse) waitForDrawNotInUse();
    drawInUse = true;
    if (visible) {
      draw();
      visible = false;
    }
    active = false;
    drawInUse = false;
  }


/**
 Draw the caret.
 */

  private void draw() {
    Graphics g = component.getGraphics();
    if (g == null) return;
    g.setXORMode(Color.white);
    g.drawLine(x, y1, x, y2);
    // Carets taller than 13 pixels are drawn two pixels wide.
    if (Math.abs(y1-y2) > 13) g.drawLine(x+1, y1, x+1, y2);
    g.setPaintMode();
  }


/**
  Get the instance data flag active.
  @return Flag active.
 */

  public boolean getActive() {
    return active;
  }


/**
  Get the Component assigned to the caret to paint upon.
  @return The Component.
 */

  public Component getComponent() {
    return component;
  }


/**
  Get the delay instance variable.
  @return The delay variable.
 */

  public int getDelay() {
    return delay;
  }


/**
  Get the thread assigned to the caret.
  @return The thread.
 */

  public Thread getThread() {
    return thread;
  }


/**
  Run the thread that let the caret blink.
 */

  public void run() {
    while (true) {
      try {
        Thread.sleep(delay);
        if (active && !drawInUse) {
          drawInUse = true;
          draw();
          visible = !visible;
          drawInUse = false;
        }
      } catch (Throwable e) {}
    }
  }


/**
  Set the caret's component.
  @param tComponent The Component to draw upon.
 */

  public void setComponent(Component tComponent) {
    // The caret is erased on the old component before the switch.
    deactivate(component);
    component = tComponent;
    if (thread != null) {
      if (component == null) {
        thread.suspend();
      } else {
        thread.resume();
      }
    }
  }


/**
  Set the caret's delay.
  @param tDelay The pause time while the caret is either drawn or not drawn.
 */

  public void setDelay(int tDelay) {
    delay = O2.minMax(1, 10000, tDelay);
  }


/**
  Set the thread assigned to the caret.
  @param tThread The thread.
 */

  public void setThread(Thread tThread) {
    thread = tThread;
  }


/**
 Wait until draw is no longer in use, polling every 10 ms for at most
 about the delay time plus 20 ms.
 */

  private void waitForDrawNotInUse() {
    // With a delay of 500 this allows 52 polls of 10 ms, about 520 ms, after which the caller
    // proceeds anyway.
    int max = delay / 10 + 2;
    int count = 0;
    while (drawInUse && count < max) {
      O2.sleep(10);
      ++count;
    }
  }

}
