/*
 * A lightweight AWT label that draws one string, left-, center- or right-aligned, over a filled
 * background. The text metrics are measured lazily: a stringWidth of -1 marks the cached width,
 * height and descent as stale, and getPreferredSize or paint recompute them once a font is
 * available. Each setter that changes a value paints at once through myRepaint, which draws on the
 * component's own Graphics instead of scheduling a repaint. Mouse and mouse-motion events are
 * dropped while the label is disabled.
 */
package horst.controls.o2;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class O2Label extends Component {

	private String text;
	private int alignment;
	private int pad = O2.getPad();
	/**
	 * -1 means the three measured values below are stale and must be recomputed by
	 * calculateStringSize before use.
	 */
	private int stringWidth = -1;
	private int stringHeight;
	private int maxDescent;
	private static final int borderWidth = 1;

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	public O2Label() {
		this("", LEFT);
	}

	public O2Label(String text) {
		this(text, LEFT);
	}

	public O2Label(String text, int alignment) {
		this.text = text;
		// Any value other than LEFT or RIGHT becomes CENTER, so for example 7 is stored as CENTER.
		this.alignment = alignment == LEFT ? LEFT : (alignment == RIGHT ? RIGHT : CENTER);
		enableEvents(
				AWTEvent.FOCUS_EVENT_MASK |
				AWTEvent.MOUSE_EVENT_MASK |
				AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	private void calculateStringSize() {
		Font f = getFont();
		// Without a font stringWidth keeps its -1, which makes callers use their fallback.
		if (f == null) return;
		FontMetrics fm = getFontMetrics(getFont());
		stringWidth = fm.stringWidth(text);
		stringHeight = O2.getStringHeight(fm);
		maxDescent = fm.getMaxDescent();
	}

	public int getAlignment() {
		return alignment;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public int getPad() {
		return pad;
	}

	public Dimension getPreferredSize() {
		if (stringWidth < 0) {
			calculateStringSize();
			if (stringWidth < 0) {
				return new Dimension(14,14);
				// fallback size while getFont returns null
			}
		}
		// The width is exactly the text width, while the height adds descent, pad and border above
		// and below; with stringHeight 12, maxDescent 3 and pad 2 this gives 12 + (3 + 2 + 1) * 2
		// = 24.
		return new Dimension(stringWidth,
				stringHeight + (maxDescent + pad + borderWidth) * 2);
	}

	public String getText() {
		return text;
	}

	public void myRepaint() {
		Graphics graphics = getGraphics();
		// getGraphics is null while the component is not displayable, and paint returns at once in
		// that case.
		paint(graphics);
		if (graphics != null) graphics.dispose();
	}

	public void needsToBeRecalculated() {
		stringWidth = -1;
	}

	public void paint(Graphics graphics) {
		if (graphics == null) return;
		int width = getSize().width;
		int height = getSize().height;
		graphics.setColor(getBackground());
		graphics.fillRect(0, 0, width, height);
		if (stringWidth < 0) {
			calculateStringSize();
			// The test is <= 0 rather than < 0, so empty text, which measures 0, skips drawing
			// after the background fill.
			if (stringWidth <= 0) {
				return; // no font or empty text, nothing to draw
			}
		}
		graphics.setFont(getFont());
		// The x position follows the alignment; for CENTER with width 100 and stringWidth 40 the
		// text starts at 30, and the baseline sits at (height + stringHeight) / 2.
		O2.drawString(graphics, text,
				alignment == LEFT ? 0 : (alignment == RIGHT ? width - stringWidth :
					(width - stringWidth) / 2),
				(height + stringHeight) / 2,
				isEnabled(),
				getBackground(), getForeground());
	}

	public void processMouseEvent(MouseEvent event) {
		if (!isEnabled()) return;
		super.processMouseEvent(event);
	}

	public void processMouseMotionEvent(MouseEvent event) {
		if (!isEnabled()) return;
		super.processMouseMotionEvent(event);
	}

	public void setAlignment(int align) {
		align = align == LEFT ? LEFT : (align == RIGHT ? RIGHT : CENTER);
		if (align != alignment) {
			alignment = align;
			myRepaint();
		}
	}

	public void setEnabled(boolean enabled) {
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			myRepaint();
		}
	}

	public void setFont(Font font) {
		// The comparison is by reference, so an equal but distinct Font object still resets the
		// metrics and repaints.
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

	public void setPad(int newPad) {
		// The pad is not part of the cached metrics, so stringWidth is not reset here;
		// getPreferredSize reads pad directly.
		newPad = O2.validatePad(newPad);
		if (pad != newPad) {
			pad = newPad;
			myRepaint();
		}
	}

	public void setText(String newText) {
		// A null argument throws NullPointerException, because equals is called on newText.
		if (!newText.equals(text)) {
			stringWidth = -1;
			text = newText;
			myRepaint();
		}
	}

	/**
	 * paint already fills the whole background, so update skips the default clear before painting.
	 */
	public void update(Graphics graphics) {
		paint(graphics);
	}

}
