/*
 * Holds HTML attribute names as lowercase string constants that serve as keys. It also decides
 * whether a name counts as an HTML attribute. isHTMLAttribute lowercases the name and compares it
 * against the last six constants, which it treats as not coming from HTML. Every other name
 * passes, including names not declared here.
 */
package horst;

public class HTMLAttributes {

    /**
     * The first seven names are typed String. From BOLD on, the constants are typed Object but
     * still hold String values, so equals comparisons against strings work for either kind.
     */
    public final static String BACKGROUND = "background";
    public final static String BGCOLOR = "bgcolor";
    public final static String TEXT = "text";
    public final static String COLOR = "color";
    public final static String LINK = "link";
    public final static String VLINK = "vlink";
    public final static String ALINK = "alink";
    public final static Object BOLD = "bold";
    public final static Object SRC = "src";
    public final static Object WIDTH = "width";
    public final static Object HEIGHT = "height";
    public final static Object ALT = "alt";
    public final static Object SIZE = "size";
    public final static Object ALIGN = "align";
    public final static Object VALIGN = "valign";
    public final static Object BORDER = "border";
    public final static Object COLSPAN = "colspan";
    public final static Object ROWSPAN = "rowspan";
    public final static Object CELLPADDING = "cellpadding";
    public final static Object CELLSPACING = "cellspacing";
    public final static Object TARGET = "target";
    public final static Object NOSHADE = "noshade";
    public final static Object CLEAR = "clear";
    public final static Object NAME = "name";
    public final static Object NORESIZE = "noresize";
    public final static Object SCROLLING = "scrolling";
    public final static Object FRAMEBORDER = "frameborder";
    public final static Object COLS = "cols";
    public final static Object ROWS = "rows";
    public final static Object HREF = "href";
    public final static Object TYPE = "type";
    public final static Object VALUE = "value";
    public final static Object FACE = "face";
    public final static Object MULTIPLE = "multiple";
    public final static Object HSPACE = "hspace";
    public final static Object VSPACE = "vspace";
    public final static Object CODE = "code";
    public final static Object CODEBASE = "codebase";
    public final static Object ARCHIVE = "archive";
    public final static Object NOWRAP = "nowrap";
    public final static Object MAXLENGTH = "maxlength";
    public final static Object START = "start";
    public final static Object ACTION = "action";
    public final static Object CHECKED = "checked";
    public final static Object MARGINWIDTH = "marginwidth";
    public final static Object MARGINHEIGHT = "marginheight";
    public final static Object HTTP_EQUIV = "http-equiv";
    public final static Object CONTENT = "content";
    public final static Object ISMAP = "ismap";
    public final static Object USEMAP = "usemap";
    public final static Object COORDS = "coords";
    public final static Object SHAPE = "shape";
    public final static Object METHOD = "method";
    public final static Object STYLE = "style";
    public final static Object LEFTMARGIN = "leftmargin";
    public final static Object TOPMARGIN = "topmargin";
    public final static Object BOTTOMMARGIN = "bottommargin";
    public final static Object RIGHTMARGIN = "rightmargin";
    public final static Object SELECTED = "selected";
    /**
     * COMPONENT through TEXTCOLOR are the six names that isHTMLAttribute rejects.
     */
    public final static Object COMPONENT = "component";
    public final static Object SUPERSCRIPT = "superscript";
    public final static Object SUBSCRIPT = "subscript";
    public final static Object IMAGECONTENT = "imagecontent";
    public final static Object UNDERLINE = "underline";
    public final static Object TEXTCOLOR = "textcolor";

    /**
     * Returns false only for the six names COMPONENT through TEXTCOLOR, ignoring case, and true
     * for any other string, even an empty one. A null name throws NullPointerException at
     * toLowerCase.
     */
    public static boolean isHTMLAttribute(String attrName) {
        // Lowercasing lets mixed-case input match. For example, "TextColor" becomes "textcolor",
        // equals TEXTCOLOR, and the method returns false. "HREF" becomes "href", matches none of
        // the six, and the method returns true.
        String attrLowerCaseName = attrName.toLowerCase();
        // String.equals accepts the Object-typed constants because each of them holds a String.
        return (!attrLowerCaseName.equals(COMPONENT)
                && !attrLowerCaseName.equals(SUPERSCRIPT)
                && !attrLowerCaseName.equals(SUBSCRIPT)
                && !attrLowerCaseName.equals(IMAGECONTENT)
                && !attrLowerCaseName.equals(UNDERLINE)
                && !attrLowerCaseName.equals(TEXTCOLOR));
    }
}
