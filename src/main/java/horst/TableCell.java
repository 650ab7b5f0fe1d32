/*
 * A table cell view that reads its own attributes, reports width and height needs to the table,
 * lays out its children inside padding and border, and paints a background behind them. init reads
 * width, height, spans, colors and alignment, falling back to the parent row's values. The width
 * queries cache their results until invalidate clears them. layout places the children and builds
 * m_cellBounds through computeCellHeight; doCellVerticalAlignment then shifts the children and
 * handles pagination. setTableColumns and setTableRows use the spans read in init, so they give
 * correct ranges only after it.
 */
package horst;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Hashtable;

public class TableCell extends View {
    int m_rowSpan;
    int m_colSpan;
    int m_startColumn;
    int m_endColumn;
    int m_startRow;
    int m_endRow;
    /**
     * Both are -1 when the attribute is absent, which is init's default.
     */
    int m_width, m_height;
    /**
     * Cached widths, where -1 means not yet computed; invalidate resets both.
     */
    int m_cellPrefWidth, m_cellMinWidth;
    Color m_bgColor;
    int m_borderSize;
    /**
     * doCellVerticalAlignment acts only on 1, which shifts children by half the spare height, and
     * on 2, which shifts them by all of it; any other value leaves children at the top.
     */
    int m_valign;
    TableRow m_row;
    TableView m_tableView;
    /**
     * Outer cell rectangle including padding and border, whereas super's bounds cover only the
     * children.
     */
    Rectangle m_cellBounds;

    public TableCell(View rowViewParent, TableView tableView, Element e, HTMLPane container) {
	super(rowViewParent, e, container);
	m_tableView = tableView;
	m_cellPrefWidth = -1;
	m_cellMinWidth = -1;
    }

    /**
     * Axis 1 is width and anything else is height; the span is only ever raised. For example,
     * width 200 with span 150 returns 200.
     */
    protected int checkWidthHeightAttributes(int axis, int span) {
	if (axis == 1) {
	    if (m_width != -1 && m_width > span) {
		span = m_width;
	    }
	} else {
	    if (m_height != -1 && m_height > span) {
		span = m_height;
	    }
	}
	return span;
    }

    /**
     * to determine the defined height, we either use the defined HEIGHT if
     * its height is greater than the natural height of the children, or the
     * natural height of the children
     */
    protected void computeCellHeight() {
	// A declared HEIGHT includes padding but not border. With height 100, padding 2, border 1 and
	// children 50: 96 > 50 gives 102, while children 120 give 2+4+120 = 126.
	if (m_height != -1 &&
	    m_height - (2*m_tableView.m_cellPadding) > m_bounds.height) {
	    m_cellBounds.height = m_height + 2*m_borderSize;
	} else {
	    m_cellBounds.height = 2*m_borderSize + 2*m_tableView.m_cellPadding + m_bounds.height;
	}
    }

    /**
     * @returns Amount cell height changed as a result of any vertical
     * alignment done.
     */
    protected int doCellVerticalAlignment(LayoutInfo info) {
	int adjustment = 0;
	// super.getBounds is needed because this class's getBounds returns the cell rectangle, not the
	// children's.
	Rectangle childrenBounds = super.getBounds();
	if (m_cellBounds != null && 
	    childrenBounds != null) {
	    int cellPadding = m_tableView.m_cellPadding;
	    if (m_valign == 1) {
		int availSpace = m_cellBounds.height - (2*cellPadding) - (2*m_borderSize);
		if (availSpace > childrenBounds.height) {
		    // With cell height 100, padding 2 and border 1, the available space is 94; children of
		    // 50 move down 22.
		    super.move(0, (availSpace - childrenBounds.height)/2,true);
		}
	    } else if (m_valign == 2) {
		int availSpace = m_cellBounds.height - (2*cellPadding) - (2*m_borderSize);
		if (availSpace > childrenBounds.height) {
		    super.move(0, availSpace - childrenBounds.height,true);
		}
	    }
	    if (info.bPaginate) {
		// The height is recomputed from the children after page-break adjustment, but it never
		// drops below the earlier height, so the returned adjustment is zero or positive.
		info.setPageBreak(m_cellBounds.y);
                int origHeight = m_cellBounds.height;
		super.pageBreakAdjust(info);
		m_cellBounds.height = 2*m_borderSize + 2*m_tableView.m_cellPadding + m_bounds.height;
                if (origHeight > m_cellBounds.height) {
                    increaseHeight(origHeight - m_cellBounds.height);
                }
		adjustment = m_cellBounds.height - origHeight;
	    }
	}
	return adjustment;
    }

    public Rectangle getBounds() {
	return m_cellBounds;
    }

    protected int getMinimumSpan(int axis) {
	if (axis == 1) {
	    if (m_cellMinWidth != -1) {
		return m_cellMinWidth;
	    }
	    // The result is cached until invalidate.
	    int paddingAndBorder = 2*m_tableView.m_cellPadding  + 2*m_borderSize;
	    m_cellMinWidth = paddingAndBorder;
	    m_cellMinWidth += super.getMinimumSpan(1);
	    
	    // For a nowrap cell whose content is wider than its declared width, the minimum is
	    // measured again with wrapping briefly enabled.
	    if (!m_bCanWrap && m_width != -1 && 
		m_cellMinWidth > m_width) {

		reset();
		setCanWrap(true);
		m_cellMinWidth = paddingAndBorder;
		m_cellMinWidth += super.getMinimumSpan(1);
		setCanWrap(false);
	    }
	    return m_cellMinWidth;
	} else {
	    // A declared height is used as is, whatever the content needs.
	    if (m_minHeight != -1) {
		return m_minHeight;
	    }

	    int span;
	    if (m_height >= 0) {
		span = m_height;
	    } else {
		span = super.getMinimumSpan(axis);
	    }
	    m_minHeight = span;
	    return m_minHeight;
	}
    }

    /**
     * Add in padding, uses prefwidth if specified. prefwidth is at a minimum
     * the minimum width of the contents.
     */
    protected int getPreferredSpan(int axis) {
	if (axis == 1) {
	    if (m_cellPrefWidth != -1) {
		return m_cellPrefWidth;
	    }

	    int paddingAndBorder = 2*m_tableView.m_cellPadding +
		2*m_borderSize;
	    int span = paddingAndBorder;

	    span += super.getPreferredSpan(1);
	    // With padding and border totaling 6, content 300 and width 200, the span is 306, which
	    // exceeds 200, so wrapping is enabled. A wrapped minimum of 120 gives 126 ≤ 200, so the
	    // result is 200; a minimum of 250 gives 256. Wrapping stays enabled afterwards.
	    if (m_width > 0) {
		if (m_width >= span) {
		    span = m_width;
		} else {
		    reset();
		    if (!m_bCanWrap) {
			setCanWrap(true);
		    }
		    int minSpan = super.getMinimumSpan(1) + paddingAndBorder;
		    if (minSpan <= m_width) {
			span = m_width;
		    } else {
			span = minSpan;
		    }
		}
	    }
	    m_cellPrefWidth = span;
	    return m_cellPrefWidth;
	} else {
	    if (m_prefHeight != -1) {
		return m_prefHeight;
	    }

	    int span;
	    if (m_height >= 0) {
		span = m_height;
	    } else {
		span = super.getPreferredSpan(axis);
	    }
	    m_prefHeight = span;
	    return m_prefHeight;
	}
    }

    /**
     * Does nothing before init has created m_cellBounds.
     */
    protected void increaseHeight(int yIncrease) {
	if (m_cellBounds != null) {
            m_cellBounds.height += yIncrease;
	}
    }

    protected void init() {
	// The parent must be a TableRow, or this cast throws.
	m_row = (TableRow)m_parent;
	m_cellBounds = new Rectangle();

	Hashtable atts = m_elem.getAttributes();
	m_width = Utilities.setIntegerProperty(-1, "width", atts);
	m_height = Utilities.setIntegerProperty(-1, "height", atts);
	m_bgColor = Utilities.setColorProperty(m_row.m_bgColor, "bgcolor", atts);
	m_colSpan = Utilities.setIntegerProperty(1, "colspan", atts);
	m_rowSpan = Utilities.setIntegerProperty(1, "rowspan", atts);
	
	// reset col,rowspan's that are less than 1
	m_colSpan = Math.max(1, m_colSpan);
	m_rowSpan = Math.max(1, m_rowSpan);
	// Element type 4 fixes alignment at 1 and ignores any align attribute.
	switch (m_elem.getType()) {
        case 4:
            m_alignment = 1;
            break;
        default:
            m_alignment = Utilities.setAlignmentProperty(false, -1, "align", atts);
            if (m_alignment == -1) {
                m_alignment = m_row.m_alignment;
            }
	}
	m_valign = Utilities.setAlignmentProperty(true, -1, "valign", atts);
	if (m_valign == -1) {
	    m_valign = m_row.m_valign;
	}
    }

    protected void invalidate() {
	m_cellPrefWidth = -1;
	m_cellMinWidth = -1;
	super.invalidate();
    }

    protected boolean isFloaterClearer() {
        return true;
    }

    protected Rectangle layout(int x, int y, int width, LayoutInfo info) {

	// set up layout client area, subtracting our own borders
	int xPos = x + m_tableView.m_cellPadding + m_borderSize;
	int yPos = y + m_tableView.m_cellPadding + m_borderSize;
	int space = width - 2*m_tableView.m_cellPadding - 2*m_borderSize;
	space = Math.max(0, space);

	// we (cell) ignore any misc page breaks, and pretend we
	// are not pagination aware.
	boolean bPaginate = info.bPaginate;
	// A copy is saved so the page break can be restored exactly after the children lay out with
	// pagination off; doCellVerticalAlignment and pageBreakAdjust handle pagination afterwards.
	Rectangle startPageBreak = new Rectangle(info.pageBreak);
	info.bPaginate = false;

	// do the layout
	super.layout(xPos, yPos, space, info);
	info.bPaginate = bPaginate;
	info.pageBreak = startPageBreak;
	
	// The cell takes the full given width, and its height comes from the children plus padding and
	// border.
	m_cellBounds = new Rectangle(x,y,width, 0);
	computeCellHeight();
	return m_cellBounds;
    }

    protected void makeChildren(ViewFactory factory) {
	super.makeChildren(factory);
	// nowrap is applied only once the children exist.
	if (m_elem.isAttributeDefined("nowrap")) {
	    super.setCanWrap(false);
	}
    }

    protected void move(int x, int y, boolean bMoveFloaters) {
	// Children and cell rectangle shift together; the call is ignored until bounds exist.
	if (m_cellBounds != null) {
	    super.move(x,y,bMoveFloaters);
	    m_cellBounds.x += x;
	    m_cellBounds.y += y;
	}
    }

    /**
     * Row and column ranges are inclusive.
     */
    protected boolean occupies(int row, int col) {
	return row >= m_startRow && row <= m_endRow &&
	    col >= m_startColumn && col <= m_endColumn;
    }

    protected int pageBreakAdjust(LayoutInfo info) {
	int origHeight = m_cellBounds.height;

	int adjustment = super.pageBreakAdjust(info);
	computeCellHeight();
        // The cell never ends shorter than it was before the adjustment.
        m_cellBounds.height = Math.max(origHeight, m_cellBounds.height);
	return adjustment;
    }

    public void paint(Graphics g, Shape alloc) {
	Rectangle clip = alloc.getBounds();
	
	// The background fills padding and border too, and it is drawn before the children so that
	// they paint over it.
	if (m_cellBounds.intersects(clip)) {

	    if (m_bgColor != null) {
		Color oldColor = g.getColor();
		g.setColor(m_bgColor);
		g.fillRect(m_cellBounds.x, m_cellBounds.y, 
			   m_cellBounds.width, m_cellBounds.height);
		g.setColor(oldColor);
	    }
	    super.paint(g,alloc);
	}
    }
    
    // only paint if within visible vertical space of tableview
    protected void paintFocusBox(Graphics g, Shape alloc) {
	Rectangle clip = alloc.getBounds();
	if (m_cellBounds.intersects(clip)) {
            super.paintFocusBox(g, alloc);
        }
    }

    protected void setTableColumns(int start) {
	m_startColumn = start;
	// Start 2 with colspan 3 covers columns 2 to 4.
	m_endColumn = m_startColumn + m_colSpan - 1;
    }

    protected void setTableRows(int start) {
	m_startRow = start;
	m_endRow = m_startRow + m_rowSpan - 1;
    }
}
