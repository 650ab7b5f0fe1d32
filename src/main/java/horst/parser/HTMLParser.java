package horst.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * Reads an HTML page and reports its tags and text to a ParserCallback.
 *
 * The parser is forgiving, the way browsers are: tags it doesn't know are dropped, a '<' that
 * starts no tag is text, comments, declarations and the content of SCRIPT and STYLE are skipped,
 * and a tag still open at the end of the input is dropped.  Outside PRE, runs of white space
 * collapse to one space, and white space next to a tag that breaks the flow is dropped; inside
 * PRE the white space stays and each line break is reported as a BR.
 */
public class HTMLParser
{
  /**
   * The named entities: Latin-1 from code 160 on, in code order.
   */
  private static final String[] s_latin1 =
  {
    "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
    "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
    "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
    "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
    "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil",
    "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
    "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
    "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
    "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil",
    "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
    "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
    "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
  };

  /**
   * The other named entities, each followed by its character.
   */
  private static final Object[] s_others =
  {
    "quot", "\"", "amp", "&", "lt", "<", "gt", ">", "apos", "'",
    "ndash", "\u2013", "mdash", "\u2014", "lsquo", "\u2018", "rsquo", "\u2019",
    "ldquo", "\u201c", "rdquo", "\u201d", "bull", "\u2022", "hellip", "\u2026",
    "euro", "\u20ac", "trade", "\u2122"
  };

  /**
   * The entity characters, by name.
   */
  private static Hashtable s_entities = new Hashtable();

  static
  {
    for (int i = 0; i < s_latin1.length; i++)
      s_entities.put(s_latin1[i], new Character((char) (160 + i)));
    for (int i = 0; i < s_others.length; i += 2)
      s_entities.put(s_others[i], new Character(((String) s_others[i + 1]).charAt(0)));
  }

  /**
   * The object told about the tags and text, or null.
   */
  protected ParserCallback m_callback;

  /**
   * The known tags.
   */
  protected HTMLTags m_tags;

  /**
   * The page being parsed.
   */
  protected StringBuffer m_source;

  /**
   * The character data not yet reported.
   */
  protected StringBuffer m_text;

  /**
   * The position in m_source.
   */
  protected int m_pos;

  /**
   * Where the last entity decoded ended.
   */
  protected int m_entityEnd;

  /**
   * The number of open PRE tags.
   */
  protected int m_nPreformat;

  /**
   * Set where white space is dropped: at the start, after a tag that breaks the flow, and after
   * a space already reported.
   */
  protected boolean m_bSkipSpace;

  /**
   * Set right after a PRE start tag, whose first line break is dropped.
   */
  protected boolean m_bSkipNewline;

  public HTMLParser()
  {
    m_tags = new HTMLTags();
    m_source = new StringBuffer();
    m_text = new StringBuffer();
  }

  /**
   * Drops the buffers holding the last page and its text.
   */
  public void deleteStringBuffers()
  {
    m_source = new StringBuffer();
    m_text = new StringBuffer();
  }

  /**
   * Saves the source of a page to a file.
   *
   * @param page The URL of the page.
   * @param path The path of the file to write.
   *
   * @return The File written, or null if the page could not be read or the file not written.
   */
  public File getSourceFile(URL page, String path)
  {
    try
    {
      InputStream in = page.openStream();
      File f = new File(path);
      FileOutputStream out = new FileOutputStream(f);
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1)
        out.write(buf, 0, n);
      out.close();
      in.close();
      return f;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * Parses the page a connection delivers.  The charset comes from the content type, else
   * UTF-8; a text/plain page is reported as preformatted text.
   *
   * @param con The connection to the page, whose URL is the document's.
   */
  public void parse(URLConnection con) throws IOException
  {
    String charset = "UTF-8";
    boolean bPlain = false;
    String contentType = con.getContentType();
    if (contentType != null)
    {
      String type = contentType.toLowerCase();
      bPlain = type.startsWith("text/plain");
      int idx = type.indexOf("charset=");
      if (idx != -1)
      {
        charset = contentType.substring(idx + 8);
        idx = charset.indexOf(';');
        if (idx != -1)
          charset = charset.substring(0, idx);
        charset = charset.replace('"', ' ').trim();
      }
    }
    Reader r = new InputStreamReader(con.getInputStream(), charset);
    parse(r, con.getURL(), bPlain);
    r.close();
  }

  /**
   * Parses an HTML page.
   *
   * @param r The page.
   * @param u The URL of the page.
   */
  public void parse(Reader r, URL u) throws IOException
  {
    parse(r, u, false);
  }

  protected void parse(Reader r, URL u, boolean bPlain) throws IOException
  {
    m_source.setLength(0);
    char[] buf = new char[4096];
    int n;
    while ((n = r.read(buf)) != -1)
      m_source.append(buf, 0, n);

    m_text.setLength(0);
    m_pos = 0;
    m_nPreformat = 0;
    m_bSkipSpace = true;
    m_bSkipNewline = false;

    ParserCallback callback = m_callback;
    if (callback != null)
      callback.startingParsing(u);
    if (bPlain)
    {
      reportTag(new Tag(m_tags.getTag("pre")), true);
      while (m_pos < m_source.length())
        addChar(m_source.charAt(m_pos++));
      reportTag(new Tag(m_tags.getTag("pre")), false);
    }
    else
    {
      while (m_pos < m_source.length())
      {
        char c = m_source.charAt(m_pos);
        if (c == '<')
          parseMarkup();
        else if (c == '&')
          parseEntity();
        else
        {
          m_pos++;
          addChar(c);
        }
      }
      flushText(m_nPreformat == 0);
    }
    callback = m_callback;
    if (callback != null)
      callback.finishedParsing();
  }

  /**
   * Sets the object told about the tags and text; null detaches the current one.
   */
  public void setCallback(ParserCallback callback)
  {
    m_callback = callback;
  }

  /**
   * Adds a character of text, m_pos being already past it.
   */
  protected void addChar(char c)
  {
    if (m_nPreformat > 0)
    {
      if (c == '\r' || c == '\n')
      {
        // \r\n is one line break
        if (c == '\r' && m_pos < m_source.length() && m_source.charAt(m_pos) == '\n')
          m_pos++;
        if (m_bSkipNewline)
          m_bSkipNewline = false;
        else
          reportTag(new Tag(m_tags.getTag("br")), true);
        return;
      }
      m_bSkipNewline = false;
      m_text.append(c);
    }
    else if (isSpace(c))
    {
      int len = m_text.length();
      if (!m_bSkipSpace && (len == 0 || m_text.charAt(len - 1) != ' '))
        m_text.append(' ');
    }
    else
    {
      m_text.append(c);
      m_bSkipSpace = false;
    }
  }

  /**
   * Decodes the entity whose '&amp;' is at pos, leaving m_entityEnd past it.
   *
   * @return The character, or -1 where no entity starts.
   */
  protected int decodeEntity(StringBuffer s, int pos)
  {
    int len = s.length();
    int p = pos + 1;
    int c = -1;
    if (p < len && s.charAt(p) == '#')
    {
      int radix = 10;
      p++;
      if (p < len && (s.charAt(p) == 'x' || s.charAt(p) == 'X'))
      {
        radix = 16;
        p++;
      }
      int start = p;
      while (p < len && p - start < 6 && Character.digit(s.charAt(p), radix) != -1)
        p++;
      if (p > start)
        c = Integer.parseInt(s.substring(start, p), radix);
      if (c > Character.MAX_VALUE)
        c = -1;
    }
    else
    {
      int start = p;
      while (p < len && Character.isLetterOrDigit(s.charAt(p)))
        p++;
      Character ch = (Character) s_entities.get(s.substring(start, p));
      if (ch != null)
        c = ch.charValue();
    }
    if (c == -1)
      return -1;
    // The ';' may be left out.
    if (p < len && s.charAt(p) == ';')
      p++;
    m_entityEnd = p;
    return c;
  }

  /**
   * Decodes the entities in an attribute value.
   */
  protected String decodeValue(String value)
  {
    if (value.indexOf('&') == -1)
      return value;
    StringBuffer in = new StringBuffer(value);
    StringBuffer out = new StringBuffer();
    int i = 0;
    while (i < in.length())
    {
      int c = -1;
      if (in.charAt(i) == '&')
        c = decodeEntity(in, i);
      if (c == -1)
        out.append(in.charAt(i++));
      else
      {
        out.append((char) c);
        i = m_entityEnd;
      }
    }
    return out.toString();
  }

  /**
   * Reports the text gathered so far.
   *
   * @param bTrim Drops a trailing space, before a tag that breaks the flow.
   */
  protected void flushText(boolean bTrim)
  {
    int len = m_text.length();
    if (bTrim && len > 0 && m_text.charAt(len - 1) == ' ')
      m_text.setLength(--len);
    if (len == 0)
      return;
    // A space reported ends a run of white space that the next text may continue.
    if (m_nPreformat == 0 && m_text.charAt(len - 1) == ' ')
      m_bSkipSpace = true;
    ParserCallback callback = m_callback;
    if (callback != null)
      callback.handleContent(m_text);
    m_text.setLength(0);
  }

  protected static boolean isSpace(char c)
  {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
  }

  /**
   * Handles the '&amp;' at m_pos in text.
   */
  protected void parseEntity()
  {
    int c = decodeEntity(m_source, m_pos);
    if (c == -1)
    {
      m_pos++;
      addChar('&');
      return;
    }
    m_pos = m_entityEnd;
    if (c == '\u00a0')
    {
      flushText(false);
      m_bSkipSpace = false;
      m_bSkipNewline = false;
      ParserCallback callback = m_callback;
      if (callback != null)
        callback.handleNoBreakSpace();
    }
    else
      addChar((char) c);
  }

  /**
   * Handles the '<' at m_pos: a tag, an end tag, a comment or declaration, or just a '<'.
   */
  protected void parseMarkup()
  {
    int len = m_source.length();
    int p = m_pos + 1;
    char next = p < len ? m_source.charAt(p) : '\0';

    if (next == '!' || next == '?')
    {
      // A comment runs to "-->", a declaration to '>'; either may run to the end of the input.
      int end;
      if (m_source.indexOf("<!--", m_pos) == m_pos)
      {
        end = m_source.indexOf("-->", m_pos + 4);
        m_pos = end == -1 ? len : end + 3;
      }
      else
      {
        end = m_source.indexOf(">", p);
        m_pos = end == -1 ? len : end + 1;
      }
      return;
    }

    boolean bEnd = next == '/';
    if (bEnd)
      p++;
    if (p >= len || !Character.isLetter(m_source.charAt(p)))
    {
      m_pos++;
      addChar('<');
      return;
    }

    int start = p;
    while (p < len && !isSpace(m_source.charAt(p)) && m_source.charAt(p) != '>'
           && m_source.charAt(p) != '/')
      p++;
    String name = m_source.substring(start, p).toLowerCase();

    Hashtable atts = new Hashtable();
    while (true)
    {
      while (p < len && (isSpace(m_source.charAt(p)) || m_source.charAt(p) == '/'))
        p++;
      // A tag still open at the end of the input is dropped.
      if (p >= len)
      {
        m_pos = len;
        return;
      }
      if (m_source.charAt(p) == '>')
      {
        p++;
        break;
      }

      start = p;
      while (p < len && !isSpace(m_source.charAt(p)) && m_source.charAt(p) != '='
             && m_source.charAt(p) != '>')
        p++;
      String attName = m_source.substring(start, p).toLowerCase();
      while (p < len && isSpace(m_source.charAt(p)))
        p++;
      // A bare attribute has the value "".
      String value = "";
      if (p < len && m_source.charAt(p) == '=')
      {
        p++;
        while (p < len && isSpace(m_source.charAt(p)))
          p++;
        if (p >= len)
        {
          m_pos = len;
          return;
        }
        char quote = m_source.charAt(p);
        if (quote == '"' || quote == '\'')
        {
          int end = m_source.indexOf(String.valueOf(quote), p + 1);
          if (end == -1)
          {
            m_pos = len;
            return;
          }
          value = m_source.substring(p + 1, end);
          p = end + 1;
        }
        else
        {
          start = p;
          while (p < len && !isSpace(m_source.charAt(p)) && m_source.charAt(p) != '>')
            p++;
          value = m_source.substring(start, p);
        }
        value = decodeValue(value);
      }
      // The first of two attributes of the same name counts.
      if (attName.length() > 0 && !atts.containsKey(attName))
        atts.put(attName, value);
    }
    m_pos = p;

    if (!bEnd && (name.equals("script") || name.equals("style")))
    {
      skipTo("</" + name);
      return;
    }

    Tag tag = m_tags.getTag(name);
    if (tag == null)
      return;
    tag = new Tag(tag);
    if (!bEnd)
      tag.m_attributes = atts;
    reportTag(tag, !bEnd);
  }

  /**
   * Reports a tag, after the text before it.
   */
  protected void reportTag(Tag t, boolean bStart)
  {
    flushText(t.breaksFlow() && m_nPreformat == 0);
    if (t.getID() == 28)
    {
      if (bStart)
      {
        m_nPreformat++;
        m_bSkipNewline = true;
      }
      else if (m_nPreformat > 0)
        m_nPreformat--;
    }
    if (t.breaksFlow())
      m_bSkipSpace = true;
    ParserCallback callback = m_callback;
    if (callback != null)
      callback.handleTag(t, bStart);
  }

  /**
   * Skips past the end of the tag that starts with str (lower case), in any case, or to the end of the input.
   */
  protected void skipTo(String str)
  {
    int len = m_source.length();
    int n = str.length();
    for (int i = m_pos; i + n <= len; i++)
    {
      int j = 0;
      while (j < n && Character.toLowerCase(m_source.charAt(i + j)) == str.charAt(j))
        j++;
      if (j == n)
      {
        int end = m_source.indexOf(">", i);
        m_pos = end == -1 ? len : end + 1;
        return;
      }
    }
    m_pos = len;
  }
}
