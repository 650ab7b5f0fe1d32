package horst.controls.o2;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * O2Checkbox is a replacement for Java's AWT checkbox.  It draws a 3D box
 * (or a circular box when it belongs to an O2CheckboxGroup) followed by the
 * label.  The control's size can be specified in terms of a pad.
 * <p>
 * When the checkbox has the focus, a dotted rectangle is drawn around the
 * label.  O2Checkbox can (optionally, at runtime) respond to Enter as well
 * as to the mouse.  Pressing the mouse toggles the state and fires an item
 * event.
 */
 public class O2Checkbox extends  Component
            implements ItemSelectable
{
 String label;
 private int pad = O2.getPad();
 /**
  * These are set in paint and reused by paintInsideBox. They stay 0 until the first paint.
  */
 private int boxSize;
 private int boxX;
 private int boxY;
 private boolean state = false;
 private boolean pressed = false;
 private boolean hasFocus = false;

/**
 * Constructs O2Checkbox with an empty label.
 */
 public  O2Checkbox()
  {
    this("", false, null);
  }

/**
 * Constructs O2Checkbox with the label.
 * @param label the label.
 */
 public  O2Checkbox(String label)
  {
    this(label, false, null);
  }

/**
 * Constructs O2Checkbox with the label, group and state.
 * <p>
 * @param label the label.
 * @param group the group.
 * @param state the state.
 */
 public  O2Checkbox(String label, O2CheckboxGroup group, boolean state)
  {
    this(label, state, group);
  }

/**
 * Constructs O2Checkbox with the label and state and a null group.
 * <p>
 * @param label the label.
 * @param state the state.
 */
 public  O2Checkbox(String label, boolean state)
  {
    this(label, state, null);
  }

/**
 * Constructs O2Checkbox with the label, state and group.
 * <p>
 * @param label the label.
 * @param state the state.
 * @param group the group.
 */
 public  O2Checkbox(String label, boolean state, O2CheckboxGroup group)
  {
    this.label = label;
    this.state = state;
    setCheckboxGroup(group);
    // Enabling these masks makes the process*Event overrides receive events without listeners.
    enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK |
      AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
  }

 private int stringWidth = -1;
 private int stringHeight;
 private int maxDescent;

 private O2CheckboxGroup o2CheckboxGroup;
 private ItemListener itemListener;
 private long lastItemTime;

 private static final int borderWidth = 1;
 private static boolean respondToEnter = false;
 private static boolean twoClicksTwoEvents = false;

/**
 * Adds the specified item listener to receive item events from this checkbox.
 * Item events are sent to listeners in response to user input, 
 * but not in response to calls to setState().
 * <p>
 * @param il the item listener.
 */
 public void addItemListener(ItemListener il)
  {
    itemListener = AWTEventMulticaster.add(itemListener, il);
  }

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

 /**
  * A group's selected checkbox cannot be turned off by the user; another member has to be chosen.
  */
 private void fireItemEvent()
  {
    // the selected checkbox of a group cannot be turned off by the user
    if(o2CheckboxGroup != null && o2CheckboxGroup.getSelectedCheckbox() == this)
      return;
    long currentTime = System.currentTimeMillis();
    // Double clicks are handled as in O2Button: a swallowed click resets lastItemTime to 0, so the
    // next click always counts.
    if(twoClicksTwoEvents ||
         currentTime - lastItemTime > O2.getDoubleClickMS())
     {
      // The state changes, including deselecting the group's previous box, before listeners run,
      // so the event reports the new state.
      setState(!state);
      processEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, 
        getLabel(), (state ? ItemEvent.SELECTED : ItemEvent.DESELECTED)));
      lastItemTime = currentTime;
     }
    else
      lastItemTime = 0;
  }

/**
 * O2CheckboxGroup returns null for a non-grouped O2Checkbox.
 * <p>
 */
 public O2CheckboxGroup getCheckboxGroup()
  {
    return o2CheckboxGroup;
  }

/**
 * Returns the checkbox's label.
 * @return checkbox's label.
 * @see #setLabel
 */
 public String getLabel()
  {
    return label;
  }

/**
 * Defines the minimum size for this component.
 * Equivalent to
 * getPreferredSize().
 * <p>
 * @return the minimum dimensions needed for this component.
 */
 public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

/**
 * Return the specified pad.
 */
 public int getPad() { return pad; }

/**
 * Defines the preferred size for this component.
 * <p>
 * @return the preferred dimensions for this component.
 */
 public Dimension getPreferredSize()
  {
    if(stringWidth < 0)
     { //recalculate
      calculateStringSize();
      if(stringWidth < 0)
        return new Dimension(14, 14);
     }
    // Height is the label height plus maxDescent, pad and border on each side. For stringHeight
    // 12, maxDescent 3 and pad 2, that is 24.
    int y = borderWidth +
      pad + maxDescent + stringHeight + maxDescent +
      pad + borderWidth
       ;
    // Width is the box (y - 2*pad), a 2*maxDescent gap, the text, and a maxDescent + 1 margin.
    // With stringWidth 40 and the sizes above: 20 + 6 + 40 + 4 = 70.
    return new Dimension(y -  2 * pad + 2 * maxDescent + stringWidth + maxDescent + 1,
         y);
  }

/**
 * Returns whether O2Checkboxes respond to the Enter key.
 * @see #setRespondToEnter
 */
 public static boolean getRespondToEnter()
  {
    return respondToEnter;
  }

/**
 * Returns an array (length 1) containing the checkbox label
 * or an empty array if the checkbox is not selected.
 * <p>
 * @return the selected state of the checkbox.
 * @see ItemSelectable
 */
 public Object[] getSelectedObjects()
  {
    if(state)
     {
      Object[] oa = new Object[1];
      oa[0] = getLabel();
      return oa;
     }
    else
      return new Object[0];
  }

/**
 * Determines whether checkbox is on or off.
 * Note that only one checkbox in a CheckboxGroup can be on at any point in
 * time.
 * <p>
 * @return true if on; otherwise, false if off.
 * @see #setState
 */
 public boolean getState()
  {
    return state;
  }

/**
 * Returns true iff setTwoClicksTwoEvents() has last been invoked with true.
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
 * @return true.
 */
 public boolean isFocusTraversable()
  {
    // Unlike O2Button, this is always true and has no setter.
    return true;
  }

 private void repaintInsideBox()
  {
    Graphics g = getGraphics();
    paintInsideBox(g);
    if(g != null)
      g.dispose();
  }

 public void myRepaint()
  {
    Graphics g = getGraphics();
    paint(g);
    if(g != null)
      g.dispose();
  }

 public void needsToBeRecalculated()
  {
    stringWidth = -1;
  }

/**
 * Paints the current checkbox.
 * <p>
 * @param g the graphics object used to paint the checkbox.
 */
 public void paint(Graphics g)
  {
    if(g == null || !isVisible())
      return;
    if(stringWidth < 0)
     { //recalculate
      calculateStringSize();
      if(stringWidth < 0)
        return;
     }
    int width = getSize().width;
    int height = getSize().height;

    // erase whatever was in this area
    g.setColor(getBackground());
    // The whole area is cleared first, since the box and text do not cover it.
    g.fillRect(0, 0, width, height);

    // For maxDescent 3 and stringHeight 12, boxSize = 2 + 6 + 12 = 20. The box is flush left and
    // vertically centred.
    boxSize = 2 + 2 * maxDescent + stringHeight;
    boxX = 0;
    boxY = (height - boxSize) / 2;
    if(o2CheckboxGroup == null)
     { // start by drawing the box
      O2.drawBox(g, boxX, boxY, boxSize, boxSize,
        false, true, null);
     }
    else
     {
      O2.drawCircularBox(g, boxX, boxY + 1, boxSize - 4,
        true, null);
     }
    paintInsideBox(g);// this paints the check
    // An empty label draws no text and no focus rectangle.
    if(stringWidth == 0)
      return; // no label

    int textLeft = boxSize + 2 * maxDescent;
    int textBase = (height + stringHeight) / 2;

    // now draw the text
    g.setFont(getFont());
    O2.drawString(g, label, textLeft, textBase, isEnabled(),
      getBackground(), getForeground());

    if(hasFocus)
     {
      int left = textLeft - maxDescent;
      // The focus rectangle surrounds the text with maxDescent on every side.
      O2.drawDottedRect(g, left, textBase - stringHeight - maxDescent,
        stringWidth + 2 * maxDescent,
        stringHeight + 2 * maxDescent - 1);
     }
  }

 private void paintInsideBox(Graphics g)
  {
    // This uses boxX, boxY and boxSize from the last paint.
    if(g == null || !isVisible() || stringWidth < 0)
      return;
    if(o2CheckboxGroup == null)
     {
      // While pressed, the interior shows the background colour instead of white.
      g.setColor(pressed ? getBackground() : Color.white);
      g.fillRect(boxX + 2, boxY + 2, boxSize - 4, boxSize - 4);
      if(state)
        O2.drawCheck(g, boxX + 2, boxY + 2, boxSize - 4, isEnabled());
     }
    else
     { // fill circle to erase previous check
      g.setColor(pressed ? getBackground() : Color.white);
      // Filling the oval erases any previous check before the new state is drawn.
      g.fillOval(boxX + 2, boxY + 3, boxSize - 8, boxSize - 8);
      if(state)
       {
        O2.drawCircularCheck(g, boxX, boxY + 1, boxSize - 4, isEnabled());
       }
     }
    
  }

 protected void processEvent(AWTEvent e)
  {
    if (e instanceof ItemEvent)
      processItemEvent((ItemEvent)e);
    else
      super.processEvent(e);
  }

// focus stuff
/**
 * Processes focus events occurring on this checkbox.
 * <p>
 * @param e the specified focus event.
 */
 public void processFocusEvent(FocusEvent e)
  {
    int id = e.getID();
    if (id == FocusEvent.FOCUS_GAINED)
     {
      if(!hasFocus)
       {
        hasFocus = true;
        myRepaint();
       }
     }
    else if(id == FocusEvent.FOCUS_LOST)
     {
      if(hasFocus)
       {
        hasFocus = false;
        myRepaint();
       }
     }
    super.processFocusEvent(e);
  }

/**
 * Processes item events occurring on this checkbox.
 * <p>
 * @param e the specified item event.
 */
 protected void processItemEvent(ItemEvent e)
  {
    if(itemListener == null)
      return;// done
    if(e.getID() == ItemEvent.ITEM_STATE_CHANGED)
     itemListener.itemStateChanged(e);
  }

/**
 * Processes key events occurring on this checkbox.
 * <p>
 * @param e the specified key event.
 */
 public void processKeyEvent(KeyEvent e)
  {
    if(!isEnabled())
      return;
    if(respondToEnter)
     {
      if(e.getKeyCode() == KeyEvent.VK_ENTER)
       {
        if(e.getID() == KeyEvent.KEY_PRESSED)
         {
          if(!pressed)
           {
            if(!hasFocus)
              requestFocus();
            pressed = true;
            myRepaint();
           }
         }
        if(e.getID() == KeyEvent.KEY_RELEASED && pressed)
         {
          pressed = false;
          // Only the box interior is redrawn; the label stays as it is.
          repaintInsideBox();
          // Enter toggles on release, while the mouse toggles on press.
          fireItemEvent();
         }
       }
     }
    super.processKeyEvent(e);
  }

/**
 * Processes mouse events occurring on this checkbox.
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
      if(!pressed &&
         (e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0 &&
         (e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
       {
        pressed = true;
        repaintInsideBox();
        if(!hasFocus)
          requestFocus();
        // The mouse toggles on press. The release only redraws the box.
        fireItemEvent();
       }
     }
    else if(id == MouseEvent.MOUSE_RELEASED)
     {
      if((e.getModifiers() & MouseEvent.BUTTON2_MASK) == 0 &&
         (e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
       {
        pressed = false;
        repaintInsideBox();
       }
     }
    else if(id == MouseEvent.MOUSE_EXITED)
     {
      if(pressed)
       {
        pressed = false;
        repaintInsideBox();
       }
     }
    super.processMouseEvent(e);
  }

/**
 * Processes mouse motion events occurring on this checkbox.
 * <p>
 * @param e the specified mouse motion event.
 */
 public void processMouseMotionEvent(MouseEvent e)
  {
    if(!isEnabled())
      return;
    super.processMouseMotionEvent(e);
  }

/**
 * Removes the specified item listener so that it no longer receives item
 * events from this checkbox.
 * <p>
 * @param il the item listener.
 */
 public void removeItemListener(ItemListener il)
  {
    itemListener = AWTEventMulticaster.remove(itemListener, il);
  }

/**
 * Sets the checkbox's group to be the specified value.
 * <p>
 * @param group the checkbox group, or null for no group.
 */
 public void setCheckboxGroup(O2CheckboxGroup group)
  {
    o2CheckboxGroup = group;
    // A checkbox that is on becomes the new group's selection.
    if(state && group != null)
      group.setSelectedCheckbox(this);
  }

/**
 * Enables or disables this checkbox.
 * <p>
 * @param e true if the checkbox is to be enabled; otherwise, false if the
 *          checkbox is to be disabled.
 */
 public void setEnabled(boolean e)
  {
    if(e != isEnabled())
     {
      super.setEnabled(e);
      myRepaint();
     }
  }

/**
 * Overrides method from Component.setFont(), repainting the checkbox.
 * <p>
 * @param f the font which is displayed in the checkbox's label.
 */
 public void setFont(Font f)
  {
    if(f != getFont())
     {
      stringWidth = -1;
      super.setFont(f);
      myRepaint();
     }
  }

/**
 * Overrides method from Component.setForeground(), repainting the checkbox.
 * <p>
 * @param c the new color of this checkbox's label.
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
 * Sets this checkbox's label to be the string argument.
 * <p>
 * @param tLabel the new label.
 */
 public void setLabel(String tLabel)
  {
    // tLabel must not be null.
    if(!tLabel.equals(label))
     {
      stringWidth = -1;
      label = tLabel;
      myRepaint();
     }
  }

/**
 * Sets the pad, validated by O2.validatePad().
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
 * Specifies whether all O2Checkboxes respond to the Enter key.  When they
 * do, releasing Enter toggles the checkbox.
 * @see #getRespondToEnter
 */
 public static void setRespondToEnter(boolean b)
  {
    respondToEnter = b;
  }

/**
 * Sets the state of this checkbox to the specified state.
 * The boolean value true indicates that the checkbox is on,
 * and false indicates that it is off.  Turning on a grouped checkbox turns
 * off the previously selected checkbox of the group.
 * <p>
 * @param b the boolean state of the checkbox.
 * @see #getState
 */
 public void setState(boolean b)
  {
    if(state != b)
     {
      // Turning on a grouped box first turns off and repaints the group's previous selection.
      if(b && o2CheckboxGroup != null)
       {
        O2Checkbox o2Checkbox = o2CheckboxGroup.getSelectedCheckbox();
        if(o2Checkbox != null)
          o2Checkbox.setState(false);
        o2CheckboxGroup.setSelectedCheckbox(this);
       }
      // Turning off the group's selected box leaves the group with none selected.
      else if(!b && o2CheckboxGroup != null && o2CheckboxGroup.getSelectedCheckbox() == this)
        o2CheckboxGroup.setSelectedCheckbox(null);
      state = b;
      repaintInsideBox();
     }
  }

/**
 * Specifies if a second click within the double click time causes a second
 * item event.  If false, such a second click is ignored.
 * The default for this boolean is false.
 * <p>
 * @see O2#getDoubleClickMS
 */
 public static void setTwoClicksTwoEvents(boolean b)
  {
    twoClicksTwoEvents = b;
  }

 public void update(Graphics g) { paint(g); }
}
