package horst;

import horst.controls.HChoice;
import horst.parser.HTMLDefs;
import horst.parser.HTMLTags;
import horst.parser.ParserCallback;
import horst.parser.Tag;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The actual document model representing the HTML document being
 * rendered.
 *
 * When the document is being parsed the characters encountered by the
 * parser are turned into elements in this model.  Also, when the document
 * is being rendered, the elements operate to turn that model into an HTML
 * layout.  The initialization of the document model by the parser actually
 * occurs by calls to handleBlockStart and handleBlockEnd as starting and
 * ending tags are encountered.  The model then can be rendered into shaped
 * text which will be used in pagination.
 *
 */
public class HTMLDocument implements ParserCallback
{
  /**
   * The title of the document, as defined by the TITLE tag.
   */
  protected String m_title;

  /**
   * The color of links in the document, as defined by the LINK tag.
   */
  protected Color m_linkColor;

  /**
   * The text color of the document, as defined by the TEXT tag.
   */
  protected Color m_textColor;

  /**
   * The color of active links in the document, as defined by the ALINK tag.
   */
  protected Color m_alinkColor;

  /**
   * The actual URL of the source document.
   */
  protected URL m_url;

  /**
   * The base URL of the source document, as defined by the BASE tag.  If none
   * was specified, the "base" URL will be the same as the URL of the document.
   */
  protected URL m_baseURL;

  /**
   * The Stack of open tags, used to keep track of open tags while
   * parsing.
   */
  protected TagStack m_tagStack;

  /**
   * The Stack of TextAttributes used when parsing.
   */
  protected Stack m_characterStack;

  /**
   * The document's root element.
   */
  protected Element m_rootElement;

  /**
   * The document's base element, used to retain the BASE tag's attributes.
   */
  protected Element m_baseElement;

  /**
   * The list of fonts available on the system.
   */
  protected String[] m_fontList;

  /**
   * The object representing the model of a <TEXTAREA> form component.
   */
  protected Object m_formModel;

  /**
   * A boolean indicating if the current processing status is inside an OPTION
   * tag.
   */
  protected boolean m_bInOption;

  /**
   * A boolean indicating if the current processing status is inside an ANCHOR
   * (A) tag.
   */
  protected boolean m_bInAnchor;

  /**
   * Is the current processing context inside <TEXTAREA> tags
   */
  protected boolean m_bInTextArea;

  /**
   * Is the current processing context inside <IFRAME> tags
   */
  protected boolean m_bInIFrame;

  /**
   * A boolean indicating if the current processing status is inside the
   * <TITLE> tag.
   */
  protected boolean m_bInTitle;

  /**
   * A boolean indicating if the current processing status is inside the
   * <PRE> tag.
   */
  protected boolean m_bInPreformat;

  /**
   * The Vector of related elements.
   */
  protected Vector m_relatedElements;

  /**
   * The FormProcessor Vector for the document's forms.
   */
  protected Vector m_formProcessors;

  /**
   * The FormProcessor object.
   */
  protected FormProcessor m_form;

  /**
   * The Renderer being used to render the text.
   */
  protected HTMLPane m_renderer;

  /**
   * The text buffer, used to create the raw character data without tags or
   * attributes.  When rendering text, all tags and attributes are analyzed
   * and are then rendered specially, by breaking the text into lines in the
   * appropriate fonts.  In text that is not treated specially, the text is
   * divided into lines, each line is then rendered.  There are pointers into
   * the text buffer used to keep track of the raw text for selection
   * purposes.
   */
  protected StringBuffer m_textbuffer;

  /**
   * The Vector of MAP elements found in the document.
   */
  protected Vector m_mapElements;

  /**
   * A pointer to the source file.  This is only used when reading files from
   * the local drive.
   */
  protected File m_sourceFile;

  /**
   * The URL specified by META to refresh the document.
   */
  protected URL m_refreshURL;

  /**
   * The Vector of anchor elements.
   */
  protected Vector m_anchors;

  /**
   * The flag which indicates if an ASCII version of the document's Element
   * object tree should be printed to a file.  This is currently only set by
   * hand.
   */
  protected boolean m_bPrintTree;

  /**
   * The start p0 of selected text in this document's text buffer
   */
  protected int m_selectedP0;

  /**
   * The end p1 of selected text in this document's text buffer
   */
  protected int m_selectedP1;

  /**
   * The text buffer for form data
   */
  protected StringBuffer m_formBuffer;

  /**
   * The current form component being processed, etc
   */
  protected Component m_formComp;

  /**
   * The attributes of the current form component being processed, if any.
   */
  protected Hashtable m_formCompAtts;

  /**
   * The vector of Elements currently being split into pieces for layout
   * purposes.
   */
  Vector m_splitVec = new Vector();

  private static PrintWriter pwOut = null;
  private static int indent = 0;

  /**
   * The constructor, which creates the required buffers and objects.
   *
   * @param renderer The text renderer for this document
   */
  public HTMLDocument(HTMLPane renderer)
  {
    m_title = "";
    m_linkColor = Color.blue;
    m_textColor = Color.black;
    m_alinkColor = Color.red;
    m_tagStack = new TagStack();
    m_characterStack = new Stack();
    m_relatedElements = new Vector();
    m_formProcessors = new Vector();
    m_renderer = renderer;
    m_fontList = Toolkit.getDefaultToolkit().getFontList();
    m_bInOption = false;
    // Created up front so the base tag's attributes can be stored without a null check.
    m_baseElement = new Element(53);
    m_textbuffer = new StringBuffer();
    m_mapElements = new Vector();
    m_anchors = new Vector();
    // -1 in both positions means no selection.
    m_selectedP0 = -1;
    m_selectedP1 = -1;
    m_formBuffer = new StringBuffer();
  }

  /**
   * Closes the logging file
   */
  public static void closeLog()
  {
    // The next toLog call reopens the log.
    if (pwOut != null)
    {
      pwOut.close();
      pwOut = null;
    }
  }

  /**
   * Creates TextAttributes for the document, specifying the default font for
   * the text and the default color of the text.
   *
   * @return The TextAttributes for the document.
   */
  protected TextAttributes createDefaultTextAttributes()
  {
    TextAttributes atts = new TextAttributes(m_renderer.m_props.m_defaultFont);
    atts.m_color = m_textColor;
    return atts;
  }

  /**
   * Release/null references
   */
  protected void dereference()
  {
    if (m_rootElement != null)
    {
      m_rootElement.dereference();
      m_rootElement = null;
    }
    m_renderer = null;
    m_baseElement = null;
    m_anchors.removeAllElements();
    m_formComp = null;
    if (m_formCompAtts != null)
      m_formCompAtts.clear();
    m_textbuffer = null;
    m_formBuffer = null;
    m_mapElements.removeAllElements();
    for (Enumeration e = m_formProcessors.elements(); e.hasMoreElements();)
    {
      FormProcessor f = (FormProcessor) e.nextElement();
      f.dereference();
    }
    m_formProcessors.removeAllElements();
    // Split elements are cleared one by one, since they may not be reachable from the root.
    for (Enumeration splitEnum = m_splitVec.elements();
         splitEnum.hasMoreElements();)
    {
      Element splitElem = (Element) splitEnum.nextElement();
      splitElem.m_relatedElements.removeAllElements();
      splitElem.m_origRelatedElements.removeAllElements();
      splitElem.m_children.removeAllElements();
      splitElem.m_parent = null;
      splitElem.m_anchor = null;
      splitElem.m_doc = null;
      splitElem.m_attributes = null;
    }
    m_splitVec.removeAllElements();
  }

  /**
   * This is a trap door which is used whenever a starting tag is encountered.
   * This is some special handling for these tags, but is not directly a part
   * of the model creation.
   *
   * @param elem The Element of being created.
   */
  protected void doStartElementTrap(Element elem)
  {
    int type = elem.getType();
    switch (type)
    {
      case 10:
      case 50:
        m_anchors.addElement(elem);
        break;
      case 39:
        // Handle automatic page refresh tag
        String httpequiv = (String) elem.getAttribute("http-equiv");
        if (httpequiv != null && httpequiv.equalsIgnoreCase("Refresh"))
        {
          String content = (String) elem.getAttribute("content");
          if (content != null)
          {
            // Text after "url=" is tried as an absolute URL first, then resolved against the base
            // URL. For content "5; url=next.html", "next.html" is resolved against the base.
            int idx = content.toLowerCase().indexOf("url=");
            if (idx >= 0)
            {
              String urlStr = content.substring(idx + 4).trim();
              m_refreshURL = Utilities.getURL(urlStr);
              if (m_refreshURL == null)
                m_refreshURL = Utilities.getURL(m_baseURL, urlStr);
            }
          }
        }
        break;
      case 47:
        m_mapElements.addElement(elem);
        break;
    }
  }

  /**
   * Finds an element in the document, given an attribute name and value.
   *
   * @param type The type of element to look for.
   * @param attribute The attribute name used for the search.
   * @param value The attribute value used for the search (it's an exact,
   *  equality match).
   *
   * @return The Element found, or null, if it wasn't found.
   */
  public Element findElement(int type, String attribute, String value)
  {
    if (m_rootElement != null)
    {
      return getElement(m_rootElement, type, attribute, value);
    }
    return null;
  }

  /**
   * Indicates that the document is at the end of the document.
   */
  public void finishedParsing()
  {
    if (m_rootElement != null)
    {
      int nChildCount = m_rootElement.getElementCount();
      // The type 100 root from startingParsing is dropped when it has exactly one child. Otherwise
      // it is retyped to 0.
      if (nChildCount == 1)
      {
        Element docElem = m_rootElement;
        m_rootElement = docElem.getElementAt(0);
        docElem.m_children.removeAllElements();
      }
      else
        m_rootElement.m_type = 0;

      m_rootElement.setDocument(this);

      // Whatever was promoted, a non-null root leaves here as type 0, wrapping the promoted child
      // if needed.
      if (m_rootElement.getType() != 0)
      {
        Element save = m_rootElement;
        m_rootElement = new Element(0);
        m_rootElement.addChild(save);
      }

      if (m_bPrintTree)
      {
        printTree(m_rootElement, 0);
      }
    }

    // Parsing state is cleared only after the tree is final.
    m_tagStack.removeAllElements();
    m_characterStack.removeAllElements();
    m_relatedElements.removeAllElements();
    closeLog();
  }

  /**
   * Gets an specific anchor descendant from the document.
   *
   * @param name The anchor name to look for.
   *
   * @return The Element marked by the anchor, or null, if none was found.
   */
  public Element getAnchor(String name)
  {
    Element elem;
    String val;
    for (Enumeration enumeration = m_anchors.elements(); enumeration.hasMoreElements();)
    {
      elem = (Element) enumeration.nextElement();
      val = (String) elem.getAttribute("name");
      // The match ignores case, and the first anchor in parse order wins.
      if (val != null && val.equalsIgnoreCase(name))
        return elem;
    }
    return null;
  }

  /**
   * Returns an array of anchor elements associated with this document.
   *
   * @return The array of anchor elements.
   */
  public Element[] getAnchors()
  {
    // A snapshot array; getAnchorsEnumeration instead reads the live Vector.
    Element[] anchors = new Element[m_anchors.size()];
    m_anchors.copyInto(anchors);
    return anchors;
  }

   /**
   * Returns an Enumeration of anchor elements associated with this document.
   *
   * @return The Enumeration of anchor elements.
   */
  public Enumeration getAnchorsEnumeration()
  {
    return m_anchors.elements();
  }

  /**
   * Returns the base element of the document.
   *
   * @return The base element of the document.
   */
  public Element getBaseElement()
  {
    return m_baseElement;
  }

  /**
   * Returns the base URL for the document.
   *
   * @return The base URL for the document.
   */
  public URL getBaseURL()
  {
    return m_baseURL;
  }

  /**
   * Returns the font name for the default font.
   *
   * @return The font name for the default font.
   */
  protected String getDefaultFontFace()
  {
    return m_renderer.m_props.m_defaultFont.getFamily();
  }

  /**
   * Returns the font size for the default font.
   *
   * @return The font size for the default font.
   */
  protected int getDefaultFontSize()
  {
    return m_renderer.m_props.m_defaultFont.getSize();
  }

  /**
   * Recursive "find element" routine.
   *
   * @param e The element to search from.
   * @param type The type of element to look for.
   * @param attribute The attribute name to compare for the match.
   * @param value The value which must match for positive attribute
   *  identification of the element.
   *
   * @return The matched Element, or null, if none was found.
   */
  protected Element getElement(Element e, int type, String attribute,
                               String value)
  {
    if (e.getType() == type && e.isAttributeDefined(attribute)
            && ((String) e.getAttribute(attribute)).equals(value))
    {
      return e;
    }
    int nChildren = e.getElementCount();
    Element result;
    for (int i = 0; i < nChildren; i++)
    {
      result = getElement(e.getElementAt(i), type, attribute, value);
      if (result != null)
        return result;
    }
    return null;
  }

  /**
   * The name of the element, as a String.
   *
   * @param e The Element to get the name of.
   *
   * @return The name of the specified Element.
   */
  protected String getElementName(Element e)
  {
    return e.getName();
  }

  /**
   * Return the Vector of FormProcessor objects associated with the document.
   *
   * @return The FormProcessor Vector.
   */
  public Vector getFormProcessors()
  {
    return m_formProcessors;
  }

  /**
   * Return the color of toplevel links.
   *
   * @return The color of toplevel links.
   */
  public Color getLinkColor()
  {
    return m_linkColor;
  }

  /**
   * Returns the MAP element containing the specified AREA element, or null,
   * if none could be found.
   *
   * @param areaElem The AREA element to find the containing MAP
   *  for.
   *
   * @return The MAP element containing areaElem, otherwise null.
   */
  public Element getMapElement(Element areaElem)
  {
    Element elem;
    Vector v;
    for (Enumeration enumeration = m_mapElements.elements();
         enumeration.hasMoreElements();)
    {
      elem = (Element) enumeration.nextElement();
      v = elem.getChildren();
      for (int i = 0; i < v.size(); i++)
      {
        // Identity comparison, and only direct children of each map are searched.
        if (v.elementAt(i) == areaElem)
          return elem;
      }
    }
    return null;
  }

  /**
   * Return an Enumeration of the MAP elements associated with this
   * document.
   *
   * @return An Enumeration of the MAP elements associated with this
   *  document.
   */
  public Enumeration getMapElements()
  {
    return m_mapElements.elements();
  }

  /**
   * Return the toplevel element of the document.
   *
   * @return The toplevel element of the document.
   */
  public Element getRootElement()
  {
    return m_rootElement;
  }

  /**
   * Get the end position of marked text
   *
   * @return The end position of marked text
   */
  public int getSelectedTextEnd()
  {
    return m_selectedP1;
  }

  /**
   * Get the start position of marked text
   *
   * @return The start position of marked text
   */
  public int getSelectedTextStart()
  {
    return m_selectedP0;
  }

  /**
   * Called to assemble a TextAttributes object for a given Tag.  This is
   * accomplished by copying the current TextAttributes on the character
   * stack, or by creating the default ones if the stack is empty.
   *
   * @param t The Tag whose attributes are in question.
   *
   * @return The TextAttributes, which should never be null.
   */
  protected TextAttributes getTextAttributes(Tag t)
  {
    // A new TextAttributes is built from the top entry, so callers work on their own object rather
    // than on the one still on the stack.
    TextAttributes atts = null;
    if (!m_characterStack.empty())
      atts = new TextAttributes((TextAttributes) m_characterStack.peek());
    else
      atts = createDefaultTextAttributes();
    return atts;
  }

  /**
   * Get the document's text buffer.
   *
   * @return The document's text buffer.
   */
  public StringBuffer getTextBuffer()
  {
    return m_textbuffer;
  }

  /**
   * Get the default text color.
   *
   * @return The default text color.
   */
  public Color getTextColor()
  {
    return m_textColor;
  }

  /**
   * Return the title of the document.
   *
   * @return The title of the document.
   */
  public String getTitle()
  {
    return m_title;
  }

  /**
   * Return the true URL of the source document.
   *
   * @return The true URL of the source document.
   */
  public URL getURL()
  {
    return m_url;
  }

  /**
   * Handles processing of anchor (A) tag.  When an opening anchor tag is
   * encountered, this Element and all of it's content are added to an anchor
   * descendant structure, so they can be specially indicated.
   *
   * @param t The Tag which must be dealt with.
   * @param bStart Indicates whether this is an opening or closing anchor
   *  tag.
   */
  protected TextAttributes handleAnchor(Tag t, boolean bStart)
  {
    TextAttributes atts = null;

    if (bStart)
    {
      atts = getTextAttributes(t);
      // If this is not a name-only anchor.
      String href = (String) t.getAttribute("href");
      if (href != null)
      {
        atts.m_color = this.m_linkColor;
        atts.bUnderline = true;
        // The href is resolved against the base URL. If that fails, the raw value is kept.
        URL u = Utilities.getURL(m_baseURL, href);
        if (u != null)
          atts.m_href = u.toString();
        else
          atts.m_href = href;
      }
      String target = (String) t.getAttribute("target");
      if (target != null)
        atts.m_target = target;
      // atts is never null at this point, so the push always happens.
      if (atts != null)
        m_characterStack.push(atts);
      handleBlockStart(t);
    }
    else
    {
      // On close, every element collected under the last anchor is linked to every other one and
      // to the anchor. For related elements a and b, a gets b and the anchor, and b gets a and the
      // anchor. The cost grows with the square of their count.
      if (m_anchors.size() > 0)
      {
        // Set up a list of related links, for mouseover links to
        // them.
        Element currAnchor = (Element) m_anchors.lastElement();
        if (currAnchor.relatedElementSize() > 0)
        {
          Element[] elems = currAnchor.getRelatedElements();
          for (int i = 0; i < elems.length; i++)
          {
            Element currentElem = elems[i];
            for (int j = 0; j < elems.length; j++)
            {
              if (currentElem != elems[j])
                elems[j].addRelatedElement(currentElem);
            }
            // Add the anchor
            currentElem.addRelatedElement(currAnchor);
          }
        }
      }
      if (!m_characterStack.empty())
        m_characterStack.pop();
      handleBlockEnd(t);
    }
    // The flag is set only after handleBlockStart has run, so the anchor's own Element is not
    // added as a related element of the previous anchor, unless an earlier anchor is still open.
    m_bInAnchor = bStart;
    return atts;
  }

  /**
   * Handles the end of a block Element.  Block Elements are created by
   * various HTML markup.  Usually, block Elements indicate significant
   * content, such as paragraphs or tables.  The problem with block
   * Elements is nesting.  Improper HTML may leave a block Element
   * unclosed, and then a new block Element is opened.  The previous
   * Element must be closed at this point, or the parent-child
   * relationships are corrupted.
   *
   * @param t The Tag which must be dealt with.
   */
  protected void handleBlockEnd(Tag t)
  {
    // Pops the character attributes that handleBlockStart or handleHeadingStart pushed for these
    // same tag types, keeping both stacks balanced.
    switch (t.getID())
    {
      case 2:
      case 4:
      case 5:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 64:
        if (!m_characterStack.empty())
          m_characterStack.pop();
        break;
      case 13:
        m_bInTitle = false;
        return;
      case 31:
        // the last option's end tag may be omitted too
        if (m_bInOption && m_formComp instanceof HChoice && m_formBuffer.length() > 0)
          ((HChoice) m_formComp).add(m_formBuffer.toString(), m_formCompAtts);
        m_bInOption = false;
        m_formComp = null;
        break;
      case 32:
        m_bInTextArea = false;
        m_formModel = null;
        break;
      case 54:
        m_bInOption = false;
        // A closing option tag flushes the collected text into the choice component, together with
        // the attributes saved at its start.
        if (m_formBuffer.length() > 0 && m_formComp != null
            && (m_formComp instanceof HChoice))
        {
          // Add the pending option text to the choice component.
          ((HChoice) m_formComp).add(m_formBuffer.toString(), m_formCompAtts);
        }
        m_formCompAtts = null;
        break;
      case 67:
        m_bInIFrame = false;
        break;
    }
    if (!m_tagStack.empty())
    {
      Element stackElem = (Element) m_tagStack.peek();
      // The common case is that the end tag matches the top of the stack. The fallbacks below
      // handle end tags that skip over unclosed elements.
      if (stackElem.getType() == t.getID())
        m_tagStack.pop();
      else
      {
        switch (t.getID())
        {
          // Looks for the nearest type 1 or type 0 element and pops it only when it is type 1, so
          // this end tag never pops a type 0 root.
          case 1:
            int[] tagIDs = { 1, 0 };
            Element e = m_tagStack.getFirstElementType(tagIDs);
            if (e != null && e.getType() == 1)
              m_tagStack.popElement(e);
            break;
          case 3:
          case 5:
          case 8:
          case 12:

            // The closing tag may follow an unclosed paragraph; in that
            // case both are closed.

            if (stackElem.getType() != 6
                || m_tagStack.size() <= 1)
              break;

            // The size check above keeps this pop from emptying the stack before the peek. If the
            // element below the paragraph does not match either, the paragraph is pushed back and
            // the stack is left as it was.
            Element paraElem = (Element) m_tagStack.pop();
            stackElem = (Element) m_tagStack.peek();
            if (stackElem.getType() == t.getID())
              m_tagStack.pop();
            else
              m_tagStack.push(paraElem);
            break;
          // An unmatched end tag of type 6 is ignored.
          case 6:
            break;
          default:
            // Any other stray end tag is ignored unless an element of its type is somewhere on the
            // stack.
            e = m_tagStack.getElementType(t.getID());
            if (e != null)
              m_tagStack.popElement(e);
            break;
        }
      }
    }
  }

  /**
   * Handles the beginning of a block Element.  Block Elements are created
   * by various HTML markup.  Usually, block Elements indicate significant
   * content, such as paragraphs or tables.
   *
   * @param t The Tag which must be dealt with.
   */
  protected void handleBlockStart(Tag t)
  {
    // Replacing m_rootElement here makes any tree built before this point unreachable from the
    // root.
    if (m_tagStack.empty() && t.getID() != 1
        && t.getID() != 0)
    {
      // All elements must be nested properly inside a BODY tag to render
      // correctly. Some HTML does not do this, so we need to be sure that
      // the Element hierarchy is intact.  This is done by inserting a
      // DOCUMENT root Element, since more than one root element is not
      // typically a problem,  and then increasing the layering on subsequent
      // elements.

      m_rootElement = new Element(0);
      setBufferPointers(m_rootElement);
      m_tagStack.push(m_rootElement);
    }

    switch (t.getID())
    {
      case 1:

        // BODY attributes should always be set, since these attributes
        // apply to everything.
        m_linkColor = Utilities.setColorProperty(Color.blue, "link",
                                                 t.getAttributes());
        m_textColor = Utilities.setColorProperty(Color.black, "text",
                                                 t.getAttributes());
        m_alinkColor = Utilities.setColorProperty(Color.red, "alink",
                                                  t.getAttributes());
        break;
      case 2:
      case 5:
        m_characterStack.push(createDefaultTextAttributes());
        break;
      case 4:
        TextAttributes textAtts = createDefaultTextAttributes();
        textAtts.m_font = new Font(getDefaultFontFace(),
                                   Font.BOLD,
                                   getDefaultFontSize());
        m_characterStack.push(textAtts);
        break;
      // Returns before an Element is created, so the title never enters the tree. handleBlockEnd
      // returns early for the same tag, so nothing is popped.
      case 13:
        m_bInTitle = true;
        return;
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
        handleHeadingStart(t);
        break;
      case 27:

        // This may be an opening list item tag, but whose close tag
        // was omitted:  <li>blah...   <li>....</li>blah

        if (!m_tagStack.empty())
        {
          Element stackElem = (Element) m_tagStack.peek();
          if (stackElem.getType() == 27)
            m_tagStack.pop();
        }
        break;
      case 31:
        handleSelect(t);
        break;
      case 32:
        Component c = Utilities.createFormComponent(this, t);
        if (c != null)
        {
          // Assumes the component made for this tag is a JTextArea. Its document is kept so
          // handleContent can append the textarea's body text to it.
          m_formModel = ((JTextArea) c).getDocument();
          JScrollPane pane = new JScrollPane(
              	c,
              	JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
              	JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
          // The scroll pane, not the text area, is stored as the tag's component.
          t.setAttribute("component", pane);
        }
        m_bInTextArea = true;
        break;
      case 30:
        c = Utilities.createFormComponent(this, t);
        if (c != null)
        {
          t.setAttribute("component", c);
        }
        if (m_form != null)
        {
          Element formElem = new Element(t.getID());
          setBufferPointers(formElem);
          formElem.setAttributes(t.getAttributesCopy());
          m_form.addComponent(formElem);
        }
        break;
      case 54:
        // A new option start while one is still open means the previous close tag was omitted, so
        // its pending text is flushed first.
        if (m_bInOption && m_formComp != null
            && (m_formComp instanceof HChoice) && m_formBuffer.length() > 0)
        {
          ((HChoice) m_formComp).add(m_formBuffer.toString(), m_formCompAtts);
        }
        m_formCompAtts = t.getAttributesCopy();
        m_bInOption = true;
        m_formBuffer.setLength(0);
        break;
      case 64:
        TextAttributes currentAtts = getTextAttributes(t);
        currentAtts.m_font = new Font("Serif", Font.ITALIC, 12);
        m_characterStack.push(currentAtts);
        break;
      case 67:
        // With inline frames disabled the method returns before any Element is created and
        // m_bInIFrame stays false. The frame's content is then parsed as ordinary content.
        if (m_renderer.m_preferences.m_bIFramesEnabled)
          m_bInIFrame = true;
        else
          return;
        break;
    }

    Element elem = new Element(t.getID());
    setBufferPointers(elem);
    elem.setDocument(this);
    elem.setAttributes(t.getAttributesCopy());
    setTextAttributes(elem);
    if (m_bInAnchor)
    {
      int sz = m_anchors.size();
      if (sz > 0)
      {
        Element anchor = (Element) m_anchors.elementAt(sz - 1);
        anchor.addRelatedElement(elem);
      }
    }
    // Only a context check result of 0 keeps the element. Otherwise it is not trapped, not
    // attached and not pushed, although an open anchor may already list it as related.
    int contextCheck = ContextChecker.checkContext(elem, m_tagStack,
                                                   m_characterStack);
    if (contextCheck == 0)
    {
      doStartElementTrap(elem);
      if (!m_tagStack.empty())
        ((Element) m_tagStack.peek()).addChild(elem);
      // Only block tags are pushed and so can receive children. Other tags become leaf children of
      // the current top.
      if (t.isBlockTag())
      {
        // Reached only when the stack is empty, which happens only for tags 1 and 0 after the
        // stack has been cleared. The element then becomes the new root.
        if (m_tagStack.empty())
          m_rootElement = elem;
        m_tagStack.push(elem);
      }
    }
  }

  /**
   * Handles the ending of a character Element.  Character Elements are
   * created by various HTML markup.  Usually, character Elements indicate
   * insignificant content, such as bold text.
   *
   * @param t The Tag which must be dealt with.
   */
  protected void handleCharacterEnd(Tag t)
  {
    switch (t.getID())
    {
      case 52:
        handleFont(t, false);
        break;
      // These push nothing at their start.
      case 46:
      case 65:
      case 73:
      case 74:
        break;
      default:
        if (!m_characterStack.empty())
          m_characterStack.pop();
        break;
    }
  }

  /**
   * Handles the beginning of a character Element.  Character Elements are
   * created by various HTML markup.  Usually, character Elements indicate
   * insignificant content, such as bold text.
   *
   * @param t The Tag which must be dealt with.
   */
  protected void handleCharacterStart(Tag t)
  {
    TextAttributes currentAtts = getTextAttributes(t);
    // The style is read before the switch so bold and italic are OR-ed onto it. Bold inside italic
    // stays italic.
    int style = currentAtts.m_font.getStyle();

    switch (t.getID())
    {
      case 28:
      case 56:
      case 57:
        currentAtts.m_font = new Font("Monospaced", Font.PLAIN, 12);
        break;
      case 52:
      case 72:
        // The font handler builds its own attributes, replacing the ones built above.
        currentAtts = handleFont(t, true);
        break;
      case 41:
        // Each nesting level changes the size by one point; for example 12 becomes 11, and the
        // increase case below makes 12 into 13.
        currentAtts.m_font = new Font(currentAtts.m_font.getFamily(),
                                      currentAtts.m_font.getStyle(),
                                      currentAtts.m_font.getSize() - 1);
        break;
      case 48:
        currentAtts.m_font = new Font(currentAtts.m_font.getFamily(),
                                      currentAtts.m_font.getStyle(),
                                      currentAtts.m_font.getSize() + 1);
        break;
      case 55:
        currentAtts.bUnderline = true;
        break;
      case 58:
        currentAtts.setAttribute("subscript", "true");
        break;
      case 59:
        currentAtts.setAttribute("superscript", "true");
        break;
      case 40:
      case 42:
        style |= Font.BOLD;
        currentAtts.m_font = new Font(currentAtts.m_font.getName(), style,
                                      currentAtts.m_font.getSize());
        break;
      case 38:
      case 60:
        style |= Font.ITALIC;
        currentAtts.m_font = new Font(currentAtts.m_font.getName(), style,
                                      currentAtts.m_font.getSize());
        break;
      case 68:
        currentAtts.m_font = new Font("sansserif", Font.PLAIN, 12);
        break;
      // Tags not listed push nothing.
      default:
        return;
    }

    if (currentAtts != null)
      m_characterStack.push(currentAtts);
  }

  /**
   * The handling of textual content.  This is very simple.  The creation of
   * a content Element involves establishing the proper text buffer pointers,
   * and then adding this new content Element as a sub-Element to the
   * enclosing Element.
   *
   * @param buf The content as a StringBuffer.
   */
  public void handleContent(StringBuffer buf)
  {
    if (m_bInTitle)
    {
      // Title text may arrive in several chunks; they are concatenated.
      m_title += buf.toString();
      return;
    }
    else if (m_bInIFrame)
      return;
    else if (m_bInOption)
    {
      // OPTION tags inside SELECT tags
      m_formBuffer.append(buf.toString());
    }
    else if (m_bInTextArea && (m_formModel != null))
    {
      if (m_formModel instanceof Document)
      {
        // TEXTAREA tags inside form tags.
        Document d = (Document) m_formModel;
        try
        {
          // Text is always appended at the end of the model. A BadLocationException is ignored and
          // the chunk is lost.
          d.insertString(d.getLength(), buf.toString(), null);
        }
        catch (BadLocationException e)
        {
        }
      }
    }
    else
    {
      Element elem = new Element(9);
      setBufferPointers(elem, buf);
      elem.setDocument(this);
      setTextAttributes(elem);
      if (m_bInAnchor && m_anchors.size() > 0)
      {
        // Set up a list of related links, for mouseover
        Element currAnchor = (Element) m_anchors.lastElement();
        currAnchor.addRelatedElement(elem);
      }
      // Content arriving with no open element gets a fresh type 0 root, so it is never dropped.
      if (m_tagStack.empty())
      {
        m_rootElement = new Element(0);
        setBufferPointers(m_rootElement);
        m_tagStack.push(m_rootElement);
      }
      Element e = (Element) m_tagStack.peek();
      e.addChild(elem);
    }
  }

  protected TextAttributes handleFont(Tag t, boolean bStart)
  {
    TextAttributes currentAtts = getTextAttributes(t);

    // COLOR attribute
    String color = (String) t.getAttribute("color");
    if (color != null)
    {
      Color c = Utilities.stringToColor(color);
      if (c != null)
        currentAtts.m_color = c;
    }

    // FACE attribute
    String face = currentAtts.m_font.getFamily(), value;
    value = (String) t.getAttribute("face");
    if (value != null)
    {
      // Matched installed names are kept in lower case.
      value = value.toLowerCase();
      String fontName = getDefaultFontFace();
      StringTokenizer st = new StringTokenizer(value, ",");
      String tok;
      while (st.hasMoreTokens())
      {
        tok = st.nextToken().trim();
        if (tok.equals("arial"))
        {
          fontName = "sansserif";
          break;
        }
        else if (haveFont(tok))
        {
          fontName = tok;
          break;
        }
        else if (tok.equals("courier") || tok.equals("monospaced"))
        {
          fontName = "courier";
          break;
        }
        else if (tok.equals("helvetica"))
        {
          fontName = "sansserif";
          break;
        }
      }
      face = fontName;
    }

    // SIZE attribute
    int size = currentAtts.m_font.getSize();
    value = (String) t.getAttribute("size");
    if (value != null)
    {
      int fs = TextAttributes.getFontSize(getDefaultFontSize(), value);
      // -1 means the size value could not be used, so the current size is kept.
      if (fs != -1)
        size = fs;
    }

    // STYLE attribute
    int style = currentAtts.m_font.getStyle();
    value = (String) t.getAttribute("style");
    if (value != null)
    {
      // e.g. style="font-size: 12pt; font-style: bold; font-weight: bolder;"
      int idx;
      String s;
      String keyValue;
      int colonIndex;
      do
      {
        idx = value.indexOf(';');
        if (idx == -1 && value.length() <= 0)
          break;
        if (idx != -1)
          s = value.substring(0, idx);
        else
          s = value;
        colonIndex = s.indexOf(':');
        if (colonIndex != -1)
        {
          keyValue = null;
          String key = s.substring(0, colonIndex).trim();
          if (colonIndex != (s.length() - 1))
            keyValue = s.substring(colonIndex + 1).trim();
          if (keyValue != null)
          {
            if (key.equalsIgnoreCase("font-size"))
            {
              int ptIdx = keyValue.indexOf("pt");
              if (ptIdx != -1)
              {
                try
                {
                  size = Integer.parseInt(keyValue.substring(0, ptIdx));
                }
                catch (NumberFormatException e)
                {
                }
              }
            }
            else if (key.equalsIgnoreCase("color"))
            {
              Color c = Utilities.stringToColor(keyValue);
              if (c != null)
                currentAtts.m_color = c;
            }
          }
        }
        if (idx != -1)
        {
          // A trailing ';' ends the loop instead of parsing an empty remainder.
          if (idx == value.length() - 1)
            break;
          value = value.substring(idx + 1);
        }
      }
      while (idx != -1);
    }

    // The style stays the current font's style, since nothing above changes it.
    currentAtts.m_font = new Font(face, style, size);

    // On an end tag the attributes are computed only to pop the top entry. The returned value is
    // not pushed by the caller.
    if (!bStart)
    {
      if (!m_characterStack.empty())
        m_characterStack.pop();
    }
    return currentAtts;
  }

  /**
   * Handles the beginning of a heading Element.  Heading Elements are
   * created by various HTML markup.
   *
   * @param t The Tag which must be dealt with.
   */
  protected void handleHeadingStart(Tag t)
  {
    TextAttributes currentAtts = getTextAttributes(t);
    String face = currentAtts.m_font.getFamily();
    int style = Font.BOLD;
    int defaultSize = getDefaultFontSize();
    int size;

    // All headings are bold in the current family. With a default size of 12 the six types give
    // 18, 16, 14, 12, 11 and 10.
    switch (t.getID())
    {
      case 14:
        size = defaultSize + 6;
        break;
      case 15:
        size = defaultSize + 4;
        break;
      case 16:
        size = defaultSize + 2;
        break;
      case 17:
        size = defaultSize;
        break;
      case 18:
        size = defaultSize - 1;
        break;
      case 19:
        size = defaultSize - 2;
        break;
      default:
        size = defaultSize;
        break;
    }
    currentAtts.m_font = new Font(face, style, size);
    m_characterStack.push(currentAtts);
  }

  /**
   * The handling of &nbsp; content.
   * The creation of a content Element involves establishing the proper text
   * buffer pointers, and then adding this new content Element as a sub-Element
   * to the enclosing Element.
   */
  public void handleNoBreakSpace()
  {
    if (m_bInIFrame)
      return;

    // A zero-length element. Without an open element it is not attached anywhere, though an open
    // anchor may still list it.
    Element elem = new Element(101);
    setBufferPointers(elem);
    elem.setDocument(this);
    setTextAttributes(elem);
    if (m_bInAnchor && m_anchors.size() > 0)
    {
      // Set up a list of related links, for mouseover
      Element currAnchor = (Element) m_anchors.lastElement();
      currAnchor.addRelatedElement(elem);
    }
    if (!m_tagStack.empty())
    {
      Element e = (Element) m_tagStack.peek();
      e.addChild(elem);
    }
  }

  /**
   * Called by handleBlockStart.  Some shared initialization between input and
   * select form component tags begins here.
   *
   * @param t The Tag being processed.
   */
  protected void handleSelect(Tag t)
  {
    m_formBuffer.setLength(0);
    // Kept in m_formComp so option tags can add their text to it.
    m_formComp = Utilities.createFormComponent(this, t);
    if (m_formComp != null)
    {
      t.setAttribute("component", m_formComp);
    }
    // A form element is registered only when a form is open.
    if (m_form != null)
    {
      Element formElem = new Element(t.getID());
      setBufferPointers(formElem);
      formElem.setAttributes(t.getAttributesCopy());
      m_form.addComponent(formElem);
    }
  }

  /*
   * tag handler
   *
   *  This is where the real handling of stuff happens.  The ParserCallback
   * calls this method, for every token encountered that is a Tag.  When
   * everything is nested properly, and nothing goes wrong, it works pretty
   * well.  Just in case, there are lots of "catch-alls". For every type of
   * HTML tag, I specify proper handling, in most cases.  If the tag is a form
   * tag, then it is handled by a FormProcessor, and rendered by a rendering
  * component.  Otherwise, for multiplexing style tags, an attribute is
  * pushed onto the attribute stack.  For block tags, where
  * indentation, etc., is required, an Element is placed on the main Element
  * stack.
   *
  * @param t The Tag being handled.
   * @param bStartTag Indicates on open/close Tag.
  */
  public void handleTag(Tag t, boolean bStartTag)
  {
    // While inside an inline frame every tag is dropped, including nested starts of type 67. Only
    // the closing type 67 tag gets through, and handleBlockEnd is the only place that clears
    // m_bInIFrame.
    if (m_bInIFrame && (t.getID() != 67 || bStartTag))
      return;

    int id = t.getID();
    switch (id)
    {
      case 10:
        handleAnchor(t, bStartTag);
        break;
      case 28:
        // preformat text flag, used for parsing of text
        m_bInPreformat = bStartTag;
        // fall through
      case 38:
      case 40:
      case 41:
      case 42:
      case 46:
      case 48:
      case 52:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 65:
      case 68:
      case 72:
      case 73:
      case 74:
        if (bStartTag)
        {
          handleCharacterStart(t);
          // The character attributes must be pushed before the block element is built.
          // setTextAttributes in handleBlockStart styles the new Element from the top of the
          // character stack.
          handleBlockStart(t);
        }
        else
        {
          // Mirrors the start order: character attributes are popped first, then the block element
          // is closed.
          handleCharacterEnd(t);
          handleBlockEnd(t);
        }
        break;

      // These tags are ignored.

      case 34:
      case 63:
      case 75:
      case 76:
      case 77:
      case 78:
        break;
      case 53:

        // set the base Element attributes.
        m_baseElement.setAttributes(t.getAttributesCopy());
        // m_baseURL is replaced only when href yields a URL. The base tag then falls through to
        // normal block handling.
        URL u = Utilities.setURLProperty(null, "href", t.getAttributes());
        if (u != null)
          m_baseURL = u;
        // fall through
      default:
        if (bStartTag)
          handleBlockStart(t);
        else
        {
          handleBlockEnd(t);
        }
        break;
      case 66:
        if (bStartTag)
          m_form = new FormProcessor(m_renderer, t.getAttributesCopy());
        else
        {
          if (m_form != null)
          {
            m_formProcessors.addElement(m_form);
            m_form = null;
          }
        }
        break;
    }
  }

  /**
   * Returns a boolean indicating if the specified fontname is available
   * on the current system, regardless of case.
   *
   * @param face The name of the font in question.
   *
   * @return A boolean indicating if the specified fontname is available
   *  on the current system, true, if available, false otherwise.
   */
  protected boolean haveFont(String face)
  {
    // Without a font list no face counts as installed.
    if (m_fontList == null)
      return false;
    for (int i = 0; i < m_fontList.length; i++)
    {
      if (m_fontList[i].equalsIgnoreCase(face))
        return true;
    }
    return false;
  }

  /**
   * Returns a boolean indicating whether marked text exists
   *
   * @return true if marked text exists; false otherwise
   */
  public boolean isTextSelected()
  {
    return (m_selectedP0 != -1) && (m_selectedP1 != -1);
  }

  /**
   * Prints a debug tree
   */
  public void printDebugTree()
  {
    printTree(m_rootElement, 0);
    closeLog();
  }

  /**
   * Prints the Element tree out, using the specified indent as the first
   * indent and increasing for all subsequent levels.  The end result should
   * be a nicely formatted ASCII segment detailing all the Elements in the
   * tree.
   *
   * @param e The Element to be (indented) printed.
   * @param nIndent The indent value.
   */
  void printTree(Element e, int nIndent)
  {
    String indent = "";
    for (int i = 0; i < nIndent; i++)
      indent += ' ';

    String attStr = "";
    Hashtable atts = e.getAttributes();
    for (Enumeration enumeration = atts.keys(); enumeration.hasMoreElements();)
    {
      Object key = enumeration.nextElement();
      Object value = atts.get(key);
      if (value != null) {
        attStr += " " + key + "=" + value;
      }
    }
    // Type 9 elements show their text between 'x' markers, along with their buffer pointers.
    if (e.getType() == 9)
    {
      String str = new String(e.getCharData());
      toLog(
          indent + getElementName(e) + " :x" + str + "x(" + attStr
          + ") p0= " + e.getTextBufferPointerStart()+
          " p1=" + e.getTextBufferPointerEnd(), 0);
    }
    else
    {
      toLog(indent + getElementName(e) + "  (" + attStr + ")", 0);
    }
    nIndent += 2;

    for (int i = 0; i < e.getElementCount(); i++)
      printTree(e.getElementAt(i), nIndent);
  }

  /**
   * Resets Elements' cached data.
   */
  protected void resetElements()
  {
    if (m_rootElement != null)
      m_rootElement.reset();
  }

  /**
   * Select text:  needs to be filtered up to the parser which builds the doc
   *
   * @param p0 The selection start.
   * @param p1 The selection end.
   */
  public void selectText(int p0, int p1)
  {
    if (p0 > p1)
    {
      // The ends are ordered first, so callers may pass them in either order.
      int tmp = p0;
      p0 = p1;
      p1 = tmp;
    }
    // The last valid index. Both ends must lie in 0..length-1 after ordering, so with an empty
    // buffer every call throws.
    int buflen = m_textbuffer.length() - 1;
    if (p0 < 0 || p0 > buflen || p1 > buflen)
      throw new IllegalArgumentException();
    m_selectedP0 = p0;
    m_selectedP1 = p1;
  }

  /**
   * Sets the Element's text buffer pointers to the current end of the text
   * buffer.
   *
   * @param elem The Element whose pointers are set.
   */
  protected void setBufferPointers(Element elem)
  {
    // Elements without text get p0 = p1 = the buffer length, one past the last stored character.
    int p0 = m_textbuffer.length();
    int p1 = p0;
    elem.setTextPointers(p0, p1);
  }

  /**
   * Appends the Element's text to the text buffer and sets the Element's
   * pointers to the appended range.
   *
   * @param elem The Element whose text is being stored.
   * @param buffer The text in the Element.
  */
  protected void setBufferPointers(Element elem, StringBuffer buffer)
  {
    int p0 = m_textbuffer.length();
    int p1 = p0;
    char[] data = new char[buffer.length()];
    buffer.getChars(0, buffer.length(), data, 0);
    m_textbuffer.append(data);
    // Pointers are inclusive. With 10 characters buffered, appending "abc" gives p0=10 and p1=12.
    // An empty buffer argument gives p1 = p0 - 1.
    p1 = m_textbuffer.length() - 1;
    elem.setTextPointers(p0, p1);
  }

  /**
   * Sets the correct text attributes for the Element, based on the current
   * TextAttributes, then sets the text attributes for the selected Element.
   *
   * @param elem The Element whose text must be styled.
   */
  protected void setTextAttributes(Element elem)
  {
    TextAttributes atts = null;
    // Unlike getTextAttributes, this uses the top entry itself. An empty stack falls back to the
    // defaults.
    if (!m_characterStack.empty())
      atts = (TextAttributes) m_characterStack.peek();
    else
      atts = createDefaultTextAttributes();
    atts.multiplexAttributes(elem);
    elem.m_focusColor = m_alinkColor;
    elem.setFont(atts.m_font);
    // The preformat flag is captured when the element is created, so later changes do not affect
    // it.
    elem.m_bInPreformat = m_bInPreformat;
  }

  /**
   * This is the first notification that parsing is beginning.  Each HTML
   * document typically will begin a new parse with this notification.
   *
   * @param u The true URL of the source document.
   */
  public void startingParsing(URL u)
  {
    m_url = u;
    // The base URL starts as the document URL. A later base tag with a usable href overrides it.
    m_baseURL = u;
    m_textbuffer.setLength(0);
    // A placeholder root is pushed so the tag stack is never empty during parsing. finishedParsing
    // replaces or retypes it.
    m_rootElement = new Element(100);
    m_tagStack.removeAllElements();
    m_tagStack.push(m_rootElement);
    m_renderer.notifyStatusListeners(1, m_baseURL);
  }

  /**
   * Writes a line to the parser log file, changing the indent by nIndent.
   */
  public static void toLog(String str, int nIndent)
  {
    if (pwOut == null)
    {
      try
      {
        String dir = System.getProperty("user.dir");
        // The log is opened lazily in the working directory. FileOutputStream truncates, so the
        // first write after closeLog starts a new file.
        FileOutputStream fOut = new FileOutputStream(new File(dir, "parser.log"));
        pwOut = new PrintWriter(fOut);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    // the log file could not be opened
    if (pwOut == null)
      return;

    // A positive change is applied before printing and a negative one after. An opening line and
    // its matching closing line therefore print at the same indent.
    if (nIndent > 0)
      indent += nIndent;

    String indentStr = "";
    for (int i = 0; i < indent; i++)
      indentStr += " ";
    pwOut.println(indentStr + str);

    if (nIndent < 0)
      indent += nIndent;
  }

  /**
   * Unselect text by clearing both selection pointers.
   */
  public void unSelectText()
  {
    m_selectedP0 = m_selectedP1 = -1;
  }

  /**
   * Writes the Element and its children as HTML, indenting block Elements.
   */
  protected void writeElement(HTMLTags tags, PrintWriter out, Element e,
                              int nIndent)
  {
    String s = "";
    boolean bBlock = false;
    boolean bBreaksFlow = false;

    String name = HTMLDefs.getName(e.getType());
    if (name != null)
    {
      Tag t = tags.getTag(name);
      if (t != null)
      {
        bBlock = t.isBlockTag();
        bBreaksFlow = t.breaksFlow();
      }
    }

    // Block and flow-breaking elements start on a new line, indented 4 spaces per nesting level.
    // Only block elements get a closing tag.
    if (bBlock || bBreaksFlow)
    {
      for (int i = 0; i < nIndent; i++)
        s += " ";
      out.println("");
    }
    out.print(s + e.toString());
    nIndent += 4;
    for (int i = 0; i < e.getElementCount(); i++)
    {
      // Null children are skipped.
      if (e.getElementAt(i) != null)
        writeElement(tags, out, e.getElementAt(i), nIndent);
    }
    if (bBlock)
    {
      out.println("");
      out.println(s + "</" + e.getName() + ">");
    }
  }

  public void writeToStream(PrintWriter out)
  {
    if (m_rootElement != null)
      writeElement(new HTMLTags(), out, m_rootElement, 0);
  }
}
