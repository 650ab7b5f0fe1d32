package horst;

import java.util.Stack;

/**
 * Checks where a new Element may go while a document is parsed, so that the tree keeps the shape
 * the table views expect: a TR (3) only straight under a TABLE (2), a TH (4) or TD (5) only
 * straight under a TR.
 */
public class ContextChecker
{
  /**
   * The types whose start pushed TextAttributes on the character stack.
   */
  private static final int[] s_attributeTypes =
  {
    2, 4, 5, 10, 14, 15, 16, 17, 18, 19, 28, 38, 40, 41, 42, 48, 52, 55, 56, 57, 58, 59, 60,
    64, 68, 72
  };

  /**
   * Checks the context of a new Element.  A row or cell still open where the Element must go is
   * closed first, with whatever is open inside it.
   *
   * @param elem The new Element.
   * @param tagStack The open Elements.
   * @param characterStack The TextAttributes of the open Elements.
   *
   * @return 0 if the Element may be added to the top of tagStack, -1 if it can't be placed.
   */
  public static int checkContext(Element elem, TagStack tagStack,
                                 Stack characterStack)
  {
    Element parent;
    // A cell has pushed its own TextAttributes already; they stay on top.
    int nKeep = 0;
    switch (elem.getType())
    {
      case 3:
        parent = tagStack.getElementType(2);
        break;
      case 4:
      case 5:
        // A row of an enclosing table doesn't count.
        int[] types = { 3, 2 };
        parent = tagStack.getFirstElementType(types);
        if (parent != null && parent.getType() != 3)
          parent = null;
        nKeep = 1;
        break;
      default:
        return 0;
    }
    if (parent == null)
      return -1;

    while (tagStack.peek() != parent)
    {
      Element e = (Element) tagStack.pop();
      if (pushedAttributes(e.getType()) && characterStack.size() > nKeep)
        characterStack.removeElementAt(characterStack.size() - 1 - nKeep);
    }
    return 0;
  }

  private static boolean pushedAttributes(int type)
  {
    for (int i = 0; i < s_attributeTypes.length; i++)
    {
      if (s_attributeTypes[i] == type)
        return true;
    }
    return false;
  }
}
