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
 <p>A simple button whose label can be aligned left, center or right.</p>

 <p>getMinimumSize() delivers getPreferredSize().<p>

 <p>Note that labels starting with '&' are reserved for labels intended
 to display special symbols.<p>

 <p>If a button has the keyboard focus and RespondToEnter is true,
 the Enter key can be used to press/release the button.</p>

 <p>By default, a second click within the double click time does not
 produce a second ActionEvent. To let every click produce an ActionEvent, the static function
 <A HREF="O2Button.html#setTwoClicksTwoEvents(boolean)">setTwoClicksTwoEvents()</A>
 with paramater true must be called.</P>
 */

public class O2Button extends Component {
/// Label left alignment.
  static public final int LEFT = 0;
/// Label center alignment (default).
  static public final int CENTER = 1;
/// Label right alignment.
  static public final int RIGHT = 2;
  
/// Special label values.
  static public final String DOWN_TRIANGLE      = "&dtrif;";
  /**
   * setLabelSpecial maps these labels, in this order, to labelSpecial 1 to 4, and paint draws them
   * as triangles.
   */
  static public final String LEFT_TRIANGLE      = "&ltrif;";
  static public final String RIGHT_TRIANGLE     = "&rtrif;";
  static public final String UP_TRIANGLE        = "&utrif;";

  private String label, actionCommand;
  private int labelSpecial, alignment;
  private int pad = O2.getPad();
  private boolean pressed = false, hasFocus = false, focusTraversable = true;
  /**
   * A stringWidth of -1 means the label size has not been measured yet.
   */
  private int stringWidth = -1, stringHeight, maxDescent;
  private static final int borderWidth = 1;
  private ActionListener actionListener;
  private long lastActionTime;

  /**
   * These flags are static and shared by all buttons.
   */
  private static boolean respondToEnter = false;
  private static boolean twoClicksTwoEvents = false;

/**
 Default constructor. Tries to create a button without a label and
 with center alignment.
 */

  public O2Button() {
    this("", CENTER);
  }


/**
 Constructor with default center alignment for the label.
  @param newLabel The button's label.
 */

  public O2Button(String newLabel) {
    this(newLabel, CENTER);
  }

  
/**
 Constructor.
  @param newLabel The button's label.
  @param newAlignment The label alignment.
 */

  public O2Button(String newLabel, int newAlignment) {
    label = newLabel;
    setLabelSpecial();
    // Any value other than LEFT or RIGHT becomes CENTER.
    alignment = newAlignment == LEFT ? LEFT : newAlignment == RIGHT ? RIGHT : CENTER;
    // These event types are enabled so the process*Event methods run even when no listener is
    // registered.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK
                | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }


/**
  Add an action listener.
  @param al Listener.
 */

  public void addActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.add(actionListener, al);
  }


/**
  Calculate the size of the string label. This is done only on demand.
  Nothing is calculated while no font is available.
 */

  private void calculateStringSize() {
    Font f = getFont();
    // Before a font is available, stringWidth stays -1 so that the next size request or paint
    // tries again.
    if (f == null) return;
    FontMetrics fm = getFontMetrics(getFont());
    stringWidth = fm.stringWidth(label);
    stringHeight = O2.getStringHeight(fm);
    maxDescent = fm.getMaxDescent();
  }


/**
 Notify action listeners.
 */

  private void fireActionEvent() {
    long currentTime = System.currentTimeMillis();
    // A second action within the double click time is dropped and lastActionTime is reset to 0, so
    // a third click fires again. With a 500 ms window, clicks at 0, 200 and 400 ms fire, are
    // dropped, and fire.
    if (!twoClicksTwoEvents && (currentTime - lastActionTime <= O2.getDoubleClickMS())) {
      lastActionTime = 0;
      return;
    }
    // processEvent hands the ActionEvent to the listeners synchronously on this thread.
    processEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
    lastActionTime = currentTime;
  }


/**
 Get the button's action command.
  @return Button's action command or button's label.
 */

  public String getActionCommand() {
    return actionCommand == null ? label : actionCommand;
  }


/**
 Get the button's label alignment.
  @return Alignment. O2Button.LEFT, O2Button.CENTER, or O2Button.RIGHT.
 */

  public int getAlignment() {
    return alignment;
  }


/**
 Get the button's label.
  @return Label.
 */

  public String getLabel() {
    return label;
  }


/**
  Get the minimum size of the button. Delivers getPreferredSize().
  @return The minimum size of the button, including the label text.
 */
  
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }


/**
 Get the button's pad.
  @return Pad.
 */

  public int getPad() {
    return pad;
  }


/**
 Get the preferred size of the button, calculated from the label size, the pad and the border.
 Delivers 14 x 14 as long as the label size cannot be calculated.
  @return The preferred size of the button, including the label text and the border.
 */
  
  public Dimension getPreferredSize() {
    if (stringWidth < 0) {
      calculateStringSize();
      // Placeholder size until the label can be measured.
      if (stringWidth < 0) return new Dimension(14, 14);
    }
    if (labelSpecial > 0) {
      // Triangle labels get a square sized from the text height. For example, stringHeight 12 and
      // pad 2 give 12 + 2*(1+2+1) = 20.
      int size = stringHeight + 2*(borderWidth + pad + borderWidth);
      return new Dimension(size, size);
    }
    // maxDescent serves as a margin on all four sides. For example, width 40, height 12, descent 3
    // and pad 2 give a margin of 2*(3+2+1) = 12, so the size is 52 x 24.
    int descentPadBorder2 = 2 * (maxDescent + pad + borderWidth);
    return new Dimension(stringWidth + descentPadBorder2,
                         stringHeight + descentPadBorder2);
  }


/**
 Get the RespondToEnter flag.
  @return RespondToEnter flag.
 */

  public static boolean getRespondToEnter() {
    return respondToEnter;
  }


/**
 Get the TwoClicksTwoEvents flag.
  @return TwoClicksTwoEvents flag.
 */

  public static boolean getTwoClicksTwoEvents() {
    return twoClicksTwoEvents;
  }


/**
 Determine whether this component can be focused.
  @return True if the O2Button should be focusTraversable, false otherwise.
 */

  public boolean isFocusTraversable(){
    return focusTraversable;
  }


/**
 Paint the button's content with its own graphics context.
 */

  public void myRepaint() {
    // Paints at once through getGraphics instead of queueing a repaint; paint ignores the null
    // graphics of an undisplayed button.
    paint(getGraphics());
  }


/**
  Set the instance data flag so that the label size will be recalculated
  on the next size request or paint.
 */

  public void needsToBeRecalculated() {
    stringWidth = -1;
  }


/**
 Paint the button.
  @param g Button's graphics context.
 */

  public void paint(Graphics g) {
    if (g == null) return;
    if (stringWidth < 0) {
      calculateStringSize();
      if (stringWidth < 0) return;
    }
    int width = getSize().width;
    int height = getSize().height;

    Color foreground = getForeground();
    Color background = getBackground();
    boolean enabled = isEnabled();

    O2.drawBox(g, 0, 0, width, height, !pressed, pad > 0, background);
    // A pressed button shifts its content one pixel right and down.
    int offset = pressed ? 1 : 0;
    if (labelSpecial > 0) {
      g.setColor(enabled ? foreground : Color.white);
      int p = alignment == LEFT   ? borderWidth + pad + borderWidth
            : alignment == RIGHT  ? width - borderWidth - pad - borderWidth - stringWidth
                                  : (width - stringHeight) / 2;
      int ox = offset + borderWidth + p;
      int oy = offset + borderWidth + (height - stringHeight) / 2;
      // Triangle geometry from stringHeight. For example, 12 gives sh2 5, sh 10, pd (12-4-5)/2 = 1
      // and sh3 6, so the down triangle is (ox,oy+1), (ox+10,oy+1), (ox+5,oy+6).
      int sh2 = (stringHeight - 2) / 2;
      int sh  = sh2 + sh2;
      int pd = (stringHeight - 2 - 2 - sh2) / 2;
      int sh3 = sh2 + pd;
      int xa[] = null;
      int ya[] = null;
      if (labelSpecial == 1) {
        xa = new int[] { ox     , ox + sh , ox + sh2};
        ya = new int[] { oy + pd, oy + pd, oy + sh3};
      } else if (labelSpecial == 2) {
        xa = new int[] { ox + pd, ox + sh3, ox + sh3};
        ya = new int[] { oy + sh2, oy, oy + sh};
      } else if (labelSpecial == 3) {
        xa = new int[] { ox + pd, ox + sh3, ox + pd};
        ya = new int[] { oy, oy + sh2, oy + sh};
      } else if (labelSpecial == 4) {
        xa = new int[] { ox, ox + sh2, ox + sh};
        ya = new int[] { oy + sh3, oy + pd, oy + sh3};
      }
      g.fillPolygon(xa, ya, 3);
      g.drawPolygon(xa, ya, 3);
      // When disabled, the white triangle stays visible one pixel right and below a darker copy,
      // which gives an engraved look.
      if (!enabled) {
        for (int i = 0; i < 3; ++i) {
          --xa[i]; --ya[i];
        }
        g.setColor(background.darker());
        g.fillPolygon(xa, ya, 3);
        g.drawPolygon(xa, ya, 3);
      }
    } else {
      g.setFont(getFont());
      O2.drawString(g, label,
                offset + (alignment == LEFT  ? maxDescent + pad + borderWidth
                : alignment == RIGHT ? width - maxDescent - stringWidth - pad - borderWidth
                                     : (width - stringWidth) / 2)
                ,
                offset +  (height + stringHeight) / 2,
                enabled, background, foreground);
    }
    // The focus mark is a dotted rectangle inset by 2 pixels.
    if (hasFocus) O2.drawDottedRect(g, 2, 2, width - 5, height - 5);
  }


/**
 Process an ActionEvent. Notifies the action listeners.
  @param e Event to process.
 */

  protected void processActionEvent(ActionEvent e) {
    if (actionListener != null && e.getID() == ActionEvent.ACTION_PERFORMED) {
      actionListener.actionPerformed(e);
    }
  }


/**
 Reimplementation of processEvent() to pass ActionEvents to processActionEvent().
 @param e Event to dispatch.
 */

  protected void processEvent(AWTEvent e) {
    // ActionEvents are routed here because the superclass dispatch does not pass them to
    // processActionEvent.
    if (e instanceof ActionEvent) {
      processActionEvent((ActionEvent)e);
    } else {
      super.processEvent(e);
    }
  }


/**
  Process focus event.
  @param e Event to process.
 */

  public void processFocusEvent(FocusEvent e) {
    int id = e.getID();
    if (id == FocusEvent.FOCUS_GAINED) {
      // Repaints only when the focus state actually changes.
      if (!hasFocus) {
        hasFocus = true;
        myRepaint();
      }
    } else if (id == FocusEvent.FOCUS_LOST) {
      if (hasFocus) {
        hasFocus = false;
        myRepaint();
      }
    }
    super.processFocusEvent(e);
  }

  
/**
  Process key event.
  @param e Event to process.
 */

  public void processKeyEvent(KeyEvent e) {
    // A disabled button returns before super, so key listeners receive no events either.
    if (!isEnabled()) return;
    if (respondToEnter && e.getKeyCode() == KeyEvent.VK_ENTER) {
      // The !pressed check ignores repeated KEY_PRESSED events while Enter is held.
      if (e.getID() == KeyEvent.KEY_PRESSED && !pressed) {
        if (!hasFocus) requestFocus();
        pressed = true;

        myRepaint();
      }
      if (e.getID() == KeyEvent.KEY_RELEASED) {
        pressed = false;
        myRepaint();
        fireActionEvent();
      }
    }
    super.processKeyEvent(e);
  }


/**
  Process mouse event.
  @param e Event to process.
 */

  public void processMouseEvent(MouseEvent e) {
    if (!isEnabled()) return;
    int id = e.getID();
    if (id == MouseEvent.MOUSE_PRESSED) {
      // Only a press with neither button 2 nor button 3 held starts a press.
      if (((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0)
       && ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
       && !pressed
      ) {
        pressed = true;
        myRepaint();
        if (!hasFocus) requestFocus();
      }
    } else if (id == MouseEvent.MOUSE_RELEASED) {
      if (((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0)
       && ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
       && pressed
      ) {
        pressed = false;
        myRepaint();
        if (((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0)
         && ((e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
        ) {
          fireActionEvent();
        }
      }
    } else if (id == MouseEvent.MOUSE_EXITED) {
      // Leaving the button cancels the press, so a later release outside fires no action.
      if (pressed) {
        pressed = false;
        myRepaint();
      }
    }
    super.processMouseEvent(e);
  }


/**
  Process mouse motion event.
  @param e Event to process.
 */

  public void processMouseMotionEvent(MouseEvent e) {
    // A disabled button passes no motion events on to listeners.
    if (!isEnabled()) return;
    super.processMouseMotionEvent(e);
  }


/**
  Remove an action listener.
  @param al Action listener.
 */

  public void removeActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.remove(actionListener, al);
  }


/**
 Set the button's action command.
  @param s New action command.
 */

  public void setActionCommand(String s) {
    actionCommand = s;
  }
  

/**
 Set the button's alignment.
  @param newAlignment Alignment. O2Button.LEFT, O2Button.CENTER, or O2Button.RIGHT.
 */

  public void setAlignment(int newAlignment) {
    newAlignment = newAlignment == LEFT ? LEFT : newAlignment == RIGHT ? RIGHT : CENTER;
    if (newAlignment != alignment) {
      alignment = newAlignment;
      myRepaint();
    }
  }

  
/**
  Enable or disable the button.
  @param e True, if enabled otherwise false.
 */

  public void setEnabled(boolean e) {
    if (e == isEnabled()) return;
    super.setEnabled(e);
    // pressed is cleared so the button is not left drawn as pressed across an enable change.
    pressed = false;
    myRepaint();
  }


/**
  Set whether this component can be focused.
  @param t True, if the O2Button should be focusTraversable, false otherwise.
 */

  public void setFocusTraversable(boolean t){
    focusTraversable = t;
  }

  
/**
  Set the button's font.
  @param f Font.
 */
  
  public void setFont(Font f) {
    // Fonts are compared by identity, so an equal but distinct Font still causes a remeasure.
    if (f == getFont()) return;
    // The cached width is reset before the font changes, so the repaint measures with the new
    // font.
    stringWidth = -1;
    super.setFont(f);
    myRepaint();
  }


/**
 Set the button's foreground color.
  @param c Forground color.
 */

  public void setForeground(Color c) {
    if (c == getForeground()) return;
    super.setForeground(c);
    myRepaint();
  }


/**
  Set the label.
  @param newLabel New label.
 */
  
  public void setLabel(String newLabel) {
    // newLabel must not be null. The same label causes no remeasure or repaint.
    if (newLabel.equals(label)) return;
    stringWidth = -1;
    label = newLabel;
    setLabelSpecial();
    myRepaint();
  }


/**
 Set the labelSpecial flag: 1 to 4 for the special triangle labels, 0 otherwise.
 */

  private void setLabelSpecial() {
    // Only labels starting with '&' are compared. Other '&' labels give 0 and are drawn as plain
    // text.
    if (label.length() == 0 || label.charAt(0) != '&') {
      labelSpecial = 0;
    } else {
      labelSpecial = label.equals(DOWN_TRIANGLE) ? 1
                   : label.equals(LEFT_TRIANGLE) ? 2
                   : label.equals(RIGHT_TRIANGLE) ? 3
                   : label.equals(UP_TRIANGLE) ? 4
                   : 0;
    }
  }


/**
 Set the button's pad.
  @param newPad Pad.
 */

  public void setPad(int newPad) {
    newPad = O2.validatePad(newPad);
    if (pad != newPad) {
      pad = newPad;
      myRepaint();
    }
  }


/**
 Set the respondToEnter flag. Set true if Enter should also press and release buttons.
*/

  public static void setRespondToEnter(boolean b) {
    respondToEnter = b;
  }


/**
 Set the twoClicksTwoEvents flag. Set to true so that every click generates
 its own ActionEvent, even within the double click time.
*/

  public static void setTwoClicksTwoEvents(boolean b) {
    twoClicksTwoEvents = b;
  }


/**
 Handle an update() request to paint the component.
  @param g The component's graphics context.
 */

  public void update(Graphics g) {
    // Delegates straight to paint, so no background is cleared before painting.
    paint(g);
  }

}
