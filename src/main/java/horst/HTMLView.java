package horst;

/**
 * The root view: the whole document.
 */
public class HTMLView extends BlockView
{
   public HTMLView(View parent, Element e, HTMLPane container)
   {
      super(parent, e, container);
   }
}
