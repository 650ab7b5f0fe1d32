package horst;

/**
 * The preferences of an HTMLPane that can be controlled from outside.
 */
public class HTMLPanePreferences {

    /**
     * Everything defaults to on except tooltips and resizable frames.
     */
    boolean m_bIFramesEnabled = true;
    boolean m_bFramesEnabled = true;
    boolean m_bProgressiveDisplay = true;
    boolean m_bLoadApplets = true;
    boolean m_bLoadImages = true;
    boolean m_bShowToolTip = false;

    boolean m_bResizableFrames = false;
}
