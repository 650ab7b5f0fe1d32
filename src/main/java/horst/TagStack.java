package horst;

import java.util.Stack;

/**
 * The Stack of open Elements while a document is parsed; the top one receives what is parsed
 * next.
 */
public class TagStack extends Stack
{
  /**
   * Returns the topmost Element of any of the given types.
   *
   * @param types The element types looked for.
   *
   * @return The Element, or null if none of those types is open.
   */
  public Element getFirstElementType(int[] types)
  {
    for (int i = size() - 1; i >= 0; i--)
    {
      Element e = (Element) elementAt(i);
      for (int j = 0; j < types.length; j++)
      {
        if (e.getType() == types[j])
          return e;
      }
    }
    return null;
  }

  /**
   * Returns the topmost Element of the given type, or null if none is open.
   */
  public Element getElementType(int type)
  {
    int[] types = { type };
    return getFirstElementType(types);
  }

  /**
   * Pops the Elements down to the given one, that one included.
   *
   * @param e An Element on the stack.
   */
  public void popElement(Element e)
  {
    while (!empty() && pop() != e)
      ;
  }
}
