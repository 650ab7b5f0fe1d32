package horst;

import horst.controls.HChoice;
import horst.controls.ImageButton;
import horst.controls.o2.O2Button;
import horst.controls.o2.O2Checkbox;
import horst.controls.o2.O2CheckboxGroup;
import horst.parser.Tag;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

/**
 * Static helpers shared by the document, the views and the pane.
 */
public class Utilities
{
  /**
   * Set by HTMLPane.enableDebugMessages.
   */
  public static boolean m_bDebugging = false;

  /**
   * The HTML colour names.
   */
  private static Hashtable m_colorNames = new Hashtable();

  static
  {
    m_colorNames.put("black", new Color(0x000000));
    m_colorNames.put("silver", new Color(0xC0C0C0));
    m_colorNames.put("gray", new Color(0x808080));
    m_colorNames.put("white", new Color(0xFFFFFF));
    m_colorNames.put("maroon", new Color(0x800000));
    m_colorNames.put("red", new Color(0xFF0000));
    m_colorNames.put("purple", new Color(0x800080));
    m_colorNames.put("fuchsia", new Color(0xFF00FF));
    m_colorNames.put("green", new Color(0x008000));
    m_colorNames.put("lime", new Color(0x00FF00));
    m_colorNames.put("olive", new Color(0x808000));
    m_colorNames.put("yellow", new Color(0xFFFF00));
    m_colorNames.put("navy", new Color(0x000080));
    m_colorNames.put("blue", new Color(0x0000FF));
    m_colorNames.put("teal", new Color(0x008080));
    m_colorNames.put("aqua", new Color(0x00FFFF));
  }

  /**
   * Called from every new HTMLPane. The library reads no system property of its own, so there is
   * nothing to set.
   */
  public static void initSystemProperties()
  {
  }

  /**
   * @return The URL, or null when spec is not an absolute URL.
   */
  public static URL getURL(String spec)
  {
    try
    {
      return new URL(spec);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  /**
   * @return spec resolved against base (which may be null), or null when no URL can be made.
   */
  public static URL getURL(URL base, String spec)
  {
    try
    {
      return new URL(base, spec);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  /**
   * @return The attribute resolved against base, or null when it is absent or malformed.
   */
  public static URL setURLProperty(URL base, String key, Hashtable atts)
  {
    String value = (String) atts.get(key);
    if (value == null)
      return null;
    return getURL(base, value);
  }

  public static Color setColorProperty(Color defaultColor, String key, Hashtable atts)
  {
    Object value = atts.get(key);
    if (value instanceof Color)
      return (Color) value;
    if (value != null)
    {
      Color c = stringToColor((String) value);
      if (c != null)
        return c;
    }
    return defaultColor;
  }

  public static int setIntegerProperty(int defaultValue, String key, Hashtable atts)
  {
    Integer i = getInteger((String) atts.get(key));
    if (i != null)
      return i.intValue();
    return defaultValue;
  }

  /**
   * yes and true give true, no and false give false, anything else the default.
   */
  public static boolean setBooleanProperty(boolean defaultValue, String key, Hashtable atts)
  {
    String value = (String) atts.get(key);
    if (value != null)
    {
      if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"))
        return true;
      if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false"))
        return false;
    }
    return defaultValue;
  }

  /**
   * Horizontal: left 0, center 1, right 2. Vertical: top 0, middle 1, bottom 2.
   */
  public static int setAlignmentProperty(boolean bVertical, int defaultValue, String key,
                                         Hashtable atts)
  {
    String value = (String) atts.get(key);
    if (value != null)
    {
      if (bVertical)
      {
        if (value.equalsIgnoreCase("top"))
          return 0;
        if (value.equalsIgnoreCase("middle"))
          return 1;
        if (value.equalsIgnoreCase("bottom"))
          return 2;
      }
      else
      {
        if (value.equalsIgnoreCase("left"))
          return 0;
        if (value.equalsIgnoreCase("center"))
          return 1;
        if (value.equalsIgnoreCase("right"))
          return 2;
      }
    }
    return defaultValue;
  }

  /**
   * @param s "#rrggbb", "rrggbb" or an HTML colour name.
   * @return The colour, or null.
   */
  public static Color stringToColor(String s)
  {
    s = s.trim();
    Color c = (Color) m_colorNames.get(s.toLowerCase());
    if (c != null)
      return c;

    if (s.startsWith("#"))
      s = s.substring(1);
    if (s.length() != 6)
      return null;
    try
    {
      return new Color(Integer.parseInt(s, 16));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * @return The number, or null when s is null or no number.
   */
  public static Integer getInteger(String s)
  {
    try
    {
      return Integer.valueOf(s);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * "25%" with the suffix '%' gives 25; a token without the suffix gives null.
   */
  public static Integer parseInteger(String token, char suffix)
  {
    int len = token.length();
    if (len == 0 || token.charAt(len - 1) != suffix)
      return null;
    return getInteger(token.substring(0, len - 1));
  }

  public static boolean isBlank(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      if (!Character.isWhitespace(chars[i]))
        return false;
    }
    return true;
  }

  public static boolean isBlankSpaces(String s)
  {
    return s.trim().length() == 0;
  }

  /**
   * Strips the trailing '/' and '\' characters of a URL string.
   */
  public static String removeTrailingBackslashes(String s)
  {
    int len = s.length();
    while (len > 0 && (s.charAt(len - 1) == '/' || s.charAt(len - 1) == '\\'))
      len--;
    return s.substring(0, len);
  }

  /**
   * @param shape rect (also when null), circle or poly.
   * @param coords x1,y1,x2,y2 for rect; x,y,radius for circle; x1,y1,x2,y2,... for poly.
   * @return The shape, or null for another shape or bad coordinates.
   */
  public static Shape createShape(String shape, String coords)
  {
    StringTokenizer st = new StringTokenizer(coords, ", ");
    int[] c = new int[st.countTokens()];
    try
    {
      for (int i = 0; i < c.length; i++)
        c[i] = Integer.parseInt(st.nextToken().trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }

    if (shape == null || shape.equalsIgnoreCase("rect"))
    {
      if (c.length < 4)
        return null;
      return new Rectangle(c[0], c[1], c[2] - c[0], c[3] - c[1]);
    }
    else if (shape.equalsIgnoreCase("circle"))
    {
      if (c.length < 3)
        return null;
      return new Ellipse(c[0], c[1], c[2]);
    }
    else if (shape.equalsIgnoreCase("poly"))
    {
      if (c.length < 6)
        return null;
      Polygon p = new Polygon();
      for (int i = 0; i + 1 < c.length; i += 2)
        p.addPoint(c[i], c[i + 1]);
      return p;
    }
    return null;
  }

  public static Color getDarkBorderColor()
  {
    return Color.gray;
  }

  public static Color getBrightBorderColor()
  {
    return Color.lightGray;
  }

  /**
   * Draws r sunk in: dark on top and left, bright on bottom and right.
   */
  public static void drawBorder(Graphics g, Rectangle r)
  {
    Color oldColor = g.getColor();
    g.setColor(getDarkBorderColor());
    g.drawLine(r.x, r.y, r.x + r.width, r.y);
    g.drawLine(r.x, r.y, r.x, r.y + r.height);
    g.setColor(getBrightBorderColor());
    g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
    g.drawLine(r.x + r.width, r.y, r.x + r.width, r.y + r.height);
    g.setColor(oldColor);
  }

  /**
   * Draws a dotted rectangle around r.
   */
  public static void drawFocusBorder(Graphics g, Rectangle r)
  {
    Color oldColor = g.getColor();
    g.setColor(Color.black);
    int right = r.x + r.width - 1;
    int bottom = r.y + r.height - 1;
    for (int x = r.x; x <= right; x += 2)
    {
      g.drawLine(x, r.y, x, r.y);
      g.drawLine(x, bottom, x, bottom);
    }
    for (int y = r.y; y <= bottom; y += 2)
    {
      g.drawLine(r.x, y, r.x, y);
      g.drawLine(right, y, right, y);
    }
    g.setColor(oldColor);
  }

  /**
   * @return The Frame that c lies in, or null.
   */
  public static Frame getFrame(Component c)
  {
    while (c != null && !(c instanceof Frame))
      c = c.getParent();
    return (Frame) c;
  }

  /**
   * Loads an image resource from the class path and waits for it.
   *
   * @param path The resource path, its parts separated by backslashes.
   * @return The image, or null when it is missing or cannot be loaded.
   */
  public static Image loadImage(Component c, String path)
  {
    URL u = Utilities.class.getResource("/" + path.replace('\\', '/'));
    if (u == null)
      return null;

    Image img = Toolkit.getDefaultToolkit().getImage(u);
    MediaTracker tracker = new MediaTracker(c);
    tracker.addImage(img, 0);
    try
    {
      tracker.waitForID(0);
    }
    catch (InterruptedException e)
    {
      return null;
    }
    if (tracker.isErrorID(0))
      return null;
    return img;
  }

  /**
   * Makes the component of an INPUT, SELECT or TEXTAREA tag.
   *
   * @return The component, or null for hidden and unknown inputs.
   */
  public static Component createFormComponent(HTMLDocument doc, Tag t)
  {
    Hashtable atts = t.getAttributes();
    String value = (String) t.getAttribute("value");

    switch (t.getID())
    {
      case 30:
        String type = (String) t.getAttribute("type");
        if (type == null || type.equalsIgnoreCase("text")
            || type.equalsIgnoreCase("password"))
        {
          TextInput input = new TextInput();
          int size = setIntegerProperty(20, "size", atts);
          input.setPreferredSize(new Dimension(size * input.getColumnWidth(),
                                               input.getPreferredSize().height));
          if (value != null)
            input.setText(value);
          return input;
        }
        else if (type.equalsIgnoreCase("checkbox"))
        {
          return new O2Checkbox("", t.getAttribute("checked") != null);
        }
        else if (type.equalsIgnoreCase("radio"))
        {
          O2Checkbox radio = new O2Checkbox("", false,
                                            getRadioGroup(doc, (String) t.getAttribute("name")));
          if (t.getAttribute("checked") != null)
            radio.setState(true);
          return radio;
        }
        else if (type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("reset")
                 || type.equalsIgnoreCase("button"))
        {
          return new O2Button(value != null ? value : "");
        }
        else if (type.equalsIgnoreCase("image"))
        {
          Image img = null;
          URL u = setURLProperty(doc.getBaseURL(), "src", atts);
          if (u != null)
            img = Toolkit.getDefaultToolkit().getImage(u);
          return new ImageButton(img);
        }
        return null;
      case 31:
        return new HChoice();
      case 32:
        return new JTextArea(setIntegerProperty(2, "rows", atts),
                             setIntegerProperty(20, "cols", atts));
    }
    return null;
  }

  /**
   * @return The group of the open form's radio buttons named name, or a new group.
   */
  private static O2CheckboxGroup getRadioGroup(HTMLDocument doc, String name)
  {
    if (doc.m_form != null && name != null)
    {
      Enumeration e = doc.m_form.getComponents().elements();
      while (e.hasMoreElements())
      {
        Element elem = (Element) e.nextElement();
        Object c = elem.getAttribute("component");
        if (c instanceof O2Checkbox && name.equals(elem.getAttribute("name"))
            && ((O2Checkbox) c).getCheckboxGroup() != null)
        {
          return ((O2Checkbox) c).getCheckboxGroup();
        }
      }
    }
    return new O2CheckboxGroup();
  }
}
