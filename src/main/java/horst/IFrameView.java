/*
 * Shows an inline frame as a nested HTMLWindow placed inside the containing pane. init builds that
 * window from the element's attributes, adds it to the container and opens the src page. The span
 * methods report the width and height read in init, and layout places the window at exactly that
 * size. Axis 0 stands for height and axis 1 for width.
 */
package horst;

import java.awt.Rectangle;
import java.net.URL;

public class IFrameView extends ComponentView {

    /**
     * Set by init from the width and height attributes; both stay 0 until init runs.
     */
    int m_width, m_height;

    public IFrameView(View parent, Element e, HTMLPane container) {
        super(parent, e, container);
    }

    /**
     * The minimum equals the preferred span, so the frame keeps a fixed size.
     */
    protected int getMinimumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    protected int getPreferredSpan(int axis) {
        switch (axis) {
            case 0:
                return m_height;
            case 1:
                return m_width;
        }
        // Any axis other than 0 or 1 gets 100.
        return 100;
    }

    protected void init() {
        int frameBorder = Utilities.setIntegerProperty(1,
                "frameborder", m_elem.getAttributes());

        boolean bScrolling = Utilities.setBooleanProperty(true,
                "scrolling", m_elem.getAttributes());

        HTMLWindow htmlWnd = m_container.createHTMLWindowFrame();
        // Any frameborder value read other than 1, such as 0, removes the window's border.
        if (frameBorder != 1) htmlWnd.hideBorder();
        if (!bScrolling) htmlWnd.enableScrolling(false);

        HTMLPane renderer = htmlWnd.getHTMLPane();
        // Links followed in the nested pane are reported to the containing pane.
        renderer.addLinkListener(m_container);
        renderer.m_preferences.m_bShowToolTip = false;
        renderer.m_props.m_bIsIFrame = true;

        int marginWidth = Utilities.setIntegerProperty(
                m_container.m_props.m_marginWidth,
                "marginwidth", m_elem.getAttributes());

        int marginHeight = Utilities.setIntegerProperty(
                m_container.m_props.m_marginWidth,
                "marginheight", m_elem.getAttributes());

        renderer.setMargins(marginWidth, marginHeight);

        m_comp = htmlWnd;
        // The window becomes a child component of the containing pane, and layout later positions
        // it.
        m_container.add(m_comp);

        // set the source of the frame
        URL u = Utilities.setURLProperty(m_elem.getDocument().getBaseURL(),
                "src", m_elem.getAttributes());
        // Without a resolvable src, no page is opened and the frame stays empty.
        if (u != null) renderer.openPage(u);


        m_alignment = Utilities.setAlignmentProperty(false, 0,
                "align", m_elem.getAttributes());

        m_width = Utilities.setIntegerProperty(100, "width",
                m_elem.getAttributes());
        m_height = Utilities.setIntegerProperty(100, "height",
                m_elem.getAttributes());
    }

    protected boolean isFloater() {
        // if "left" or "right" then create a floater
        String align = (String) m_elem.getAttribute("align");
        // Only the align values left or right, in any case, make the frame float. A missing or
        // different value keeps it inline.
        if (align != null)
            if (align.equalsIgnoreCase("left")
                || align.equalsIgnoreCase("right"))
                return true;
        return false;
    }

    protected Rectangle layout(int x, int y, int width, LayoutInfo info) {
        // The width argument is ignored. For example, width=200 and height=80 give a 200 by 80
        // rectangle at x, y, applied to both the view and the nested window.
        m_bounds.setBounds(x, y, getPreferredSpan(1),
                getPreferredSpan(0));
        m_comp.setBounds(m_bounds);
        return m_bounds;
    }
}
