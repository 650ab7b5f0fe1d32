package horst.controls.o2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * This is the caret which is drawn within a Component.  The component and
 * thread are set externally, so the client is responsible for running the
 * thread and for activating and deactivating the caret.
 * <p>
 * The caret is a vertical line, two pixels wide when taller than 13 pixels,
 * which is drawn in XOR mode so that it blinks while active.  The default
 * delay between blinks is 500 ms.
 * <p>
 * Note: This class does not know anything about the component it draws
 * the caret over, so it is important to deactivate it as soon as it
 * should no longer be displayed.
 */
 public class O2Caret implements Runnable
{
 private boolean active = false;
 private boolean visible = false; // current state, if visible or not
 /**
  * drawInUse is a flag, not a lock, tested and set under this caret's monitor. It makes run and
  * activate or deactivate take turns at XOR drawing.
  */
 private volatile boolean drawInUse = false; // draw is either in use (now or being
//    set up; one thread executing) or not
 private boolean paused = false; // the painting thread waits while this is set
 private boolean wide = false;

 private int x;
 private int y1;
 private int y2;
 private int delay = 500;

 private Component component;
 private Thread thread;

/**
 * Constructs O2Caret.
 */
 public  O2Caret()
  {
  }

/**
 * Activates this caret, specifying the x value
 * (within the Component) and the two y values of its ends.
 * Nothing happens if tComponent is not the linked component.
 * <p>
 */
 public void activate(Component tComponent, int tx, int ty1, int ty2)
  {
    if(tComponent != component)
      return;
    if(active)
      deactivate(tComponent);
    // The wait is bounded, and the code proceeds even if the flag is still set.
    synchronized(this)
     {
      if(drawInUse)
        waitForDrawNotInUse();
      drawInUse = true;
     }
    x = tx;
    y1 = ty1;
    y2 = ty2;
    // Each draw() toggles the XOR line, so visible must always match what is on screen.
    draw();
    visible = true;
    active = true;
    drawInUse = false;
  }

/**
 * Deactivates this caret.
 * When deactivated the caret is not visible (until activated again.)
 * <p>
 */
 public void deactivate(Component tComponent)
  {
    if(tComponent != component)
      return;
    if(!active)
      return;
    synchronized(this)
     {
      if(drawInUse)
        waitForDrawNotInUse();
      drawInUse = true;
     }
    if(visible)
     {
      draw();
      visible = false;
     }
    active = false;
    drawInUse = false;
  }

 private void draw()
  {
    Graphics g = component.getGraphics();
    if(g == null)
      return;
    g.setXORMode(Color.white);
    g.drawLine(x, y1, x, y2);
    // The caret is two pixels wide only when it is more than 13 pixels tall.
    if(Math.abs(y1 - y2) > 13)
      g.drawLine(x + 1, y1, x + 1, y2);
    g.setPaintMode();
    g.dispose();
  }

/**
 * Returns true iff this caret is active.
 * <p>
 * @return true if the caret is active.
 * @see #activate
 */
 public boolean getActive()
  {
    return active;
  }

/**
 * Returns the linked Component.
 * <p>
 * @return the linked component.
 */
 public Component getComponent()
  {
    return component;
  }

/**
 * Returns the delay for blinking purposes.
 * @return the current delay value.
 * @see #setDelay
 */
 public int getDelay()
  {
    return delay;
  }

/**
 * Returns the painting thread.
 * <p>
 * @return the painting thread.
 * @see #setThread
 */
 public Thread getThread()
  {
    return thread;
  }

/**
 * Draws this over and over.
 */
 public void run()
  {
    while(true)
     {
      // Any Throwable, including InterruptedException, is ignored and the loop restarts, so this
      // thread never ends by itself.
      try
       {
        while(true)
         {
          Thread.sleep(delay);
          synchronized(this)
           {
            while(paused)
              wait();
            // A busy tick is skipped, and blinking resumes after the next delay.
            if(!active || drawInUse)
              continue;
            drawInUse = true;
           }
          draw();
          visible = !visible;
          drawInUse = false;
         }
       } catch(Throwable e) { } // ok, ignore
     }
  }

/**
 * Sets the linked Component, deactivating the caret on the previous one.
 * The painting thread waits while the component is null.
 * <p>
 * @param tComponent the specified component
 */
 public void setComponent(Component tComponent)
  {
    // The caret is erased from the old component before switching.
    deactivate(component);
    component = tComponent;
    if(thread != null)
     {
      synchronized(this)
       {
        paused = component == null;
        notifyAll();
       }
     }
  }

/**
 * Defines the delay to use while blinking.
 * @param tDelay the new delay in ms, validated to be between 1 and
 * 10,000, inclusive.
 * @see #getDelay
 */
 public void setDelay(int tDelay)
  {
    delay = O2.minMax(1, 10000, tDelay);
  }

/**
 * Defines the painting thread.  This waits or goes on while the
 * component changes from and to null.
 * <p>
 * @see #getThread
 */
 public void setThread(Thread tThread)
  {
    thread = tThread;
  }

 private void waitForDrawNotInUse()
  {
    // With the default delay of 500, this waits up to 52 times 10 ms.
    int max = delay / 10 + 2; // try to wait the full ms delay
    for(int count = 0; drawInUse && count < max; count++)
      O2.sleep(10);
  }
}
