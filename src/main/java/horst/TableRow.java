/*
 * Lays out, paints and hit-tests one table row whose children are table cells, built in
 * makeChildren with each cell given a running start column that advances by its colspan. init must
 * run first, since it casts the parent into m_tableView, which supplies cell spacing, the column
 * count and row height specs. Layout runs in stages: layoutSingleRowCells places cells spanning
 * one row, layoutMultiRowCells places spanning cells and grows the shared row heights when they do
 * not fit, and setCellHeights stretches cells to their rows. Cell borders come from
 * computeCellBorders after layout and are drawn over the cells by paint.
 */
package horst;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

public class TableRow extends View {
	/**
	 * Width of each table column by column index; layout sums the entries before a cell's start
	 * column for its x offset and the entries across its columns for its width, so it must be
	 * filled before any layout call.
	 */
	int [] m_colWidths;
	/**
	 * One border rectangle per cell in child order; stays null until computeCellBorders runs,
	 * which move and paintCellBorders both check.
	 */
	CellBorder [] m_cellBorders;
	/** Color of background in row */
	Color m_bgColor;
	int m_valign;
	/**
	 * A value of -1 means none; getPreferredSpan returns this width instead of summing cells only
	 * when it is not -1.
	 */
	int m_prefWidth = -1;
	int m_prefHeight = -1;
	/**
	 * Cached by getMinimumSpan on first use, so later cell changes are not reflected while it
	 * holds a value other than -1.
	 */
	int m_minWidth = -1;
	int m_minHeight = -1;
	TableView m_tableView;

	public TableRow(View parent, Element e, HTMLPane container) {
		super(parent, e, container);
	}

	/**
	 * Borders copy each cell's current bounds, so this must run after cells are laid out. A border
	 * is marked for painting only when its cell has at least one displayable child view.
	 */
	protected void computeCellBorders() {
        m_cellBorders = new CellBorder[m_children.length];

        for (int i = 0; i < m_children.length; i++) {
            CellBorder border = new CellBorder(this);
            TableCell cell = (TableCell) m_children[i];
			Rectangle bounds = cell.getBounds();
   			border.setBounds(bounds);
   	    	m_cellBorders[i] = border;
   			m_cellBorders[i].bPaint = false;

			// Now see if there is something in the cell to paint a border becuase
			// if not, we don't paint it
			View [] children = cell.m_children;
			for (int h = 0; h < children.length; h++) {
				if (children[h].isDisplayableView()) {
					m_cellBorders[i].bPaint = true;
					break;
				}
			}
		}
    }

    protected View elementToView(Element e) {
		if (m_elem == e) {
			return this;
		}
		for (int i = 0; i < m_children.length; i ++) {
			View v = m_children[i].elementToView(e);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

    /**
     * Never below 1, even for a row with no cells; cells with rowspans 1, 3 and 2 give 3.
     */
    protected int getBiggestRowSpan() {
    	int result = 1;
		for (int i = 0; i < m_children.length; i ++) {
            TableCell cell = (TableCell) m_children[i];
            result = Math.max(result, cell.m_rowSpan);
		}
		return result;
    }

    /**
     * Returns null both for an index past the last cell and before makeChildren has built the
     * cells.
     */
    protected TableCell getCell(int i) {
    	if (m_children != null) {
    		if (i >= m_children.length) {
    			return null;
    		} else {
				return (TableCell) m_children[i];
			}
    	}
    	return null;
    }

    /**
     * Largest explicit cell height, ignoring negative ones; -1 when no cell gives a height.
     */
    protected int getHeightSpec() {
    	int result = -1;
		for (int i = 0; i < m_children.length; i ++) {
            TableCell cell = (TableCell) m_children[i];
            if (cell.m_height >= 0) {
            	result = Math.max(result, cell.m_height);
            }
		}
		return result;
    }

    /**
     * Only axis 1, the width, is computed; other axes give 0. Three cells of minimum width 50 with
     * spacing 2 give 150 plus two gaps, 154.
     */
    protected int getMinimumSpan(int axis) {
        if (axis == 1) {
			if (m_minWidth != -1) {
				return m_minWidth;
			}
			int span = 0;
			for (int i = 0; i < m_children.length; i ++) {
				span += m_children[i].getMinimumSpan(1);
			}
			span += (m_children.length - 1) * m_tableView.m_cellSpacing;
			m_minWidth = span;
			return m_minWidth;
        }
        return 0;
	}

    protected int getPreferredSpan(int axis) {
    	if (axis == 1) {
			if (m_prefWidth != -1) {
				return m_prefWidth;
			}
			int span = 0;
			for (int i = 0; i < m_children.length; i ++) {
				span += m_children[i].getPreferredSpan(1);
			}
			span += (m_children.length - 1) * m_tableView.m_cellSpacing;
			return span;
        }
        return 0;
    }

	/**
	 * Relies on cells being in column order. Returns the cell only if it starts at col and covers
	 * just that column; the first cell that starts at col but spans more, or that covers col from
	 * an earlier column, or that lies past col, ends the scan with null. With cells on columns 0-1
	 * and 2, col 1 gives null and col 2 gives the second cell.
	 */
	protected TableCell getTableColumn(int col) {
		TableCell tableCell = null;
		for (int i = 0; i < m_children.length; i ++) {
			TableCell cell = (TableCell) m_children[i];
			if (cell != null) {
				if (cell.m_startColumn == col) {
					if (cell.m_endColumn == cell.m_startColumn) {
						tableCell = cell;
					}
					return tableCell;
				} else if (cell.m_endColumn >= col) {
					return tableCell;
				}
			}
		}
		return tableCell;
	}

	/**
	 * Only single-row cells grow and count toward the new height, which is the tallest of them;
	 * the returned rectangle is the row's own bounds object.
	 */
	protected Rectangle increaseHeight(int increaseY) {
		int rowHeight = 0;
		for (int i = 0; i < m_children.length; i ++) {
			TableCell cell = (TableCell) m_children[i];
			if (cell.m_rowSpan == 1) {
				cell.increaseHeight(increaseY);
				rowHeight = Math.max(rowHeight, cell.getBounds().height);
			}
		}
		m_bounds.height = rowHeight;
		return m_bounds;
	}

	/**
	 * Throws ClassCastException unless the parent is a TableView. The background falls back to the
	 * table's color when there is no bgcolor attribute.
	 */
	protected void init() {
	    m_tableView = (TableView) m_parent;
		m_bgColor = Utilities.setColorProperty(m_tableView.m_bgColor, "bgcolor", m_elem.getAttributes());
		m_alignment = Utilities.setAlignmentProperty(false, 0, "align", m_elem.getAttributes());
		m_valign = Utilities.setAlignmentProperty(true, 1, "valign", m_elem.getAttributes());
	}

	/**
	 * rowHeights is indexed by table row, shared between rows, changed in place and returned. Each
	 * cell spanning two or more rows is laid out, and if it is taller than its spanned rows plus
	 * gaps, the difference is added to those rows.
	 */
	protected int[] layoutMultiRowCells(int x, int y, int width, int [] rowHeights, LayoutInfo info) {
        int cellSpacing = m_tableView.m_cellSpacing;
        int xPos = x;

		for (int i = 0; i < m_children.length; i ++) {
            TableCell cell = (TableCell) m_children[i];
            if (cell.m_rowSpan < 2) {
            	continue;
            }
			int colspan = cell.m_colSpan;
			int startCol = cell.m_startColumn;
			int endCol = cell.m_endColumn;
        	// Reset per cell so the offset is from the row's x: widths 100, 80, 60 with spacing 2
        	// put a cell starting at column 2 at x plus 184.
        	xPos = x;
			for (int j = 0; j < startCol; j++) {
				xPos += m_colWidths[j] + cellSpacing;
			}
			int layoutWidth = 0;
            for (int j = startCol; j <= endCol; j ++) {
        		layoutWidth += m_colWidths[j];
			}
			// Gaps inside a span belong to the cell: columns of 100 and 80 with spacing 2 give a
			// width of 182.
			if (colspan > 1) {
				layoutWidth += (colspan - 1) * cellSpacing;
			}
			LayoutInfo subInfo = new LayoutInfo();
			subInfo.bPaginate = info.bPaginate;
			subInfo.pageBreak = info.pageBreak;
			Rectangle bounds = cell.layout(xPos, y, layoutWidth, subInfo);
			int startRow = cell.m_startRow;
			int endRow = cell.m_endRow;
			int span = 0;
			for (int j = startRow; j <= endRow; j ++) {
				span += rowHeights[j];
			}
			if (cell.m_rowSpan > 1) {
				int nDefinedRows = m_tableView.m_nDefinedRows;
                // A span that runs past the last defined row counts gaps only among defined rows:
                // with 4 defined rows, a cell on rows 2 to 4 adds one gap, not two.
                if ((startRow < nDefinedRows-1) && (endRow >= nDefinedRows-1)) {
				    int nValidRowsSpanned = (nDefinedRows - startRow);
				    if ((nValidRowsSpanned > 0) && (cellSpacing > 0)) {
					    span += (nValidRowsSpanned - 1) * cellSpacing;
				    }
			    } else if (cellSpacing > 0) {
				    span += (cell.m_rowSpan - 1) * cellSpacing;
			    }
			}
			if (span < bounds.height) {
				int diff = bounds.height - span;

				// Code forward/back to distribute rowspanned cell height
				boolean bCheckSpecs = true;
				int [] heightSpecs = m_tableView.m_rowHeightSpecs;
				while (diff > 0) {
					// First pass - don't go over any height specs
					for (int h = startRow; (h <= endRow) && (diff > 0); h++) {
						if (!bCheckSpecs) {
		        	    	m_tableView.increaseRowHeight(h, 1);
		        	        rowHeights[h] += 1;
		            	    diff--;
		            	} else {
		            		if ((heightSpecs[h] < 0) ||
		            		    ((heightSpecs[h] > 0) && (heightSpecs[h] > rowHeights[h]))) {
		            			m_tableView.increaseRowHeight(h, 1);
		            	        rowHeights[h] += 1;
		            		    diff--;
		            		}
		            	}
	            	}

	            	// See if we need to check heights
	            	bCheckSpecs = false;
	            	for (int h = startRow; (h <= endRow) && (diff > 0); h++) {
						if ((heightSpecs[h] < 0) ||
	            		    ((heightSpecs[h] > 0) && (heightSpecs[h] > rowHeights[h]))) {
							bCheckSpecs = true;
	            			break;
	            		}
	            	}
	            }
			}
		}

		// Now, set row height
		int h = 0;
		View [] views = m_tableView.m_children;
		for (int i = 0; i < views.length; i ++) {
			TableRow tableRow = (TableRow) views[i];
			if (tableRow == this) {
				h = rowHeights[i];
				break;
			}
		}
		m_bounds.height = h;

		// Finally, set width of row
		int w = 0;
		for (int i = 0; i < m_colWidths.length; i ++) {
			w += m_colWidths[i];
			if (i != (m_colWidths.length-1)) {
				w += cellSpacing;
			}
		}
		m_bounds.width = w;
        return rowHeights;
	}

	/**
	 * First layout stage: cells spanning more than one row are skipped here, and pagination is off
	 * for each cell. Width sums laid-out cell widths plus a gap after every cell not ending in the
	 * last column; height is the tallest cell spanning exactly one row.
	 */
	protected Rectangle layoutSingleRowCells(int x, int y, int width, LayoutInfo info) {
		m_bounds = new Rectangle(x, y, 0, 0);
		int cellSpacing = m_tableView.m_cellSpacing;
        int xPos = x;
        int rowWidth = 0;
        int rowHeight = 0;
        int nColumns = m_tableView.m_nColumns;

		for (int i = 0; i < m_children.length; i ++) {
            TableCell cell = (TableCell) m_children[i];
            if (cell.m_rowSpan > 1) {
            	continue;
            }
			int colspan = cell.m_colSpan;
			int startCol = cell.m_startColumn;
			int endCol = cell.m_endColumn;
        	xPos = x;
			for (int j = 0; j < startCol; j ++) {
				xPos += m_colWidths[j] + cellSpacing;
			}
			int layoutWidth = 0;
            for (int j = startCol; j <= endCol; j ++) {
        		layoutWidth += m_colWidths[j];
			}
			if (colspan > 1) {
				layoutWidth += (colspan - 1) * cellSpacing;
			}
			LayoutInfo subInfo = new LayoutInfo();
			subInfo.bPaginate = false;
			Rectangle bounds = cell.layout(xPos, y, layoutWidth, subInfo);
			rowWidth += bounds.width;
			if (endCol != (nColumns-1)) {
				rowWidth += cellSpacing;
			}
			if (cell.m_rowSpan == 1) {
				rowHeight = Math.max(rowHeight, bounds.height);
			}
		}

		m_bounds = new Rectangle(x, y, rowWidth, rowHeight);
		return m_bounds;
	}

    /**
     * Only child elements of type 5 or 4 become cells and the rest are dropped; colspans 2 then 1
     * hand out running column totals 0 and 2. Each cell's own children are built only after every
     * cell of the row exists.
     */
    protected void makeChildren(ViewFactory factory) {
		Element elem = m_elem;
		int nCount = elem.getElementCount();
        Vector temp = new Vector();
		int tableColumn = 0;
		for (int i = 0; i < nCount; i ++) {
			Element childElement = elem.getElementAt(i);
			int type = childElement.getType();
			if ((type == 5) || (type == 4)) {
				TableCell cell = new TableCell(this, m_tableView, childElement, m_container);
				cell.setTableColumns(tableColumn);
				tableColumn += cell.m_colSpan;
				temp.addElement(cell);
			}
		}
		m_children = new View[temp.size()];
        temp.copyInto(m_children);

		for (int i = 0; i < m_children.length; i ++) {
            m_children[i].makeChildren(factory);
		}
	}

    /**
     * Any position in the row element's inclusive range returns the row itself, so cells are
     * searched only for positions outside that range.
     */
    protected View modelToView(int pos) {
   		if ((pos >= m_elem.m_p0) && (pos <= m_elem.m_p1)) {
   			return this;
   		}
		for (int i = 0; i < m_children.length; i ++) {
    		View v = m_children[i].modelToView(pos);
    		if (v != null) {
    			return v;
    		}
    	}
    	return null;
    }

	/** Move the row, its cells and its cell borders by the given offset
		*/
	protected void move(int x, int y, boolean bMoveFloaters) {
		for (int i = 0; i < m_children.length; i ++) {
            m_children[i].move(x, y, bMoveFloaters);
		}
		if (m_cellBorders != null) {
			for (int i = 0; i < m_cellBorders.length; i ++) {
				m_cellBorders[i].x += x;
            	m_cellBorders[i].y += y;
			}
		}

        // View bounds
		m_bounds.x += x;
        m_bounds.y += y;
	}

	protected boolean occupies(int row, int col) {
		for (int i = 0; i < m_children.length; i ++) {
			TableCell cell = (TableCell) m_children[i];
			if (cell.occupies(row, col)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each cell adjusts for the page break, then every cell is stretched to the tallest so the row
	 * stays even. The row never shrinks, borders are rebuilt because cell bounds changed, and the
	 * growth is returned: a 40 high row whose tallest cell becomes 55 returns 15.
	 */
	protected int pageBreakAdjust(LayoutInfo info) {
		Rectangle origBounds = new Rectangle(m_bounds);
		int maxCellHeight = 0;
		for (int i = 0; i < m_children.length; i ++) {
			TableCell cell = (TableCell) m_children[i];
			cell.pageBreakAdjust(info);
			maxCellHeight = Math.max(maxCellHeight, cell.m_cellBounds.height);
		}

		for (int i = 0; i < m_children.length; i ++) {
			TableCell cell = (TableCell) m_children[i];
			if (maxCellHeight > cell.m_cellBounds.height) {
            	cell.increaseHeight(maxCellHeight - cell.m_cellBounds.height);
            }
		}
		m_bounds.height = Math.max(origBounds.height, maxCellHeight);
		computeCellBorders();

		// Compute difference in row height and return the increase
		return Math.max(0, m_bounds.height - origBounds.height);
	}

    public void paint(Graphics g, Shape alloc) {
	    for (int i = 0; i < m_children.length; i ++) {
        	m_children[i].paint(g, alloc);
    	}
        // Borders are drawn after the cells so they sit on top of cell content.
        paintCellBorders(g);
	}

	protected void paintCellBorders(Graphics g) {
		// Nothing is drawn when the table border size is zero or less or before borders exist.
		if ((m_cellBorders == null) || (m_tableView.m_borderSize <= 0)) {
			return;
		}

		Color oldColor = g.getColor();
		for (int i = 0; i < m_cellBorders.length; i ++) {
        	CellBorder border = m_cellBorders[i];
			if ((border != null) && (border.bPaint)) {
				// Dark top and left edges with bright bottom and right edges give an inset look;
				// the -1 keeps each line inside the rectangle, and the caller's color is restored
				// after the loop.
				g.setColor(Utilities.getDarkBorderColor());
				g.drawLine(border.x, border.y, border.x+border.width-1, border.y);
        	    g.drawLine(border.x, border.y, border.x, border.y+border.height-1);
				g.setColor(Utilities.getBrightBorderColor());
        	    g.drawLine(border.x, border.y+border.height-1, border.x+border.width-1,
        	    	border.y+border.height-1);
        	    g.drawLine(border.x+border.width-1, border.y, border.x+border.width-1,
        	    	border.y+border.height-1);
        	}
		}
        g.setColor(oldColor);
	}

	protected void paintFocusBox(Graphics g, Shape alloc) {
		for (int i = 0; i < m_children.length; i ++) {
        	m_children[i].paintFocusBox(g, alloc);
		}
	}

	/**
	 * First stretches each cell to its row height, or for a spanning cell to its summed rows plus
	 * gaps, using the same defined-row rule as layoutMultiRowCells.
	 */
	protected int [] setCellHeights(int [] rowHeights, LayoutInfo info) {
		for (int i = 0; i < m_children.length; i ++) {
            TableCell cell = (TableCell) m_children[i];
            int cellHeight = cell.getBounds().height;
			int rowspan = cell.m_rowSpan;
			if (rowspan > 1) {
				int targetHeight = 0;
				for (int j = cell.m_startRow; j <= cell.m_endRow; j ++) {
					targetHeight += rowHeights[j];
				}
				int cellSpacing = m_tableView.m_cellSpacing;
    			int startRow = cell.m_startRow;
    			int endRow = cell.m_endRow;
				int nDefinedRows = m_tableView.m_nDefinedRows;
    			if ((startRow < nDefinedRows-1) && (endRow >= nDefinedRows-1)) {
    				int nValidRowsSpanned = (nDefinedRows - startRow);
    				if ((nValidRowsSpanned > 0) && (cellSpacing > 0)) {
    					targetHeight += (nValidRowsSpanned - 1) * cellSpacing;
    				}
    			} else if (cellSpacing > 0) {
    				targetHeight += (cell.m_rowSpan - 1) * cellSpacing;
    			}

				if (targetHeight > cellHeight) {
					cell.increaseHeight(targetHeight - cellHeight);
				}
			} else {
				int rowHeight = rowHeights[cell.m_startRow];
				if (rowHeight > cellHeight) {
					cell.increaseHeight(rowHeight - cellHeight);
				}
			}
		}

		// Spread any paging adjustment of a cell over the rows it spans
		int maxCellHeight = 0;
		// After vertical alignment, a cell's positive paging adjustment is spread one pixel per
		// row in turn over its rows, 5 over rows 2 and 3 giving 3 and 2. Each row keeps the
		// largest share from any cell, that amount is added to its height, and the rows after it
		// are moved down by the same amount.
		int [] rowHeightAdjustments = new int[rowHeights.length];
		for (int i = 0; i < m_children.length; i ++) {
			TableCell cell = (TableCell) m_children[i];
			int pagingAdjustment = cell.doCellVerticalAlignment(info);
			maxCellHeight = Math.max(maxCellHeight, cell.getBounds().height);

			if (pagingAdjustment > 0) {
				m_tableView.increasePreviousCellHeights(this, pagingAdjustment);
				int [] rowHeightValues = new int[rowHeights.length];
				int space = pagingAdjustment;
				while(space > 0) {
					for (int j = cell.m_startRow; (j <= cell.m_endRow) && (space > 0);
						space--, j++) {
						rowHeightValues[j] ++;
					}
				}
				for (int j = cell.m_startRow; j <= cell.m_endRow; j ++) {
					rowHeightAdjustments[j] = Math.max(rowHeightAdjustments[j],
						rowHeightValues[j]);
				}
			}
		}
		for (int row = 0; row < rowHeightAdjustments.length; row ++) {
			if (rowHeightAdjustments[row] > 0) {
				rowHeights[row] += rowHeightAdjustments[row];
				TableRow rv = m_tableView.getRow(row+1);
				if (rv != null) {
					m_tableView.moveRows(rowHeightAdjustments[row], rv);
				}
			}
		}
		return rowHeights;
	}

	/**
	 * Returns the first cell result for a cell containing the point, or null when no such cell
	 * gives one.
	 */
	protected ElementViewInfo viewToModel(int x, int y) {
		ElementViewInfo info = null;
		for (int i = 0; i < m_children.length; i++) {
			if (m_children[i].contains(x, y)) {
	  			info  = m_children[i].viewToModel(x, y);
	  			if (info != null) {
	  				return info;
	  			}
  			}
		}
		return info;
	}

	/**	Inner class to hold the borders of a cell
	  */
	static class CellBorder extends Rectangle {
		/**
		 * Set by computeCellBorders; false when the cell has no displayable child, so
		 * paintCellBorders skips that border.
		 */
		boolean bPaint;
		private TableRow tableRow;

		CellBorder(TableRow tableRow) {
			this.tableRow = tableRow;
		}
	}
}
