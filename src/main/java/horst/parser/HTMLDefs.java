package horst.parser;

/**
 * The tag names of the element codes.
 */
public class HTMLDefs
{
  /**
   * The tag names, indexed by element code; "" for codes without a tag, such as 9 (character
   * data).  Codes 100 (the root while parsing) and 101 (&nbsp;) lie past the end and have no tag
   * either.
   */
  private static final String[] s_names =
  {
    "html", "body", "table", "tr", "th", "td", "p", "br", "noscript", "",
    "a", "img", "center", "title", "h1", "h2", "h3", "h4", "h5", "h6",
    "hr", "blockquote", "ul", "ol", "dl", "dt", "dd", "li", "pre", "div",
    "input", "select", "textarea", "", "head", "frameset", "frame", "noframes", "em", "meta",
    "b", "small", "strong", "applet", "param", "", "span", "map", "big", "",
    "area", "", "font", "base", "option", "u", "tt", "code", "sub", "sup",
    "i", "", "", "link", "address", "strike", "form", "iframe", "kbd", "spacer",
    "", "", "basefont", "nobr", "blink", "tbody", "thead", "tfoot", "col", "menu",
    "fieldset"
  };

  /**
   * Returns the tag name of an element code, or "" if the code has no tag.
   *
   * @param code The element code.
   *
   * @return The lower-case tag name.
   */
  public static String getName(int code)
  {
    if (code < 0 || code >= s_names.length)
      return "";
    return s_names[code];
  }
}
