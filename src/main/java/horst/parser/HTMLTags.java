package horst.parser;

import java.util.Hashtable;

/**
 * The tags the parser knows, by name.
 */
public class HTMLTags
{
  /**
   * The codes of the tags without an end tag; their elements are leaves.
   */
  private static final int[] s_emptyTags =
  {
    7, 11, 20, 30, 36, 39, 44, 50, 53, 63, 69, 72, 78
  };

  /**
   * The codes of the tags that start on a line of their own.
   */
  private static final int[] s_flowBreakers =
  {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
    28, 29, 34, 35, 36, 37, 39, 44, 47, 50, 53, 54, 63, 64, 66, 75, 76, 77, 78, 79, 80
  };

  /**
   * The Tag for each lower-case name.
   */
  protected Hashtable m_tags;

  public HTMLTags()
  {
    m_tags = new Hashtable();
    // Codes 100 and up have no tag.
    for (int id = 0; id < 100; id++)
    {
      String name = HTMLDefs.getName(id);
      if (name.length() > 0)
        m_tags.put(name, new Tag(id, !contains(s_emptyTags, id),
                                 contains(s_flowBreakers, id)));
    }
  }

  private static boolean contains(int[] ids, int id)
  {
    for (int i = 0; i < ids.length; i++)
    {
      if (ids[i] == id)
        return true;
    }
    return false;
  }

  /**
   * Returns the Tag of the given name, in any case, or null for a tag that isn't known.  The Tag
   * is shared; the parser hands over copies of it.
   *
   * @param name The tag name.
   *
   * @return The Tag, or null.
   */
  public Tag getTag(String name)
  {
    return (Tag) m_tags.get(name.toLowerCase());
  }
}
