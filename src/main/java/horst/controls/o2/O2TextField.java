/*
 * A single-line text field built as a lightweight AWT component that draws itself and handles its
 * own keys, mouse and focus. It keeps the full text, a caret index and a visible window of
 * characters [stringBegin, stringEnd) whose pixel width is cached in stringWidth, with a negative
 * value meaning the layout is stale. Editing and navigation methods either adjust that window step
 * by step or set stringWidth to -1 and repaint. paint then calls calculateStringSize to rebuild
 * the window around the caret, draws the visible text and selection, and places the caret. Text
 * changes and Enter go through processEvent straight to the registered TextListener or
 * ActionListener.
 */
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 <B>O2 Lightweight Components: Text Field</B>

 {@link O2TextField O2TextField} is a lightweight single-line text field drawn with the
 {@link horst.controls.o2 o2} library. It handles its own keyboard, mouse and focus events
 and uses the shared o2 caret instead of a native one.
 */

public class O2TextField
extends Component {
// * Attributes
  private String text;

  /**
   * Set only by processFocusEvent. paint uses it to choose between showing the caret and drawing a
   * dotted focus rectangle.
   */
  private boolean hasFocus = false;
  private boolean editable = true;
  /**
   * -1 means the preferred width follows the current text width. The constructor and setColumns
   * clamp smaller values to -1.
   */
  private int columns = - 1;
  private int pad = O2.getPad();

  /**
   * Pixel width of text[stringBegin, stringEnd). calculateStringSize rebuilds it on the next paint
   * or getPreferredSize whenever it is negative.
   */
  private int stringWidth   = -1;  //<-- Used as invalidation flag
  /**
   * Half-open range of text indices that is currently drawn.
   */
  private int stringBegin;
  private int stringEnd;
  /**
   * -1 means no selection, and selectionEnd is then ignored. The anchor may be greater than
   * selectionEnd, so readers order the two with min/max.
   */
  private int selectionStart = -1;
  private int selectionEnd;
  private int caretPos;
  /**
   * Caret x offset from the start of the visible text, that is, the width of text[stringBegin,
   * caretPos).
   */
  private int caretPixel;

  /**
   * Width left for text after subtracting descent, pad and border on both sides. The literal
   * values are placeholders used until the first layout.
   */
  private int fieldWidth   = 100;
  private int stringHeight = 9;
  private int maxDescent   = 3;

  private Font font;
  private FontMetrics fontMetrics;

  private ActionListener actionListener;
  private TextListener   textListener;
 
  /**
   * Attached to this field with setComponent on focus or mouse press, and released on focus loss
   * or removeNotify only if it still points here.
   */
  private O2Caret caret;

  private final static int borderWidth = 1;

//* Constructors

  public O2TextField() {
    this("", -1);
  }

  public O2TextField(int columns) {
    this("", columns);
  }

  public O2TextField(String text) {
    this(text, -1);
  }

  /**
   * The string is stored as given. Every method calls text.length() on it, so it must be non-null.
   */
  public O2TextField(String string, int columns) {
    this.text = string;
    this.columns = Math.max(-1, columns);
    setBackground(Color.white);
    caret = O2.getCaret();
    // Enabling these masks lets the process*Event overrides below run without any registered
    // listeners. The masks are distinct bits, so adding them equals OR-ing them.
    enableEvents(AWTEvent.KEY_EVENT_MASK + AWTEvent.FOCUS_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

//* Methods

  private void activateCaret() {
    // Skips placing the caret while caretPixel and stringHeight are stale.
    if (stringWidth < 0)
      return;  //<-- Caret not drawn correctly!!!

      // Baseline that centres the text vertically: a height of 20 with stringHeight 12 gives
      // (20+12)/2 = 16.
      int yAscent     = ((getSize()).height + stringHeight) / 2;

      // The x position uses the same left inset that paint passes to drawString, plus caretPixel,
      // so the caret sits on the character boundary.
      caret.activate(this,
                     maxDescent + pad + borderWidth + caretPixel, //<-- X     position from w/in component
                     yAscent + maxDescent    - borderWidth, //<-- Y-max  position from w/in component
                     yAscent - stringHeight  - maxDescent + borderWidth); // <-- Y-min  position from w/in component
  }

  public void addActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.add(actionListener, al);
  }
 
  public void addTextListener(TextListener tl) {
    textListener = AWTEventMulticaster.add(textListener, tl);
  }

  /**
   * Each early return leaves stringWidth as it was, so callers that enter with a negative value
   * see it still negative and give up drawing.
   */
  private void calculateStringSize() {
//* This gets string height, visible part of the string, caret pixel location

    String string; 
    int stringLen;
    Dimension d;

    // Metrics are fetched lazily and cached. setFont clears them so the next layout uses the new
    // font.
    if (fontMetrics == null) {
      Font f = getFont();
      if (f == null)
        return;  //<-- Strings not drawn correctly!!!
      fontMetrics = getFontMetrics(f);
      if (fontMetrics == null)
        return;  //<-- Strings not drawn correctly!!!
    }

    stringHeight = O2.getStringHeight(fontMetrics);
    maxDescent = fontMetrics.getMaxDescent();

    d = getSize();
    if (d == null)
      return;  //<-- String not drawn correctly!!!

    // With width 100, maxDescent 3, pad 2 and border 1, this gives 100 - 2*6 = 88.
    fieldWidth = d.width - 2 * (maxDescent + pad + borderWidth);
    string = text;
    stringLen = string.length();
    
    // Clamps the caret into [0, length] in case the text was shortened.
    if (caretPos < 0) 
      caretPos = 0;
    if (caretPos > stringLen) 
      caretPos = stringLen;

    // Measures the whole string only when it is short. With fieldWidth 88 and stringHeight 11, the
    // limit is 4*88/11 = 32 characters. Longer strings go straight to the character-by-character
    // walk below.
    if (stringLen < (4 * fieldWidth / stringHeight))  //<-- Avoid long slow calculations
    {
      stringWidth = fontMetrics.stringWidth(string);

//* If whole string fits into fieldWidth, good!
      if (stringWidth < fieldWidth)
      {
        // The whole text fits, so the window is the entire string and caretPixel is measured from
        // index 0.
        stringBegin = 0;
        stringEnd   = stringLen;
        caretPixel = (caretPos == 0) 
                   ? 0 
                   : (caretPos == stringLen) 
                   ? stringWidth
                   : fontMetrics.stringWidth(string.substring(0, caretPos));
        return;
      }
    }

// * Some parts of string not visible

    stringWidth = 0;
    stringEnd = caretPos;
    caretPixel = 0;

    if (caretPos < stringLen) {
      char ch;
      int  charWidth;

      ch = string.charAt(caretPos);
      charWidth = fontMetrics.charWidth(ch);
      stringEnd++;
      stringWidth += charWidth;
    }

//* Now go back and continue only if stringWidth fits into component
    int oStringBegin = stringBegin;
    stringBegin = caretPos;
    if (stringBegin > oStringBegin) {
      boolean done;
      do {
        done = true;
        char ch = string.charAt(stringBegin-1);
        int charWidth = fontMetrics.charWidth(ch);
        // The strict comparison keeps the visible text narrower than fieldWidth.
        if (stringWidth + charWidth < fieldWidth)
        {
          done = false;
          stringBegin--;
          stringWidth   += charWidth; 
          // Each character added on the left lies between the window start and the caret, so it
          // also shifts the caret right.
          caretPixel += charWidth; 
        }
      } while(stringBegin > oStringBegin && !done);
    }
    
    // Fills any width left over on the right.
    tryToIncreaseStringEnd();
  }

  /**
   * Drops any selection without deleting it, then removes the character before the caret. The
   * cached window is adjusted in place unless it is stale or the caret reaches its first
   * character.
   */
  public void deleteCharacterLeft() {
    if (selectionStart >= 0) { selectionStart = -1; myRepaint(); }
    if (caretPos > 0) {
        char ch = text.charAt(caretPos-1);
        text = text.substring(0, caretPos-1) + text.substring(caretPos, text.length());

      caretPos--;
      // Keeps stringEnd on the same character now that everything has shifted left by one.
      stringEnd--;
      if (stringWidth == -1 || caretPos <= stringBegin) {
        // Scrolls back up to 5 characters, so 12 becomes 7 and 3 becomes 0, and forces a full
        // layout.
        stringBegin = Math.max(0, stringBegin-5);
        stringWidth = -1;
      } 
      else {
        // Uses the removed character's width: the caret and the window width both shrink by it,
        // and then the freed space is refilled from the right.
        int charWidth = fontMetrics.charWidth(ch);
        caretPixel -= charWidth;
        stringWidth -= charWidth; 
        tryToIncreaseStringEnd();
      }
      myRepaint();
      fireTextEvent();
    }
  }

  /**
   * The caret index and caretPixel stay unchanged because the text left of the caret does not
   * change. Only the window width shrinks and is refilled.
   */
  public void deleteCharacterRight() {
    if (selectionStart >= 0) { selectionStart = -1; myRepaint(); }
    if (caretPos < text.length()) {
        char ch = text.charAt(caretPos);
        text = text.substring(0, caretPos) + text.substring(caretPos + 1, text.length());
      stringEnd--;
      if (stringWidth != -1) { 
        stringWidth -= fontMetrics.charWidth(ch) ; 
        tryToIncreaseStringEnd();
      }
      myRepaint();
      fireTextEvent();
    }
  }

  /**
   * Goes through the processEvent override, so the TextListener is called synchronously on the
   * calling thread.
   */
  private void fireTextEvent() {
    processEvent(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
  }

  public int getCaretPosition() {
    return caretPos;
  }

  public int getColumns() {
    return columns;
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public int getPad() {
    return pad;
  }

  /**
   * May run the layout before the first paint. Without a font or a size it falls back to 14x14.
   */
  public Dimension getPreferredSize() {
    if (stringWidth < 0) { // <-- Before painting, these are not made!!!
      calculateStringSize();
      if (stringWidth < 0)
        return new Dimension(14,14);  //<-- Lousy default if nothing is known.
    }

    // Both-side inset. For example, maxDescent 3 and pad 2 give 2*(3+2+1) = 12.
    int descentPadBorder2 = 2 * (maxDescent + pad + borderWidth);
    if (columns >= 0) {
      // Each column counts as ~80% of the string height.
      return new Dimension(columns * stringHeight * 4 / 5 + descentPadBorder2 + borderWidth, stringHeight + descentPadBorder2);
    }
    // With columns at -1, the preferred width tracks the current text, so it changes as the user
    // types.
    return new Dimension(fontMetrics.stringWidth(text) + descentPadBorder2, stringHeight + descentPadBorder2);
  }

  /**
   * Returns "" when there is no selection. The substring always runs from the lower index to the
   * higher one.
   */
  public String getSelectedText() {
    return selectionStart < 0 ? ""
                              : text.substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
  }

  public int getSelectionEnd() {
    // Returns -1 whenever there is no selection, even if selectionEnd still holds an old value.
    return selectionStart < 0 ? -1 : selectionEnd;
  }

  public int getSelectionStart() {
    return selectionStart;
  }

  public String getText() {
    return text;
  }

  /**
   * Typing replaces the selection. selectionDelete marks the layout stale, so the incremental
   * update below is then skipped.
   */
  public void insertCharacter(char ch) {
    if (selectionStart >= 0) 
      selectionDelete();
    text = text.substring(0, caretPos) + ch + text.substring(caretPos, text.length());
    caretPos++;
    // Keeps stringEnd on the same character after the insert shifts the text right.
    stringEnd++;
    // Adjusts the cached window in place only while the layout is valid.
    if (stringWidth >= 0) {
      int charWidth = fontMetrics.charWidth(ch);
      caretPixel += charWidth;
      stringWidth += charWidth;
      // Once the window overflows, stringBegin scrolls forward by at most 5 characters. It never
      // passes caretPos - 1, so the character just typed stays visible.
      if (stringWidth >= fieldWidth) {
        // Visible part no longer fits: scroll if the caret is at its end, then recalculate
        if (caretPos >= stringEnd-1)
          stringBegin = Math.min(caretPos - 1, stringBegin + 5);
        stringWidth = -1;
      }
    }
    myRepaint();
    fireTextEvent();
  }

  public boolean isEditable() {
    return editable;
  }

  /**
   * Reporting true lets keyboard focus traversal include this component.
   */
  public boolean isFocusTraversable () {
    return true;
  }

  /**
   * Clears any selection. The next paint rebuilds the window around index 0.
   */
  public void moveCaretBegin() {
    selectionStart = -1;
    caretPos = 0;
    stringWidth = -1;
    myRepaint();
  }

  public void moveCaretEnd() {
    selectionStart = -1;
    caretPos = text.length();
    stringWidth = -1;
    myRepaint();
  }


  /**
   * Cheap path: only the caret image moves, and the text is not redrawn. When the layout is stale,
   * or the caret would land on the window's first character, it scrolls back up to 5 characters
   * and repaints fully.
   */
  public void moveCaretLeft() {
    if (selectionStart >= 0) { selectionStart = -1; myRepaint(); }
    if (caretPos > 0) {
      if (stringWidth == -1 || caretPos <= stringBegin+1) {
        caretPos--;
        stringBegin = Math.max(0, stringBegin-5);
        stringWidth = -1;
        myRepaint();
      }
      else {
        getGraphics(); //<-- Really a hack because we need graphics to deactivate
        caret.deactivate(this);
        caretPos--;
        // caretPos is decremented first, so the width subtracted is that of the character now right
        // of the caret.
        caretPixel -= fontMetrics.charWidth(text.charAt(caretPos));
        activateCaret();
      }
    }
  }

  /**
   * Scrolls forward when the caret is on the last visible character and more text lies beyond the
   * window. Otherwise only the caret image moves.
   */
  public void moveCaretRight() {
    if (selectionStart >= 0) { selectionStart = -1; myRepaint(); }
    if (caretPos < text.length()) {
      if (stringWidth == -1 || (caretPos >= stringEnd-1 && text.length() > stringEnd)) {
          stringBegin = Math.min(caretPos, stringBegin+5);
        caretPos++;
        stringWidth = -1;  // This is set so triggers recalc.
        myRepaint();
      }
      else {
        getGraphics();
        caret.deactivate(this);
        // Adds the width of the character being passed before the index moves, which mirrors
        // moveCaretLeft.
        caretPixel += fontMetrics.charWidth(text.charAt(caretPos));
        caretPos++;
        activateCaret();
      }
    }
  }

  /**
   * Each moveSelection method keeps selectionStart as the anchor, setting it to the caret if there
   * is no selection, and sets selectionEnd to the new caret. Selections can therefore run
   * backwards.
   */
  public void moveSelectionEnd() {
    if (selectionStart < 0) selectionStart = caretPos;
    selectionEnd = caretPos = text.length();
    stringWidth = -1;
    myRepaint();
  }

  public void moveSelectionLeft() {
    if (selectionStart < 0) selectionStart = caretPos;
    if (caretPos > 0)        caretPos--;
    selectionEnd = caretPos;
    stringWidth = -1;
    myRepaint();
  }

  public void moveSelectionRight() {
    if (selectionStart < 0) selectionStart = caretPos;
    if (caretPos < text.length())   caretPos++;
    selectionEnd = caretPos;
    stringWidth = -1;
    myRepaint();
  }

  public void moveSelectionStart() {
    if (selectionStart < 0) selectionStart = caretPos;
    selectionEnd = caretPos = 0;
    stringWidth = -1;
    myRepaint();
  }
 
  /**
   * Maps an x pixel to the nearest character boundary inside the visible window. It does nothing
   * while the layout is stale, so clicks before the first paint are ignored.
   */
  public void moveSelectionTo(int xPixel) {
    if (stringWidth == -1)
      return;

    int oCaretPos = caretPos;
    if (stringEnd > stringBegin) {
      String string    = text;
      // Starts at the same left inset that paint uses for the text.
      int cumulative = pad + borderWidth + maxDescent; //<-- faster than fontMetrics.stringWidth
      int begin        = stringBegin;
      int current      = fontMetrics.charWidth(string.charAt(begin));
      
      // Walks while the right edge of the current character is left of x, stopping at the last
      // visible character.
      while(begin < stringEnd-1 && cumulative + current < xPixel) {
        cumulative += current;
        begin++;
        current = fontMetrics.charWidth(string.charAt(begin));
      }
      // Picks the closer edge. With cumulative 40, a character width of 8 and x 43, |40-43| = 3
      // beats 5, so the caret goes before the character. With x 45, 5 loses to 3, so it goes
      // after.
      if (Math.abs(cumulative - xPixel) < Math.abs(cumulative + current - xPixel))
        caretPos = begin;
      else
        caretPos = begin+1;
    }

    // Repaints only when something changed. A mouse press first clears selectionStart, so the
    // press anchors an empty selection, and drags or the release move only its end.
    if (selectionStart < 0 || caretPos != oCaretPos || selectionEnd != caretPos) {
      if (selectionStart < 0) selectionStart = caretPos;
      selectionEnd = caretPos;
      stringWidth = -1;  // Can't safely assume stringEnd same!!!
      myRepaint();
    }
  }

  /**
   * Paints immediately with a Graphics from getGraphics instead of queueing a repaint. Any
   * Throwable from painting is caught and ignored, and the Graphics is disposed afterwards.
   */
  public void myRepaint() {
    Graphics g = null;
    try{paint(g = getGraphics());} catch(Throwable e) {}
    if (g != null)
      g.dispose();
  }

  /**
   * Forces a full layout on the next paint without repainting now.
   */
  public void needsToBeRecalculated() {
   stringWidth = -1;
  }

  /**
   * The caret is taken off before redrawing and placed again at the end, only when the field has
   * focus and is editable.
   */
  public void paint(Graphics g) {
   if (g == null) return;
   caret.deactivate(this);
  
   int width  = getSize().width;
   if (stringWidth >= 0 && fieldWidth != (width-2*(maxDescent-pad-borderWidth)))
     stringWidth = -1;
   int height = getSize().height;
   Color background = getBackground();
   Color foreground = getForeground();
   O2.drawBox(g, 0, 0, width, height, false, pad > 0, background);

   if (stringWidth < 0) {
     calculateStringSize();
     if (stringWidth < 0)
       return;  //<-- Strings not drawn correctly!!!
   }

   int yAscent     = (height + stringHeight) / 2;

   g.setFont(getFont());

   String string = text;
   int stringLen = string.length();
   // Clamps the cached window so the substring calls cannot throw if the text became shorter than
   // the window.
   if (stringBegin < 0 || stringBegin > stringLen)
     stringBegin = O2.minMax(0, stringLen, stringBegin);
   if (stringEnd < 0 || stringEnd > stringLen)
     stringEnd   = O2.minMax(0, stringLen, stringEnd);

   O2.drawString(g, 
                 (stringBegin == 0 && stringEnd == stringLen) ? string 
                                                              :string.substring(stringBegin, stringEnd), 
                 maxDescent + pad + borderWidth, 
                 yAscent, 
                 isEnabled(),
                 background, 
                 foreground);

   // Draws over the plain text only the part of the selection that overlaps the window, as white
   // text on dark blue.
   if (selectionStart >= 0 && isEnabled()) {
     int tSelectionStart = selectionStart;
     int tSelectionEnd   = selectionEnd;
     // Normalises a backward selection, so start 8 and end 3 become 3..8.
     if (tSelectionStart > tSelectionEnd) {
       int ti = tSelectionStart;
       tSelectionStart  = tSelectionEnd;
       tSelectionEnd   = ti;
     }
     if (tSelectionStart < stringEnd && tSelectionEnd > stringBegin) {
        // The highlight starts after the visible text that precedes the selection, or at the
        // window start if the selection begins off-screen to the left.
        int selectionStartPixel = maxDescent + pad + borderWidth 
                                + fontMetrics.stringWidth(string.substring(stringBegin,Math.max(stringBegin, tSelectionStart)));
   
       String visibleSelectionString = string.substring(Math.max(stringBegin,tSelectionStart),Math.min(stringEnd, tSelectionEnd));
       int    selectionWidthPixel    = fontMetrics.stringWidth(visibleSelectionString);

       g.setColor(Color.blue.darker().darker());
       // The box spans from maxDescent above the ascent line to maxDescent below the baseline.
       g.fillRect(selectionStartPixel, yAscent - stringHeight - maxDescent,
                                       selectionWidthPixel,
                                       stringHeight + 2*maxDescent);
       g.setColor(Color.white);
       g.drawString(visibleSelectionString, selectionStartPixel, yAscent);
     }
   }
   if (hasFocus) {
     if (editable)
       activateCaret();
     else {
       // Not editable: show focus as a dotted rectangle instead of the caret
       g.setColor(foreground);
       int offset = pad == 0 ? 0 : 1;
       O2.drawDottedRect(g, 2+offset, 2+offset, width - 5 - 2*offset, height - 5 - 2*offset);
     }
   }
  }

  protected void processActionEvent(ActionEvent e) {
    if (actionListener != null && e.getID() == ActionEvent.ACTION_PERFORMED)
      actionListener.actionPerformed(e);
  }

  /**
   * Action and text events created by this class are delivered here directly to the listeners. All
   * other events use Component's normal dispatch.
   */
  protected void processEvent(AWTEvent e) {
    if (e instanceof ActionEvent)
      processActionEvent((ActionEvent)e);
    else
    if (e instanceof TextEvent)
      processTextEvent((TextEvent)e);
    else
      super.processEvent(e);
  }

  /**
   * The hasFocus checks make repeated gained or lost events no-ops. On loss, the caret is released
   * only if no other component has taken it.
   */
  public void processFocusEvent(FocusEvent e) {
    int id = e.getID();
    if (id == FocusEvent.FOCUS_GAINED) {
      if (! hasFocus) {
        hasFocus = true;
        caret.setComponent(this);
        myRepaint();
      }
    } else
    if (id == FocusEvent.FOCUS_LOST) {
      if (hasFocus) {
        hasFocus = false;
        if (caret.getComponent() == this) {
          caret.setComponent(null);
        }
        myRepaint();
      }
    }
    super.processFocusEvent(e);
  }

  /**
   * Only KEY_PRESSED changes the field. When disabled, nothing is processed, not even by super.
   * When not editable, only super runs.
   */
  public void processKeyEvent (KeyEvent e) {
    if (! isEnabled())
      return;
    if (! editable) {
      super.processKeyEvent(e);  //<-- Propagate traverse keys, if got.
      return;
    }
    int id = e.getID();
    if (id == KeyEvent.KEY_PRESSED) {
      if (! hasFocus)
        requestFocus();
      boolean shift       = e.isShiftDown();
      boolean ctrl        = e.isControlDown();
      boolean ctrlShift   = ctrl && shift;
      boolean alt         = e.isAltDown();
      boolean plain       = (!shift) && (!ctrl) && (!alt);
      // With Ctrl+Shift, both flags are cleared. Such combinations then match no shortcut and fall
      // into the no-insert branch, so Ctrl+Shift+C neither copies nor inserts.
      if (ctrlShift)
        ctrl = shift = false;
      int vk = e.getKeyCode();
      char ch = e.getKeyChar();
      if (vk == KeyEvent.VK_ENTER) {
        // Plain or Shift+Enter fires an ActionEvent whose command is the current text. Ctrl or Alt
        // with Enter does nothing.
        if (plain || shift)
          processEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText()));
      }
      else if (vk == KeyEvent.VK_SHIFT) {}
      else if (vk == KeyEvent.VK_BACK_SPACE) {
        if (plain || shift)
          deleteCharacterLeft();
      }
      else if (vk == KeyEvent.VK_LEFT || vk == KeyEvent.VK_UP) {
        // Up and Down act like Left and Right because the field has a single line.
        if (plain) moveCaretLeft();
        else
        if (shift) moveSelectionLeft();
      }
      else if (vk == KeyEvent.VK_RIGHT || vk == KeyEvent.VK_DOWN) {
        if (plain) moveCaretRight();
        else
        if (shift) moveSelectionRight();
      }
      else if (vk == KeyEvent.VK_HOME || vk == KeyEvent.VK_PAGE_UP) {
        if (plain) moveCaretBegin();
        else
        if (shift) moveSelectionStart();
      }
      else if (vk == KeyEvent.VK_END || vk == KeyEvent.VK_PAGE_DOWN) {
        if (plain) moveCaretEnd();
        else
        if (shift) moveSelectionEnd();
      }
      else if (vk == KeyEvent.VK_DELETE) {
        if (plain) deleteCharacterRight();
      }
      else if (vk == KeyEvent.VK_INSERT) {
        if (shift) selectionPaste(); // Windows
      }
      else if (vk == KeyEvent.VK_TAB || vk == KeyEvent.VK_ESCAPE) {
        // Don't insert these into string!
      }
      else
      if (ctrl) 
      {
        // Ctrl shortcuts for copy, cut, paste and select all.
        if (vk == KeyEvent.VK_C) selectionCopy();
        else
        if (vk == KeyEvent.VK_X) selectionCut();
        else
        if (vk == KeyEvent.VK_V) selectionPaste();
        else
        if (vk == KeyEvent.VK_A) selectAll();
        else
        if (vk == KeyEvent.VK_DELETE) selectionDelete();
      }
      else
      if (alt || ctrlShift || ch == '\0' || ch == KeyEvent.CHAR_UNDEFINED) {
        // Don't insert this
      }
      else {
        insertCharacter(e.getKeyChar());
      }
    }
    // Runs after the field's own handling so that any key listeners still receive the event.
    super.processKeyEvent(e);
  }

  public void processMouseEvent (MouseEvent e) {
    if (! isEnabled())
      return;
    int id = e.getID();
    if (id == MouseEvent.MOUSE_PRESSED) {
      // Reacts only when neither the middle nor the right button is down.
      if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == 0 && (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
        if (hasFocus) {
          // Already focused but the caret was taken by another component, so it is taken back.
          if (editable && caret.getComponent() != this) {
            caret.setComponent(this);
            myRepaint();
          }
        }
        else
        {
          requestFocus();
        }
        // Clearing the selection first makes moveSelectionTo anchor a new, empty selection at the
        // click point.
        if (isEditable()) {
          selectionStart = -1;
          moveSelectionTo(e.getX());
        }
      }
    }
    else
    if (id == MouseEvent.MOUSE_RELEASED) {
      if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == 0 && (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
        if (isEditable()) {
          moveSelectionTo(e.getX());
        }
      }
    }
    super.processMouseEvent(e);
  }

  public void processMouseMotionEvent (MouseEvent e) {
    if (! isEnabled())
      return;
    int id = e.getID();
    // Dragging extends the selection from the anchor set by the press, and takes focus if the
    // field lacks it.
    if (id == MouseEvent.MOUSE_DRAGGED) {
      if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == 0 && (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
        if (isEditable()) {
          moveSelectionTo(e.getX());
          if (! hasFocus)
            requestFocus();
        }
      }
    }
    super.processMouseMotionEvent(e);
  }

  protected void processTextEvent(TextEvent e) {
    if (textListener != null && e.getID() == TextEvent.TEXT_VALUE_CHANGED)
      textListener.textValueChanged(e);
  }


  public void removeActionListener(ActionListener al) {
    actionListener = AWTEventMulticaster.remove(actionListener, al);
  }

  /**
   * Releases the caret so it no longer refers to a component that is being removed.
   */
  public void removeNotify() {
    if (caret.getComponent() == this)
      caret.setComponent(null);
    super.removeNotify();
  }

  public void removeTextListener(TextListener tl) {
    textListener = AWTEventMulticaster.remove(textListener, tl);
  }

  /**
   * Ignored unless both ends lie within [0, length]. The caret does not move.
   */
  public void select(int start, int end) {
    if (Math.min(start,end) >= 0 && Math.max(start,end) <= text.length()) {
      selectionStart = O2.minMax(0, text.length(), start);
      selectionEnd   = O2.minMax(0, text.length(), end);
      myRepaint();
    }
  }

  public void selectAll() {
    select(0, text.length());
  }

  /**
   * Copies the selection in order and leaves the text and selection unchanged.
   */
  public void selectionCopy() {
    if (selectionStart < 0)
      return;
    O2.setClipboard(text.substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd)));
  }

  /**
   * For "abcdef" with a selection of 4..1, this copies "bcd", leaves "aef" and puts the caret at
   * 1.
   */
  public void selectionCut() {
    if (selectionStart < 0)
      return;
    int tBegin = Math.min(selectionStart, selectionEnd);
    int tEnd   = Math.max(selectionStart, selectionEnd);
    O2.setClipboard(text.substring(tBegin, tEnd));
    text = text.substring(0, tBegin) + text.substring(tEnd, text.length());
    caretPos = tBegin;
    selectionStart = -1;
    stringWidth = -1;
    myRepaint();
    fireTextEvent();
   }

  public void selectionDelete() {
    if (selectionStart < 0)
      return;
    int tBegin = Math.min(selectionStart, selectionEnd);
    int tEnd   = Math.max(selectionStart, selectionEnd);
    text = text.substring(0, tBegin) + text.substring(tEnd, text.length());
    caretPos = tBegin;
    selectionStart = -1;
    stringWidth = -1;
    myRepaint();
    fireTextEvent();
   }

  /**
   * Inserts the clipboard text at the caret without deleting the selection, which is only dropped.
   * The caret ends just after the pasted text.
   */
  public void selectionPaste() {
    selectionStart = -1;
    String s = O2.getClipboard();
    text = text.substring(0, caretPos) + s + text.substring(caretPos, text.length());
    caretPos += s.length();
    stringWidth = -1;
    myRepaint();
    fireTextEvent();
  }
 
  /**
   * Clamps the position, so -3 becomes 0 and 99 on a 5-character text becomes 5. It repaints only
   * on a change.
   */
  public void setCaretPosition(int pos) {
    pos = Math.max(0, Math.min(text.length(), pos));
    if (pos != caretPos) {
      caretPos  = pos;
      stringWidth = -1;
      myRepaint();
    }
  }
  
  public void setColumns(int c) {
    c = Math.max(-1, c);
    if (c != columns) {
      columns = c;
      stringWidth = -1;
      myRepaint();
    }
  }

  public void setEditable(boolean e) {
    if (e != editable) {
      editable = e;
      myRepaint();
    }
  }

  public void setEnabled(boolean e) {
    if (e != isEnabled()) {
      super.setEnabled(e);
      myRepaint();
    }
  }

  /**
   * The comparison is by reference. The cached metrics are dropped so the next layout measures
   * with the new font.
   */
  public void setFont(Font f) {
   if (f != getFont()) {
     stringWidth = -1;
     super.setFont(f);
     fontMetrics = null;
     myRepaint();
   }
  }
 
  public void setForeground(Color c) {
   if (c != getForeground()) {
     super.setForeground(c);
     myRepaint();
   }
  }

  public void setPad(int p) {
    p = O2.validatePad(p);
    if (pad != p) {
      pad = p;
      myRepaint();
    }
  }

  /**
   * When there is no selection, the anchor takes the same value, giving an empty selection.
   */
  public void setSelectionEnd(int end) {
    selectionEnd = O2.minMax(0, text.length(), end);
    if (selectionStart == -1)
      selectionStart = selectionEnd;
    myRepaint();
  }

  /**
   * With no current selection, the end is reset so that it collapses onto the new start.
   */
  public void setSelectionStart(int start) {
    if (selectionStart < 0)
      selectionEnd = -1;
    selectionStart = O2.minMax(0, text.length(), start);
    if (selectionEnd == -1)
      selectionEnd = selectionStart;
    myRepaint();
  }

  /**
   * Resets the caret to 0 and clears the selection. tText must be non-null for equals. Unlike the
   * editing methods, no TextEvent is fired here.
   */
  public void setText(String tText) {
     if (caretPos != 0 || selectionStart != -1  || ! tText.equals(text)) {
       stringWidth = -1;
       selectionStart = -1;
       caretPos = 0;
       text = tText;
       myRepaint();
     }
   }

   /**
    * Extends the window right while the next character still fits strictly inside fieldWidth.
    * Callers reach it only with fontMetrics already set by a layout.
    */
   private void tryToIncreaseStringEnd() {
     String string = text;
     int stringLen = string.length();
     if (stringEnd < stringLen) {
       boolean done;
       do {
         done = true;
         char ch = string.charAt(stringEnd);
         int charWidth = fontMetrics.charWidth(ch);
         if (stringWidth + charWidth < fieldWidth) {
            done = false;
           stringEnd++;
           stringWidth += charWidth; 
         }
       } while(stringEnd < stringLen && !done);
     }
   }

   /**
    * Forwards straight to paint, which draws its own background box.
    */
   public void update(Graphics g) {
     paint(g);
   }

}
