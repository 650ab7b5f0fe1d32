package horst;

/**
 * A character tag (B, I, FONT, ...): the element already carries the font and colour, and its
 * content flows in the lines of the block around it.
 */
public class PlaceHolderView extends View
{
   public PlaceHolderView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }
}
