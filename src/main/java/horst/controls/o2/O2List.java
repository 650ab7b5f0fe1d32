/*
 * A scrollable single-selection list built as an AWT container: items live in an O2ArrayString,
 * and a GridBagLayout of spacers and a vertical Scrollbar frames the area where the rows are
 * drawn. Three indices drive it: topIndex is the first visible item, selectedIndex the chosen item
 * or -1, and focusIndex the keyboard cursor; insert and remove shift selectedIndex and focusIndex
 * so they keep naming the same items. Keyboard, mouse and scrollbar input move these indices
 * through lowSelect, setFocusIndex or the scrollbar listener, which scroll topIndex as needed and
 * repaint immediately. paint draws each row into a reusable off-screen image before copying it
 * out, and shows and resyncs the scrollbar only when there are more items than rows. Selection
 * changes fire ItemEvents and a double click fires an ActionEvent, both delivered through
 * processEvent to multicaster listeners.
 */
package horst.controls.o2;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class O2List extends Container implements ItemSelectable {

	/**
	 * Static, so it applies to every list: when true the arrow, Home, End and Page keys move the
	 * selection and fire ItemEvents; when false they only move the focus cursor.
	 */
	private static boolean arrowFiresItemEvent = true;
	private boolean hasFocus = false;
	private boolean raisedBorder = true;

	/**
	 * When true, the dotted focus rectangle is drawn even while the list lacks keyboard focus.
	 */
	private boolean focusIndexAlwaysHighlighted = false;
	
	private int rows;

	/**
	 * Index of the item drawn in the first row; it is also the value pushed into the scrollbar.
	 */
	private int topIndex;

	/**
	 * -1 means nothing is selected.
	 */
	private int selectedIndex = -1;

	private int focusIndex;

	/**
	 * -1 marks the cached metrics as stale; the starting height and descent are used by
	 * pixelWhichRow until a font has been measured.
	 */
	private int stringWidth = -1;
	private int stringHeight = 9;
	private int maxDescent = 3;

	private static final int MinNRows = 3;

	/*
	 * Measuring every string is expensive for long lists, so the average
	 * pixel width per character of the first 20 strings is used as a rough
	 * proxy for the width of the remaining ones.
	 */
	private double averageCharWidth = 6;

	private ActionListener actionListener;

	/**
	 * Time of the last press that did not complete a double click; it is reset to 0 after firing
	 * an action so a third quick press starts a new pair.
	 */
	private long lastActionTime;

	private ItemListener itemListener;

	private O2ArrayString items = new O2ArrayString(8);

	private Scrollbar vbar;

	private static final int borderWidth = 2;

	private static final int scrollWidth = 16;

	/**
	 * These three fields hold the last values given to the scrollbar, so paint calls setValues
	 * only when one of them differs.
	 */
	private int vbarTopIndex = -1;

	private int vbarRows = -1;

	private int vbarMax = -1;

	/**
	 * A one-row off-screen buffer, reused for every row and recreated only when the row width or
	 * height changes.
	 */
	private Image image;

	private int imageHeight;

	private int imageWidth;


	public O2List() {
		this(4);
	}

	public O2List(int rows) {
		this.rows = Math.max(MinNRows, rows);
		setBackground(Color.white);
		vbar = new Scrollbar(Scrollbar.VERTICAL, 0, rows, 0, 20);
		// A page step of one less than the row count keeps one row of overlap between pages.
		vbar.setBlockIncrement(Math.max(1,rows-1));
		vbar.setUnitIncrement(1);
		vbar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent event) {
				int oTopIndex = topIndex;
				// follow the scrollbar, clamped to the item range
				topIndex =
					Math.max(0, Math.min(items.getSize() - 1, event.getValue()));
				if (topIndex != oTopIndex) myRepaint();
				// Returns keyboard focus to the list after the scrollbar has been used.
				requestFocus();
			}
		});
		// border spacers around the list area and the scrollbar
		setLayout(new GridBagLayout());
		O2.constrain(this,new O2Spacer(borderWidth,borderWidth),0,0,1,1,0,0,
				0,
				17);
		O2.constrain(this,new O2Spacer(borderWidth,borderWidth),1,1,1,1,1,1,
				0,
				100);
		O2.constrain(this,vbar,2,1,1,1,0,0,
				0,
				100);
		O2.constrain(this,new O2Spacer(borderWidth,borderWidth),3,2,1,1,0,0,
				0,
				17);
		// Lays out the spacers and scrollbar now, before the list is first shown.
		doLayout();
		enableEvents(AWTEvent.KEY_EVENT_MASK |
				AWTEvent.MOUSE_EVENT_MASK |
				AWTEvent.MOUSE_MOTION_EVENT_MASK |
				AWTEvent.FOCUS_EVENT_MASK);
	}

	public void add(String item) {
		items.add(item);
		// Only the width cache is invalidated; nothing is repainted here, so the new item appears
		// on the next paint.
		stringWidth = -1;
	}

	public void add(String[] item, int offset, int count) {
		items.add(item, offset, count);
		stringWidth = -1;
	}

	public void addActionListener(ActionListener al) {
		actionListener = AWTEventMulticaster.add(actionListener, al);
	}

	public void addItemListener(ItemListener il) {
		itemListener = AWTEventMulticaster.add(itemListener, il);
	}

	/**
	 * The first 20 strings are measured exactly; each later string is estimated from its length
	 * times their average pixels per character, plus 10%. For example, if the first 20 hold 100
	 * characters over 600 pixels the average is 6.0, and a later 30-character string counts as
	 * round(1.1 * 6 * 30) = 198.
	 */
	private void calculateStringSize() {
		Font f = getFont();
		if (f == null) return;
		FontMetrics fm = getFontMetrics(f);
		stringHeight = O2.getStringHeight(fm);
		maxDescent = fm.getMaxDescent();
		int checkN = 20;
		// number of leading strings measured exactly for the estimate
		int n = Math.min(checkN, items.getSize());
		int cumChars = 0;
		int cumWidth = 0;
		stringWidth = 0;
		int i;
		for (i=0; i<n; i++) {
			int width = fm.stringWidth(items.get(i));
			cumChars += items.get(i).length();
			cumWidth += width;
			if (width > stringWidth) stringWidth = width;
		}
		// If no characters were measured, the average falls back to 6 pixels.
		averageCharWidth = cumChars == 0 ? 6 : (cumWidth+0.0) / cumChars;
		int widest = 0;
		// Starts at checkN, so with 20 or fewer items this loop does not run and widest stays 0.
		for (i = checkN; i<items.getSize(); i++) {
			widest = Math.max(widest, items.get(i).length());
		}
		stringWidth = Math.max(stringWidth,
				(int) Math.round(1.1 * averageCharWidth * widest));  // add 10%
				// safety
	}

	private void fireItemEvent() {
		// Going through processEvent delivers the event to itemListener synchronously, and it
		// always reports SELECTED.
		processEvent(
				new ItemEvent(this,
						ItemEvent.ITEM_STATE_CHANGED,
						getSelectedItem(),
						ItemEvent.SELECTED));
	}

	public static boolean getArrowFiresItemEvent() {
		return arrowFiresItemEvent;
	}

	public int getFocusIndex() {
		return focusIndex;
	}
	
	public boolean getFocusIndexAlwaysHighlighted() {
		return focusIndexAlwaysHighlighted;
	}
	
	public String getItem(int index) {
		return items.get(index);
	}

	public int getItemCount() {
		return items.getSize();
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		if (stringWidth < 0) {
			calculateStringSize();
			if (stringWidth < 0) {
				return new Dimension(14,14);
				// fallback size while getFont() returns null
			}
		}
		// The width is the widest string plus a maxDescent margin on each side, the borders and
		// the scrollbar column even when no bar is shown; with stringWidth 100, maxDescent 3 and
		// stringHeight 12 this gives 126 wide, and 4 rows give 4 * 18 + 4 = 76 high.
		return new Dimension(stringWidth + 2*maxDescent +
				2 * borderWidth +
				scrollWidth,
				rows*(stringHeight + 2*maxDescent) + 2 * borderWidth);
	}

	public boolean getRaisedBorder() {
		return raisedBorder;
	}
	
	public int getRows() {
		return rows;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String getSelectedItem() {
		return items.get(selectedIndex);
	}

	public Object[] getSelectedObjects() {
		// Returns an empty array without reading items when nothing is selected.
		if (selectedIndex < 0) return new Object[0];
		return new Object[] {getSelectedItem()};
	}
	
	public int getStringHeight() {
		if (stringWidth < 0) calculateStringSize();
		return stringHeight;
	}

	public int getStringWidth() {
		if (stringWidth < 0) calculateStringSize();
		return stringWidth;
	}


	public void insert(String item, int where) {
		items.insert(item, where);
		// A selection at or after the insert point moves down one so it still names the same item.
		if (selectedIndex >= where) selectedIndex++;
		// The focus row shifts too while it names an item.
		if (focusIndex >= where && focusIndex < items.getSize() - 1) focusIndex++;
		stringWidth = -1;
	}

	public boolean isFocusTraversable() {
		return true;
	}

	/**
	 * Returns true only when the selection changed. Asking for the current selection just moves
	 * the focus cursor to it, so with nothing selected a request for -1 moves focus to item 0; any
	 * other out-of-range index is ignored.
	 */
	public boolean lowSelect(int index, boolean generateItemEvent) {
		if (index == selectedIndex) {
			setFocusIndex(index);
			return false;
		}
		if (index < 0 || index >= items.getSize()) {
			return false;
		}
		selectedIndex = index;
		// The focus cursor follows the new selection, and validateAndPaint then scrolls it into
		// view.
		focusIndex = index;
		validateAndPaint();
		if (generateItemEvent) fireItemEvent();
		return true;
	}

	public void myRepaint() {
		Graphics graphics = getGraphics();
		// Paints now on the component's own Graphics; when that is null, paint returns without
		// drawing.
		paint(graphics);
		if (graphics != null) graphics.dispose();
	}

	public void needsToBeRecalculated() {
		stringWidth = -1;
	}

	public void paint(Graphics graphics) {
		if (graphics == null) return;
		if (stringWidth < 0) {
			calculateStringSize();
			if (stringWidth < 0) {
				return; // no font available yet
			}
		}
		Color background = getBackground();
		int width = getSize().width;
		int height = getSize().height;
		if (raisedBorder) {
		  O2.drawBox(graphics,
				0, 0, width, height, false, true, null);
		}
		else {
			graphics.setColor(Color.black);
			graphics.drawRect(0, 0, width-1, height-1);
			graphics.setColor(Color.white);
			graphics.drawRect(1, 1, width-3, height-3);
		}
		int itemsSize = items.getSize();
		// The scrollbar is needed only when there are more items than visible rows.
		boolean needScrollbar = itemsSize > rows;
		int x = borderWidth;
		int y = borderWidth;
		// Text is inset by maxDescent from the left, and its baseline sits maxDescent +
		// stringHeight below each row's top; with stringHeight 12 and maxDescent 3 each row is 18
		// pixels tall with the baseline at 15.
		int textX = maxDescent;
		int textYOffset = maxDescent + stringHeight;
		int yInc = stringHeight + 2*maxDescent;
		
		// The row width leaves out the scrollbar column only while the bar is shown.
		int fieldWidth = width - 2*borderWidth - (needScrollbar ? scrollWidth : 0);
		if (image == null ||
				imageWidth != fieldWidth || imageHeight != yInc) {
			// need to create image instead of recycling it
			imageWidth = fieldWidth;
			imageHeight = yInc;
			try {
				image = createImage(imageWidth, imageHeight);
			} catch (Throwable error)  // just in case
			{
				// skip this paint; the image is created again next time
				image = null;
				return;
			}
		}
		Graphics imageG = image.getGraphics();
		Color tForeground = isEnabled() ? getForeground() : Color.gray;
		graphics.setFont(getFont());
		for (int row = 0; row < rows; row++) {
			// The selected row gets a dark blue fill and white text, and the focus row gets a
			// dotted rectangle only while the list has focus or the always-highlight flag is set.
			boolean thisSelected = (selectedIndex == row + topIndex);
			boolean thisFocus = (focusIndex == row + topIndex && 
					(focusIndexAlwaysHighlighted || hasFocus));
			String s = items.get(row + topIndex);
			imageG.setColor(thisSelected ? Color.blue.darker().darker() :
				background);
			imageG.fillRect(0,0,fieldWidth, yInc);
			if (thisFocus) {
				imageG.setColor(thisSelected ? Color.white : Color.black);
				O2.drawDottedRect(imageG,0,0, fieldWidth - 1, yInc - 1);
			}
			O2.drawString(imageG, s, textX, textYOffset,
					isEnabled(),
					background,
					thisSelected ? Color.white :
						tForeground);
			// Each row is composed in the image and copied as a whole, then y advances to the next
			// row.
			graphics.drawImage(image,x, y,null);
			y += yInc;
		}
		imageG.dispose();
		// Any space left below the last row is filled with the background color.
		int ty = height - borderWidth - y;
		if (ty > 0) {
			graphics.setColor(background);
			graphics.fillRect(x, y, fieldWidth, ty);
		}
		if (needScrollbar) {
			vbar.setVisible(true);
			vbar.setBounds(width - borderWidth - scrollWidth, borderWidth,
					scrollWidth, height - 2*borderWidth);
			// setValues runs only when the top index, row count or item count has changed; the
			// assignments inside its argument list update the cache at the same time, and
			// otherwise the bar is only repainted.
			if (vbarTopIndex != topIndex ||
					vbarRows != rows ||
					vbarMax != itemsSize) {
				vbar.setValues(vbarTopIndex = topIndex, vbarRows = rows,
						0, vbarMax = itemsSize);
			}
			else vbar.paint(graphics);
			
		}
		else vbar.setVisible(false);
	}

	/**
	 * The row is (y - border) / rowHeight from the top item; with rowHeight 18, y 40 and topIndex
	 * 5 this gives 5 + 38 / 18 = 7. The result is not clamped, and lowSelect ignores out-of-range
	 * rows.
	 */
	public int pixelWhichRow(int y) { // index of the item under pixel row y
		y -= borderWidth;
		int yInc = stringHeight + 2*maxDescent;
		return topIndex + y / yInc;
	}

	protected void processActionEvent(ActionEvent event) {
		if (actionListener != null &&
				event.getID() == ActionEvent.ACTION_PERFORMED)
		{
			actionListener.actionPerformed(event);
		}
	}

	protected void processEvent(AWTEvent event) {
		// ActionEvents and ItemEvents go to this class's own dispatchers; every other event is
		// handled by Container.
		if (event instanceof ActionEvent) {
			processActionEvent((ActionEvent) event);
		}
		else if (event instanceof ItemEvent) {
			processItemEvent((ItemEvent) event);
		}
		else super.processEvent(event);
	}

	public void processFocusEvent(FocusEvent event) {
		int id = event.getID();
		if (id == FocusEvent.FOCUS_GAINED) {
			if (!hasFocus) {
				hasFocus = true;
				myRepaint();
			}
		}
		else if (id == FocusEvent.FOCUS_LOST) {
			if (hasFocus) {
				hasFocus = false;
				// On focus loss the cursor snaps back to the selection, or to 0 when nothing is
				// selected, since setFocusIndex clamps; setFocusIndex repaints, otherwise a
				// repaint removes the focus rectangle.
				if (focusIndex != selectedIndex) {
					setFocusIndex(selectedIndex);
				}
				else {
					myRepaint();
				}
			}
		}
		// Calling super last lets registered FocusListeners still receive the event.
		super.processFocusEvent(event);
	}

	protected void processItemEvent(ItemEvent event) {
		if (itemListener != null &&
				event.getID() == ItemEvent.ITEM_STATE_CHANGED)
		{
			itemListener.itemStateChanged(event);
		}
	}

	public void processKeyEvent(KeyEvent event) {
		if (!isEnabled()) return;
		int id = event.getID();
		if (id == KeyEvent.KEY_PRESSED) {
			int vk = event.getKeyCode();
			if (vk == KeyEvent.VK_ENTER) {
				// Enter selects the item under the focus cursor and fires an ItemEvent if that
				// changes the selection.
				lowSelect(focusIndex, true);
			}
			else if (vk == KeyEvent.VK_LEFT ||
					vk == KeyEvent.VK_UP) {
				// When moving the selection, stepping past either end gives an out-of-range index
				// that lowSelect ignores, so for example Up at item 0 does nothing.
				if (arrowFiresItemEvent) lowSelect(selectedIndex - 1, true);
				else setFocusIndex(focusIndex - 1);
			}
			else if (vk == KeyEvent.VK_RIGHT ||
					vk == KeyEvent.VK_DOWN) {
				if (arrowFiresItemEvent) lowSelect(selectedIndex + 1, true);
				else setFocusIndex(focusIndex + 1);
			}
			else if (vk == KeyEvent.VK_HOME) {
				if (arrowFiresItemEvent) lowSelect(0, true);
				else setFocusIndex(0);
			}
			else if (vk == KeyEvent.VK_END) {
				if (arrowFiresItemEvent) lowSelect(items.getSize() - 1, true);
				else setFocusIndex(items.getSize() - 1);
			}
			else if (vk == KeyEvent.VK_PAGE_UP) {
				// Page keys step rows - 1 items and are clamped to the list; with 4 rows and item
				// 10 selected, Page Up selects item 7.
				if (arrowFiresItemEvent) lowSelect(Math.max(0, selectedIndex -
						(rows - 1)), true);
				else setFocusIndex(focusIndex - (rows - 1));
			}
			else if (vk == KeyEvent.VK_PAGE_DOWN) {
				if (arrowFiresItemEvent) lowSelect(Math.min(items.getSize() - 1,
						selectedIndex + (rows - 1)), true);
				else setFocusIndex(focusIndex + (rows - 1));
			}
		}
		super.processKeyEvent(event);
	}

	public void processMouseEvent(MouseEvent event) {
		if (!isEnabled()) return;
		int id = event.getID();
		// Only a press without the button-2 or button-3 modifier selects; all other mouse events
		// go straight to super.
		if (id == MouseEvent.MOUSE_PRESSED &&
				(event.getModifiers() & InputEvent.BUTTON2_MASK) == 0 &&
				(event.getModifiers() & InputEvent.BUTTON3_MASK) == 0)
		{
			if (!hasFocus) requestFocus();
	  		// Mouse listeners see the press before the selection changes.
	  		super.processMouseEvent(event);
			lowSelect(pixelWhichRow(event.getY()), true);
			long currentTime = System.currentTimeMillis();
			// Two presses closer together than O2.getDoubleClickMS fire an ActionEvent for the
			// selected item, even if the second press did not change the selection.
			if (currentTime - lastActionTime < O2.getDoubleClickMS()) {
				processEvent(
						new ActionEvent(
								this,
								ActionEvent.ACTION_PERFORMED,
								getSelectedItem()));
				lastActionTime = 0L;
			}
			else {
				lastActionTime = currentTime;
			}
		}
		else {
	  		super.processMouseEvent(event);
		}
	}

	public void processMouseMotionEvent(MouseEvent event) {
		if (!isEnabled()) return;
		super.processMouseMotionEvent(event);
	}

	public void remove(int index) {
		if (index < 0 || index >= items.getSize()) return;
		// Removing the selected item clears the selection, and indices after the removed item move
		// up one.
		if (selectedIndex == index) selectedIndex = -1;
		if (selectedIndex > index) selectedIndex--;
		if (focusIndex > index) focusIndex--;
        items.delete(index, index);
        myRepaint();
    }
	
	public void remove(String item) {
		// Only the first item equal to the argument is removed, because the loop breaks after it.
		for (int i = 0; i < items.getSize(); i++) {
			if (items.get(i).equals(item)) {
				if (selectedIndex == i) selectedIndex = -1;
				if (selectedIndex > i) selectedIndex--;
				if (focusIndex > i) focusIndex--;
				items.delete(i, i);
		        myRepaint();
				break;
			}
		}
    }
	
	public void removeActionListener(ActionListener al) {
		actionListener = AWTEventMulticaster.remove(actionListener, al);
	}

    public void removeAll() {
		items.clear();
		// Every index is reset so none points into the emptied list.
		selectedIndex = -1;
		focusIndex = 0;
		topIndex = 0;
        myRepaint();
    }

    public void removeItemListener(ItemListener il) {
		itemListener = AWTEventMulticaster.remove(itemListener, il);
	}

    public void replaceItem(String newValue, int index) {
		items.set(index, newValue);
        myRepaint();
    }

	public void select(int index) {
		// Unlike user input, programmatic selection fires no ItemEvent.
		lowSelect(index, false);
	}

	public static void setArrowFiresItemEvent(boolean enabled) {
		arrowFiresItemEvent = enabled;
	}

	public void setEnabled(boolean enabled) {
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			vbar.setEnabled(enabled);
			myRepaint();
		}
	}

	public void setFocusIndex(int index) {
		// The index is clamped to 0..size-1, and an empty list gives 0. The list scrolls only as
		// far as needed; with 4 rows, topIndex 0 and index 6, topIndex becomes 3.
		index = Math.min(index, items.getSize() - 1);
		if (index < 0) index = 0;
		if (index != focusIndex) {
			if (index < topIndex) topIndex = index;
			else if (index > topIndex + rows - 1) topIndex =
				index - rows + 1;
			focusIndex = index;
			myRepaint();
		}
	}
	
	public void setFocusIndexAlwaysHighlighted(boolean highlighted) {
		// No repaint happens here, so the change shows on the next paint.
		this.focusIndexAlwaysHighlighted = highlighted;
	}

	public void setFont(Font font) {
		if (font != getFont()) {
			stringWidth = -1;
			super.setFont(font);
			myRepaint();
		}
	}

	public void setForeground(Color color) {
		if (color != getForeground()) {
			super.setForeground(color);
			myRepaint();
		}
	}

	public void setRaisedBorder(boolean raised) {
		if (raised != raisedBorder) {
			raisedBorder = raised;
			myRepaint();
		}
	}

	public void setRows(int count) {
		// Any count of 1 or more is accepted; nothing is repainted or re-laid out here.
		rows = Math.max(1, count);
	}

	public void update(Graphics graphics) {
		paint(graphics);
	}
	
	/**
	 * Scrolls the selection into view with the smallest move; with 4 rows, topIndex 0 and
	 * selection 9, topIndex becomes 6.
	 */
	private void validateAndPaint() {
		if (selectedIndex >= 0) {
			if (selectedIndex < topIndex) {
				topIndex = selectedIndex;
			}
			else if (selectedIndex >= topIndex + rows) {
				topIndex = selectedIndex - rows + 1;
			}
		}
		myRepaint();
	}

}
