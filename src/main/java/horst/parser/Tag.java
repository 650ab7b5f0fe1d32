package horst.parser;

import java.util.Hashtable;

/**
 * An HTML tag as the parser hands it over: the element code of the tag, how the tag takes part in
 * the document's structure, and the attributes found in it.
 */
public class Tag
{
  /**
   * The element code, as HTMLDefs names it.
   */
  protected int m_id;

  /**
   * True for tags that have an end tag, so that what follows them becomes their content.
   */
  protected boolean m_bBlock;

  /**
   * True for tags that start on a line of their own.
   */
  protected boolean m_bBreaksFlow;

  /**
   * The attributes, keyed by their lower-cased names.
   */
  protected Hashtable m_attributes;

  public Tag(int id, boolean bBlock, boolean bBreaksFlow)
  {
    m_id = id;
    m_bBlock = bBlock;
    m_bBreaksFlow = bBreaksFlow;
    m_attributes = new Hashtable();
  }

  /**
   * A copy of the tag with no attributes of its own yet.
   */
  public Tag(Tag copy)
  {
    this(copy.m_id, copy.m_bBlock, copy.m_bBreaksFlow);
  }

  public boolean breaksFlow()
  {
    return m_bBreaksFlow;
  }

  public Object getAttribute(String name)
  {
    return m_attributes.get(name);
  }

  public Hashtable getAttributes()
  {
    return m_attributes;
  }

  /**
   * A copy of the attribute table; the values themselves are shared.
   */
  public Hashtable getAttributesCopy()
  {
    return (Hashtable) m_attributes.clone();
  }

  public int getID()
  {
    return m_id;
  }

  public boolean isBlockTag()
  {
    return m_bBlock;
  }

  public void setAttribute(String name, Object value)
  {
    m_attributes.put(name, value);
  }
}
