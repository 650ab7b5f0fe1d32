package horst.controls.o2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
  Static helpers shared by the o2 controls: default pad, text metrics,
  double click time, the shared caret, the system clipboard, GridBag
  constraints and the drawing of boxes, checks, focus rectangles and text.
 */

public class O2 {
  private static int pad = 2;
  private static int doubleClickMS = 500;
  private static O2Caret caret;


/**
  Add a component to a GridBagLayout container.
  @param container The container, its layout a GridBagLayout.
  @param component The component to add.
  @param gridX Column.
  @param gridY Row.
  @param gridWidth Number of columns.
  @param gridHeight Number of rows.
  @param weightX Share of extra width.
  @param weightY Share of extra height.
  @param ipadX Internal padding added to the width.
  @param ipadY Internal padding added to the height.
 */

  public static void constrain(Container container, Component component,
                               int gridX, int gridY, int gridWidth, int gridHeight,
                               double weightX, double weightY, int ipadX, int ipadY) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = gridX;
    c.gridy = gridY;
    c.gridwidth = gridWidth;
    c.gridheight = gridHeight;
    c.weightx = weightX;
    c.weighty = weightY;
    c.ipadx = ipadX;
    c.ipady = ipadY;
    ((GridBagLayout)container.getLayout()).setConstraints(component, c);
    container.add(component);
  }


/**
  Draw a 3D rectangular border, raised or sunken, one or two pixels wide.
  @param g The graphics context.
  @param x Left.
  @param y Top.
  @param width Width of the box.
  @param height Height of the box.
  @param raised True for a raised, false for a sunken border.
  @param thick True for a border two pixels wide.
  @param background The color to fill the box with, or null to leave it.
 */

  public static void drawBox(Graphics g, int x, int y, int width, int height,
                             boolean raised, boolean thick, Color background) {
    if (background != null) {
      g.setColor(background);
      g.fillRect(x, y, width, height);
    }
    int r = x + width - 1;
    int b = y + height - 1;
    drawFrame(g, x, y, r, b, raised ? Color.white : Color.gray,
                             raised ? Color.black : Color.white);
    if (thick) drawFrame(g, x + 1, y + 1, r - 1, b - 1,
                         raised ? Color.lightGray : Color.black,
                         raised ? Color.gray : Color.lightGray);
  }


/**
  Draw a check mark into a square.
  @param g The graphics context.
  @param x Left of the square.
  @param y Top of the square.
  @param size Side of the square.
  @param enabled False draws the check gray.
 */

  public static void drawCheck(Graphics g, int x, int y, int size, boolean enabled) {
    g.setColor(enabled ? Color.black : Color.gray);
    int x1 = x + size / 5;
    int y1 = y + size / 2 - 1;
    int x2 = x + size * 2 / 5;
    int y2 = y + size * 3 / 4 - 1;
    int x3 = x + size * 4 / 5;
    int y3 = y + size / 4 - 1;
    // three lines one pixel apart make the check three pixels thick
    for (int i = 0; i < 3; ++i) {
      g.drawLine(x1, y1 + i, x2, y2 + i);
      g.drawLine(x2, y2 + i, x3, y3 + i);
    }
  }


/**
  Draw a sunken 3D circle.
  @param g The graphics context.
  @param x Left.
  @param y Top.
  @param size Diameter.
  @param thick True for a ring two pixels wide.
  @param background The color to fill the circle with, or null to leave it.
 */

  public static void drawCircularBox(Graphics g, int x, int y, int size,
                                     boolean thick, Color background) {
    if (background != null) {
      g.setColor(background);
      g.fillOval(x, y, size, size);
    }
    // upper left half dark, lower right half light
    g.setColor(Color.gray);
    g.drawArc(x, y, size - 1, size - 1, 45, 180);
    g.setColor(Color.white);
    g.drawArc(x, y, size - 1, size - 1, 225, 180);
    if (thick) {
      g.setColor(Color.black);
      g.drawArc(x + 1, y + 1, size - 3, size - 3, 45, 180);
      g.setColor(Color.lightGray);
      g.drawArc(x + 1, y + 1, size - 3, size - 3, 225, 180);
    }
  }


/**
  Draw the dot in the middle of a circle drawn by drawCircularBox().
  @param g The graphics context.
  @param x Left of the circle.
  @param y Top of the circle.
  @param size Diameter of the circle.
  @param enabled False draws the dot gray.
 */

  public static void drawCircularCheck(Graphics g, int x, int y, int size, boolean enabled) {
    g.setColor(enabled ? Color.black : Color.gray);
    int d = size / 2 - 1;
    g.fillOval(x + (size - d) / 2, y + (size - d) / 2, d, d);
  }


/**
  Draw a dotted rectangle in the current color, covering the same pixels
  as Graphics.drawRect().
  @param g The graphics context.
  @param x Left.
  @param y Top.
  @param width Width.
  @param height Height.
 */

  public static void drawDottedRect(Graphics g, int x, int y, int width, int height) {
    for (int i = 0; i <= width; i += 2) {
      g.drawLine(x + i, y, x + i, y);
      g.drawLine(x + i, y + height, x + i, y + height);
    }
    for (int i = 0; i <= height; i += 2) {
      g.drawLine(x, y + i, x, y + i);
      g.drawLine(x + width, y + i, x + width, y + i);
    }
  }


  private static void drawFrame(Graphics g, int x, int y, int r, int b,
                                Color topLeft, Color bottomRight) {
    g.setColor(topLeft);
    g.drawLine(x, y, r, y);
    g.drawLine(x, y, x, b);
    g.setColor(bottomRight);
    g.drawLine(x, b, r, b);
    g.drawLine(r, y, r, b);
  }


/**
  Draw a string, in the foreground color when enabled, engraved when disabled.
  @param g The graphics context, its font set.
  @param s The string.
  @param x Left.
  @param y Baseline.
  @param enabled False draws the disabled look.
  @param background The background color, darkened for disabled text.
  @param foreground The color of enabled text.
 */

  public static void drawString(Graphics g, String s, int x, int y, boolean enabled,
                                Color background, Color foreground) {
    if (enabled) {
      g.setColor(foreground);
      g.drawString(s, x, y);
      return;
    }
    // a white copy one pixel right and down shows below the darker text
    g.setColor(Color.white);
    g.drawString(s, x + 1, y + 1);
    g.setColor(background.darker());
    g.drawString(s, x, y);
  }


/**
  Get the caret shared by all o2 text components. Its blink thread is
  started when the caret is created.
  @return The caret.
 */

  public static synchronized O2Caret getCaret() {
    if (caret == null) {
      caret = new O2Caret();
      Thread thread = new Thread(caret, "O2Caret");
      // The blink thread must not keep the application alive.
      thread.setDaemon(true);
      caret.setThread(thread);
      thread.start();
    }
    return caret;
  }


/**
  Get the text of the system clipboard.
  @return The text, or "" if the clipboard holds no text or cannot be read.
 */

  public static String getClipboard() {
    try {
      Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        return (String)t.getTransferData(DataFlavor.stringFlavor);
      }
    } catch (Exception e) {}
    return "";
  }


/**
  Get the time within which a second click counts as a double click.
  @return The double click time in ms.
 */

  public static int getDoubleClickMS() {
    return doubleClickMS;
  }


/**
  Get the default pad of the o2 controls.
  @return The pad.
 */

  public static int getPad() {
    return pad;
  }


/**
  Get the height of a string above its baseline.
  @param fm The font metrics.
  @return The height.
 */

  public static int getStringHeight(FontMetrics fm) {
    return fm.getAscent();
  }


/**
  Limit a value to a range.
  @param min The smallest value returned.
  @param max The largest value returned.
  @param value The value.
  @return value, raised to min or lowered to max.
 */

  public static int minMax(int min, int max, int value) {
    return Math.max(min, Math.min(max, value));
  }


/**
  Put text into the system clipboard.
  @param s The text.
 */

  public static void setClipboard(String s) {
    StringSelection selection = new StringSelection(s);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
  }


/**
  Sleep, ignoring interruptions.
  @param ms The time to sleep in ms.
 */

  public static void sleep(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {}
  }


/**
  Validate a pad: a negative pad becomes 0.
  @param p The pad.
  @return The valid pad.
 */

  public static int validatePad(int p) {
    return Math.max(0, p);
  }

}
