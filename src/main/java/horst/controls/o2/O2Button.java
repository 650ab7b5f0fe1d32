package horst.controls.o2;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * O2Button is a replacement for Java's AWT button.  It draws a 3D border
 * around the button and its size can be specified in terms of a pad between
 * the border and the label.
 * <p>
 * When the user presses the mouse or the Enter key over the button, the
 * border changes to make it look as if the button is pushed in and the label
 * is shifted by one pixel.
 * <p>
 * O2Button provides special buttons via its label.  If the first character of
 * the label is &amp;, then the label is compared to the triangle labels
 * defined below.  If a match is found, a filled triangle facing in the
 * corresponding direction is drawn instead of the label text.
 * <p>
 * When the button is disabled, the label is drawn in its disabled look and
 * triangles get a shadow.  Enabled and disabled buttons have the same
 * preferred size.
 * <p>
 * Presses with the middle or right mouse button are ignored.  When the
 * button has the focus, a dotted rectangle is drawn inside the border.
 * O2Button can (optionally, at runtime) respond to Enter as well as to the
 * mouse.
 */
 public class O2Button extends  Component
{
/**
 * LEFT alignment.
 */
  public static final int LEFT = 0;
/**
 * CENTER alignment.  This is the default alignment.
 */
  public static final int CENTER = 1;
/**
 * RIGHT alignment.
 */
  public static final int RIGHT = 2;

/**
 * A label which O2Button interprets as meaning "display a down (facing)
 * triangle."
 */
 public static final String DOWN_TRIANGLE = "&dtrif;";
/**
 * A label which O2Button interprets as meaning "display a left (facing)
 * triangle."
 */
 public static final String LEFT_TRIANGLE = "&ltrif;";
/**
 * A label which O2Button interprets as meaning "display a right (facing)
 * triangle."
 */
 public static final String RIGHT_TRIANGLE = "&rtrif;";
/**
 * A label which O2Button interprets as meaning "display an up (facing)
 * triangle."
 */
 public static final String UP_TRIANGLE = "&utrif;";

 private String label;
 private String actionCommand;
 /**
  * 0 means the label is drawn as text. 1 to 4 mean a down, left, right or up triangle, as set by
  * setLabelSpecial. Both paint and getPreferredSize branch on this value.
  */
 private int labelSpecial;
 private int alignment;

 private int pad = O2.getPad();
 /**
  * True while the mouse or Enter holds the button down. paint then draws the border sunk in and
  * shifts the label one pixel right and down.
  */
 private boolean pressed = false;
 private boolean hasFocus = false;
 private boolean focusTraversable = true;

/**
 * Constructs O2Button with an empty label.
 */
 public  O2Button()
  {
    this("", CENTER);
  }

/**
 * Constructs O2Button with the label.
 * @param label the label.
 */
 public  O2Button(String label)
  {
    this(label, CENTER);
  }

/**
 * Constructs O2Button with the label and alignment.
 * @param label the label.
 * @param alignment LEFT, CENTER, or RIGHT.
 */
 public  O2Button(String label, int alignment)
  {
    this.label = label;
    setLabelSpecial();
    // Any value other than LEFT or RIGHT becomes CENTER, so alignment only ever holds 0, 1 or 2.
    this.alignment = (alignment == LEFT) ? LEFT :
                     ((alignment == RIGHT) ? RIGHT : CENTER);
    // Enabling these masks makes the process*Event overrides receive events even when no listener
    // is registered.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK |
      AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
  }

 private ActionListener actionListener;

/**
 * Adds the specified listener, which is called when the button is pushed.
 * <p>
 * @param al the specified listener to register.
 */
 public void addActionListener(ActionListener al)
  {
    actionListener = AWTEventMulticaster.add(actionListener, al);
  }

 /**
  * A value of -1 marks the cached label metrics as stale. calculateStringSize refills all three
  * fields together.
  */
 private int stringWidth = -1;
 private int stringHeight;
 private int maxDescent;

 /**
  * With no font available, stringWidth stays -1, so paint and getPreferredSize retry on their next
  * call.
  */
 private void calculateStringSize()
  {
    Font f = getFont();
    if(f == null)
      return;
    FontMetrics fm = getFontMetrics(getFont());
    stringWidth = fm.stringWidth(label);
    stringHeight = O2.getStringHeight(fm);
    maxDescent = fm.getMaxDescent();
  }

 private static final int borderWidth = 1;

 private long lastActionTime;
 /**
  * These two flags are static, so they apply to every O2Button at once.
  */
 private static boolean respondToEnter = false;
 private static boolean twoClicksTwoEvents = false;

 /**
  * The event goes straight through processEvent, so listeners run on the calling thread before
  * this returns. With a 300 ms double click time, pushes at 0, 100 and 200 ms fire, are swallowed,
  * then fire: a swallowed push resets lastActionTime to 0, so the next push always fires.
  */
 private void fireActionEvent()
  {
    long currentTime = System.currentTimeMillis();
    // a second push within the double click time is swallowed unless
    // twoClicksTwoEvents is set
    if(twoClicksTwoEvents ||
         currentTime - lastActionTime > O2.getDoubleClickMS())
     {
      processEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
        getActionCommand()));
      lastActionTime = currentTime;
     }
    else
      lastActionTime = 0;
  }

/**
 * Returns the command string passed in the action events of this button.
 * This is the label unless it has been set via setActionCommand().
 * <p>
 * @see #setActionCommand
 */
 public String getActionCommand()
  {
    // A null actionCommand falls back to the label, so setActionCommand(null) restores the
    // default.
    return (actionCommand == null) ? label : actionCommand;
  }

/**
 * Returns the specified alignment of the label (horizontal).
 * @return LEFT, CENTER, or RIGHT.
 * @see #setAlignment
 */
 public int getAlignment()
  {
    return alignment;
  }

/**
 * Returns the button's label.
 * @see #setLabel
 */
 public String getLabel()
  {
    return label;
  }

/**
 * Defines the minimum size for this component.
 * @return a dimension object indicating this component's minimum size.
 */
 public Dimension getMinimumSize()
  {
    // Minimum equals preferred, so the label, pad and border always keep their full size.
    return getPreferredSize();
  }

/**
 * Return the specified pad.
 */
 public int getPad()
  {
    return pad;
  }

/**
 * Defines the preferred size for this component.
 * <p>
 * @return a dimension object indicating this component's preferred size.
 */
 public Dimension getPreferredSize()
  {
    if(stringWidth < 0)
     { //recalculate
      calculateStringSize();
      // Before any font is known, a 14x14 placeholder is reported.
      if(stringWidth < 0)
        return new Dimension(14, 14);
     }
    if(labelSpecial > 0)
     {// size defined by its height
      // Triangle buttons are square and ignore the label width. For stringHeight 12 and pad 2, the
      // side is 12 + 2 * (1 + 2 + 1) = 20.
      int size = stringHeight + 2 * (borderWidth + pad + borderWidth);
      return new Dimension(size, size);
     }
    else
     {
      // Each side gets maxDescent + pad + border. For stringWidth 40, stringHeight 12, maxDescent
      // 3 and pad 2, the result is 40 + 12 by 12 + 12, that is 52x24.
      int descentPadBorder2 = 2 * (maxDescent + pad + borderWidth);
      return new Dimension(stringWidth + descentPadBorder2,
         stringHeight + descentPadBorder2);
     }
  }

/**
 * Returns whether O2Button instances respond to the Enter key.
 * <p>
 * @return true iff O2Button instances respond to the enter key.
 * @see #setRespondToEnter
 */
 public static boolean getRespondToEnter()
  {
    return respondToEnter;
  }

/**
 * Return true if setTwoClicksTwoEvents() has last been invoked with true.
 * @see #setTwoClicksTwoEvents
 */
 public static boolean getTwoClicksTwoEvents()
  {
    return twoClicksTwoEvents;
  }

/**
 * Returns if this component can be traversed using Tab or shift-Tab keyboard
 * operations.
 * <p>
 * @return the value set by setFocusTraversable(), true by default.
 */
 public boolean isFocusTraversable()
  {
    return focusTraversable;
  }

 public void myRepaint()
  {
   // This paints at once through getGraphics instead of queuing a repaint. paint returns when the
   // graphics are null.
   Graphics g = getGraphics();
   paint(g);
   if(g != null)
     g.dispose();
  }

 public void needsToBeRecalculated()
  {
   // The next paint or getPreferredSize call recomputes the label metrics.
   stringWidth = -1;
  }

/**
 * Paints the current button.
 * @param g the graphics object used to paint the button.
 */
 public void paint(Graphics g)
  {
    if(g == null)
      return;
    if(stringWidth < 0)
     { //recalculate
      calculateStringSize();
      // Nothing is drawn until the font metrics are known.
      if(stringWidth < 0)
        return;
     }
    int width = getSize().width;
    int height = getSize().height;
    Color foreground = getForeground();
    Color background = getBackground();
    boolean enabled = isEnabled();

    // paint outer border
    O2.drawBox(g, 0, 0, width, height, !pressed, pad > 0,
      background); // this is the background

    int offset = pressed ? 1 : 0;
    if(labelSpecial > 0)
     { // size defined by its height
      g.setColor(enabled ? foreground : Color.white);
      // LEFT and RIGHT inset the triangle by border + pad + border, matching the square preferred
      // size. CENTER centres a stringHeight-wide box.
      int ox = offset + borderWidth +
        ((alignment == LEFT) ? borderWidth + pad + borderWidth :
         ((alignment == RIGHT) ? width - borderWidth - pad -
           borderWidth - stringHeight :
          (width - stringHeight) / 2));
      int oy = offset + borderWidth + (height - stringHeight) / 2;
      // For stringHeight 12, sh2 = 5, sh = 10, pd = (12 - 4 - 5) / 2 = 1 and sh3 = 6. The down
      // triangle is then (ox, oy+1), (ox+10, oy+1), (ox+5, oy+6).
      int sh2 = (stringHeight - 2) / 2;
      int sh = sh2 + sh2;
      int pd = (stringHeight - 4 - sh2) / 2;
      int sh3 = sh2 + pd;

      int[] xa = null;
      int[] ya = null;
      if(labelSpecial == 1)
       {
        xa = new int[] {ox, ox + sh, ox + sh2};
        ya = new int[] {oy + pd, oy + pd, oy + sh3};
       }
      else if(labelSpecial == 2)
       {
        xa = new int[] {ox + pd, ox + sh3, ox + sh3};
        ya = new int[] {oy + sh2, oy, oy + sh};
       }
      else if(labelSpecial == 3)
       {
        xa = new int[] {ox + pd, ox + sh3, ox + pd};
        ya = new int[] {oy, oy + sh2, oy + sh};
       }
      else if(labelSpecial == 4)
       {
        xa = new int[] {ox, ox + sh2, ox + sh};
        ya = new int[] {oy + sh3, oy + pd, oy + sh3};
       }
      g.fillPolygon(xa, ya, 3);
      // Drawing the outline as well covers the edge pixels that fillPolygon leaves out.
      g.drawPolygon(xa, ya, 3);
      // The white triangle is covered by a darker copy moved one pixel up and left, so white shows
      // only along the lower right edge.
      if(!enabled)
       {  // add shadow
        for(int i = 0; i < 3; i++)
         { xa[i]--; ya[i]--; }
        g.setColor(background.darker());
        g.fillPolygon(xa, ya, 3);
        g.drawPolygon(xa, ya, 3);
       }
     }
    else
     {
      g.setFont(getFont());
      // The x position mirrors the insets used in getPreferredSize. The pressed offset moves the
      // baseline down by one pixel too.
      O2.drawString(g, label, offset +
          ((alignment == LEFT) ? maxDescent + pad + borderWidth :
           ((alignment == RIGHT) ? width - maxDescent - stringWidth -
               pad - borderWidth : (width - stringWidth) / 2)),
        offset + (height + stringHeight) / 2, enabled, background, foreground);
     }
    // The focus rectangle sits one pixel inside the border.
    if(hasFocus)
      O2.drawDottedRect(g, borderWidth + 1, borderWidth + 1,
        width - 2 * borderWidth - 3, height - 2 * borderWidth - 3);
  }

 protected void processActionEvent(ActionEvent e)
  {
    if(actionListener != null && e.getID() == ActionEvent.ACTION_PERFORMED)
      actionListener.actionPerformed(e);
  }

 /**
  * Component.processEvent does not dispatch ActionEvents, so they are routed to processActionEvent
  * here.
  */
 protected void processEvent(AWTEvent e)
  {
    if (e instanceof ActionEvent)
      processActionEvent((ActionEvent)e);
    else
      super.processEvent(e);
  }

// focus stuff
/**
 * Processes focus events occurring on this button.
 * <p>
 * @param e the specified focus event.
 */
 public void processFocusEvent(FocusEvent e)
  {
    int id = e.getID();
    if(id == FocusEvent.FOCUS_GAINED)
     {
      if(!hasFocus)
       {
        hasFocus = true;
        myRepaint();
       }
     }
    else if(id == FocusEvent.FOCUS_LOST)
     {
      if (hasFocus)
       {
        hasFocus = false;
        myRepaint();
       }
     }
    super.processFocusEvent(e);
  }

/**
 * Processes key events occurring on this button.
 * <p>
 * @param e the specified key event.
 */
 public void processKeyEvent(KeyEvent e)
  {
    // Returning before super means key listeners on this button get nothing while it is disabled.
    if(!isEnabled())
      return;
    if(respondToEnter)
     {
      if(e.getKeyCode() == KeyEvent.VK_ENTER)
       {
        if(e.getID() == KeyEvent.KEY_PRESSED)
         {
          // Auto-repeat sends repeated KEY_PRESSED events; this check limits them to one redraw.
          if(!pressed)
           {
            if(!hasFocus)
              requestFocus();
            pressed = true;
            myRepaint();
           }
         }
        // Only an Enter release after a press seen here fires.
        if(e.getID() == KeyEvent.KEY_RELEASED && pressed)
         {
          pressed = false;
          myRepaint();
          fireActionEvent();
         }
       }
     }
    super.processKeyEvent(e);
  }

/**
 * Processes mouse events occurring on this button.
 * <p>
 * @param e the specified mouse event.
 */
 public void processMouseEvent(MouseEvent e)
  {
    if(!isEnabled())
      return;
    int id = e.getID();
    if(id == MouseEvent.MOUSE_PRESSED)
     {
      // Presses with the middle or right button held are ignored.
      if (((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0) &&
         ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0))
       {
        if(!pressed)
         {
          pressed = true;
          myRepaint();
          if(!hasFocus)
            requestFocus();
         }
       }
     }
    else if(id == MouseEvent.MOUSE_RELEASED)
     {
      if (((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0) &&
         ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0))
       {
        // Only a press seen here and not cancelled by MOUSE_EXITED fires. Dragging off the button
        // and releasing sends no action.
        if(pressed)
         {
          pressed = false;
          myRepaint();
          if (((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0) &&
             ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0))
            fireActionEvent();
         }
       }
     }
    else if(id == MouseEvent.MOUSE_EXITED)
     {
      // Leaving cancels the push. Re-entering with the mouse still down does not press the button
      // again.
      if(pressed)
       {
        pressed = false;
        myRepaint();
       }
     }
    super.processMouseEvent(e);
  }

/**
 * Processes mouse motion events occurring on this button.
 * <p>
 * @param e the specified mouse motion event.
 */
 public void processMouseMotionEvent(MouseEvent e)
  {
    // While disabled, motion listeners receive nothing.
    if(!isEnabled())
      return;
    super.processMouseMotionEvent(e);
  }

/**
 * Removes the specified listener so that it no longer receives the
 * actionPerformed method from this button.
 * <p>
 * @param al the specified listener to remove.
 */
 public void removeActionListener(ActionListener al)
  {
    actionListener = AWTEventMulticaster.remove(actionListener, al);
  }

/**
 * Sets the command string passed in the action events of this button.
 * If null, the label is used.
 * <p>
 * @param s the command string to use when the button fires an actionPerformed
 *     command.
 * @see #getActionCommand
 */
 public void setActionCommand(String s)
  {
    actionCommand = s;
  }

/**
 * Sets the alignment of the label.
 * <p>
 * @param a LEFT, CENTER, or RIGHT; any other value is treated as CENTER.
 * @see #getAlignment
 */
 public void setAlignment(int a)
  {
    a = (a == LEFT) ? LEFT : ((a == RIGHT) ? RIGHT : CENTER);
    if(a != alignment)
     {
      alignment = a;
      myRepaint();
     }
  }

/**
 * Enables or disables this button.
 * <p>
 * @param e true if the button is to be enabled;
 *          otherwise, false if the button is to be disabled.
 */
 public void setEnabled(boolean e)
  {
    if (e != isEnabled())
     {
      super.setEnabled(e);
      // Clearing pressed keeps a button disabled mid-push from staying sunk or firing on a later
      // release.
      pressed = false;
      myRepaint();
     }
  }

/**
 * Sets whether or not this component should be focus traversable with
 * keyboard operations.
 * <p>
 * @param t the value returned by isFocusTraversable().
 */
 public void setFocusTraversable(boolean t)
  {
    focusTraversable = t;
  }

/**
 * Overrides method from Component.setFont(), repainting the button.
 * <p>
 * @param f the font which is displayed in the button's label.
 */
 public void setFont(Font f)
  {
    // This is a reference comparison, so an equal but distinct Font still resets the metrics and
    // repaints.
    if(f != getFont())
     {
      stringWidth = -1;
      super.setFont(f);
      myRepaint();
     }
  }

/**
 * Overrides method from Component.setForeground(), repainting the button.
 * <p>
 * @param c the new color of this button's label.
 */
 public void setForeground(Color c)
  {
    if(c != getForeground())
     {
      super.setForeground(c);
      myRepaint();
     }
  }

/**
 * Sets the label.
 * <p>
 * @param tLabel the string which is displayed in the button's label.
 */
 public void setLabel(String tLabel)
  {
    // tLabel must not be null. The same text changes nothing.
    if(!tLabel.equals(label))
     {
      stringWidth = -1;
      label = tLabel;
      setLabelSpecial();
      myRepaint();
     }
  }

 private void setLabelSpecial()
  {
    // Only labels starting with & are compared. An & label matching none of the four constants is
    // drawn as plain text.
    if(label.length() != 0 && label.charAt(0) == '&')
     {
      labelSpecial = (label.equals(DOWN_TRIANGLE)) ? 1 :
         ((label.equals(LEFT_TRIANGLE)) ? 2 :
          ((label.equals(RIGHT_TRIANGLE)) ? 3 :
           ((label.equals(UP_TRIANGLE)) ? 4 : 0)));
     }
    else
      labelSpecial = 0;
  }

/**
 * Sets the padding between the border and the label, both horizontally
 * and vertically.  The value is validated by O2.validatePad().
 * <p>
 * @param p the new pad.
 * @see #getPad
 */
 public void setPad(int p)
  {
    p = O2.validatePad(p);
    if(pad != p)
     {
      pad = p;
      myRepaint();
     }
  }

/**
 * Specifies whether all O2Buttons respond to the Enter key.  When they do,
 * pressing Enter pushes the button and releasing it fires the action.
 * <p>
 * @param b true if O2Buttons should respond to Enter.
 */
 public static void setRespondToEnter(boolean b)
  {
    respondToEnter = b;
  }

/**
 * Specifies if a second push within the double click time causes a second
 * action.  If false, such a second push is ignored.
 * The default for this boolean is false.
 * <p>
 * @see O2#getDoubleClickMS
 */
 public static void setTwoClicksTwoEvents(boolean b)
  {
    twoClicksTwoEvents = b;
  }

/**
 * update results in paint.
 * <p>
 * @param g the specified graphics object used to paint the button.
 */
 public void update(Graphics g)
  {
    // paint is called directly; drawBox covers the whole area as the background.
    paint(g);
  }
}
