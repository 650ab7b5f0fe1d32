/*
 * A component that only reserves a fixed preferred size in a layout and, when it has a background
 * color, fills its bounds with that color. It keeps its own size and color fields, which override
 * Component's getters, and with no color set it draws nothing.
 */
package horst.controls.o2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class O2Spacer extends Component {

	/**
	 * getPreferredSize and getMinimumSize return this same object, so changing it changes the
	 * spacer's size.
	 */
	Dimension dimension;
	Color background;

	public O2Spacer() {
		this(14,14);
	}

	public O2Spacer(int width, int height) {
		setPreferredSize(width,height);
	}

	public O2Spacer(int width, int height, Color background) {
		setPreferredSize(width,height);
		this.background = background;
	}

	public O2Spacer(Color background) {
		setPreferredSize(14,14);
		this.background = background;
	}

	/**
	 * Returns only this field, which is null when no color was given, rather than a color
	 * inherited from the parent.
	 */
	public Color getBackground() {
		return background;
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		return dimension;
	}

	public void myRepaint() {
		Graphics graphics = getGraphics();
		paint(graphics);
		if (graphics != null) graphics.dispose();
	}

	public void paint(Graphics graphics) {
		if (graphics == null || background == null) return;
 		graphics.setColor(background);
  		graphics.fillRect(0, 0, getSize().width, getSize().height);
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setPreferredSize(int width, int height) {
		// Negative values are clamped to 0, so (-5, 10) becomes 0 by 10; no relayout is requested.
		dimension = new Dimension(Math.max(0, width), Math.max(0, height));
	}


	/**
	 * paint does all the drawing itself, so update skips the default clear.
	 */
	public void update(Graphics graphics) {
		paint(graphics);
	}
}
