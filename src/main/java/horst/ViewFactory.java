/*
 * Chooses the view class for an element from its integer type with a single switch, passing the
 * parent, element and container on unchanged. Several type codes share one class, and every
 * unlisted code produces an InvisibleView, so a view is always returned. Split text elements also
 * come through here, with a null parent.
 */
package horst;

public class ViewFactory
{
   /**
    * Returns a new view each call; nothing is cached or shared between calls.
    */
   protected View createView(View parent, Element e, HTMLPane container)
   {
      View view = null;

      // The mapping depends only on the element's type; no attributes are consulted.
      switch (e.getType())
      {
         case 0:
            view = new HTMLView(parent, e, container);
            break;
         case 1:
            view = new BodyView(parent, e, container);
            break;
         case 2:
            view = new TableView(parent, e, container);
            break;
         // These seven codes all produce a ParagraphView.
         case 6:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
            view = new ParagraphView(parent, e, container);
            break;
         case 7:
            view = new BRView(parent, e, container);
            break;
         case 8:
         case 28:
         case 34:
         case 37:
         case 64:
         case 80:
            view = new BlockView(parent, e, container);
            break;
         case 9:
            view = new TextView(parent, e, container);
            break;
         case 10:
            view = new AnchorView(parent, e, container);
            break;
         case 11:
            view = new ImageView(parent, e, container);
            break;
         case 12:
            view = new CenterView(parent, e, container);
            break;
         case 20:
            view = new HRView(parent, e, container);
            break;
         case 21:
            view = new BlockQuoteView(parent, e, container);
            break;
         case 22:
         case 23:
         case 24:
         case 79:
            view = new ListView(parent, e, container);
            break;
         case 25:
         case 26:
         case 27:
            view = new ListItemView(parent, e, container);
            break;
         case 29:
            view = new DIVView(parent, e, container);
            break;
         case 30:
         case 31:
         case 32:
            view = new ComponentView(parent, e, container);
            break;
         case 35:
            view = new FrameSetView(parent, e, container);
            break;
         // Each code in this group produces a PlaceHolderView.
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
            view = new PlaceHolderView(parent, e, container);
            break;
         case 43:
            view = new AppletView(parent, e, container);
            break;
         case 67:
            view = new IFrameView(parent, e, container);
            break;
         case 69:
            view = new SpacerView(parent, e, container);
            break;
         case 101:
            view = new NBSPView(parent, e, container);
            break;
         // The fallback means any unmatched code still yields a view instead of null.
         default:
            view = new InvisibleView(parent, e, container);
            break;
      }

      return view;
   }
}
