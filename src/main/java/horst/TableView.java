package horst;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A table whose children are always TableRow views, one per TR element, numbered from 0 in
 * m_children order. A row span reaching past the last TR adds rows that have no TableRow.
 */
public class TableView extends View {
	int m_cellSpacing;
	int m_cellPadding;
	int m_borderSize;
	/** Color of background in table */
	Color m_bgColor;
	/**
	 * Width asked for in pixels or in percent of the given width; -1 when not asked.
	 */
	int m_width;
	int m_widthPercent;
	int m_nColumns;
	int m_nDefinedRows;
	/**
	 * The defined rows plus the rows that row spans reach past the last one.
	 */
	int m_nRows;
	int [] m_rowHeightSpecs;
	int [] m_colWidths;
	int [] m_colMinWidths;
	int [] m_colPrefWidths;

	public TableView(View parent, Element e, HTMLPane container) {
		super(parent, e, container);
	}

	/**
	 * Fills m_colMinWidths and m_colPrefWidths from the cells' spans: single-column cells first,
	 * then the spanning cells widen the columns they cover where these fall short.
	 */
	protected void computeColumnSpans() {
		m_colMinWidths = new int[m_nColumns];
		m_colPrefWidths = new int[m_nColumns];
		for (int pass = 0; pass < 2; pass ++) {
			for (int i = 0; i < m_children.length; i ++) {
				View [] cells = m_children[i].m_children;
				for (int j = 0; j < cells.length; j ++) {
					TableCell cell = (TableCell) cells[j];
					if ((cell.m_colSpan == 1) == (pass == 0)) {
						spreadSpan(m_colMinWidths, cell, cell.getMinimumSpan(1));
						spreadSpan(m_colPrefWidths, cell, cell.getPreferredSpan(1));
					}
				}
			}
		}
		for (int i = 0; i < m_nColumns; i ++) {
			m_colPrefWidths[i] = Math.max(m_colPrefWidths[i], m_colMinWidths[i]);
		}
	}

	/**
	 * The table's bottom is the lowest row or cell plus spacing and border.
	 */
	protected void computeHeight() {
		int bottom = m_bounds.y + m_borderSize;
		for (int i = 0; i < m_children.length; i ++) {
			Rectangle r = m_children[i].getBounds();
			bottom = Math.max(bottom, r.y + r.height);
			View [] cells = m_children[i].m_children;
			for (int j = 0; j < cells.length; j ++) {
				r = cells[j].getBounds();
				bottom = Math.max(bottom, r.y + r.height);
			}
		}
		m_bounds.height = bottom + m_cellSpacing + m_borderSize - m_bounds.y;
	}

	/**
	 * Width that is not column: the border on both sides and the spacing before, between and
	 * after the columns.
	 */
	protected int getExtraWidth() {
		return 2*m_borderSize + (m_nColumns + 1) * m_cellSpacing;
	}

	/**
	 * At least the columns' minimum widths; a width asked for in pixels is kept even when wider.
	 */
	protected int getMinimumSpan(int axis) {
		if (axis != 1) {
			return super.getMinimumSpan(axis);
		}
		computeColumnSpans();
		return Math.max(m_width, sum(m_colMinWidths) + getExtraWidth());
	}

	protected int getPreferredSpan(int axis) {
		if (axis != 1) {
			return super.getPreferredSpan(axis);
		}
		if (m_width != -1) {
			return getMinimumSpan(1);
		}
		computeColumnSpans();
		return sum(m_colPrefWidths) + getExtraWidth();
	}

	/**
	 * Null when i is past the last defined row.
	 */
	protected TableRow getRow(int i) {
		if (i < m_children.length) {
			return (TableRow) m_children[i];
		}
		return null;
	}

	/**
	 * The cells of earlier rows that span into row grow by dy.
	 */
	protected void increasePreviousCellHeights(TableRow row, int dy) {
		int rowIndex = 0;
		while (m_children[rowIndex] != row) {
			rowIndex ++;
		}
		for (int i = 0; i < rowIndex; i ++) {
			View [] cells = m_children[i].m_children;
			for (int j = 0; j < cells.length; j ++) {
				TableCell cell = (TableCell) cells[j];
				if (cell.m_endRow >= rowIndex) {
					cell.increaseHeight(dy);
				}
			}
		}
	}

	/**
	 * The row's single-row cells grow by dy and the rows after it move down; a row past the
	 * defined ones has nothing to grow.
	 */
	protected void increaseRowHeight(int row, int dy) {
		TableRow tableRow = getRow(row);
		if (tableRow != null) {
			tableRow.increaseHeight(dy);
			moveRows(dy, getRow(row + 1));
		}
	}

	protected void init() {
		Hashtable atts = m_elem.getAttributes();
		// A bare BORDER means a border of 1.
		m_borderSize = Utilities.setIntegerProperty(m_elem.isAttributeDefined("border") ? 1 : 0,
			"border", atts);
		m_cellPadding = Utilities.setIntegerProperty(1, "cellpadding", atts);
		m_cellSpacing = Utilities.setIntegerProperty(2, "cellspacing", atts);
		m_bgColor = Utilities.setColorProperty(null, "bgcolor", atts);
		m_alignment = Utilities.setAlignmentProperty(false, -1, "align", atts);
		m_width = -1;
		m_widthPercent = -1;
		String width = (String) atts.get("width");
		if (width != null) {
			Integer percent = Utilities.parseInteger(width, '%');
			if (percent != null) {
				m_widthPercent = percent.intValue();
			} else {
				m_width = Utilities.setIntegerProperty(-1, "width", atts);
			}
		}
	}

	protected boolean isBlockView() {
		return true;
	}

	/**
	 * True when a cell of a row before row spans down into column col.
	 */
	private boolean isOccupied(int row, int col) {
		for (int i = 0; i < row; i ++) {
			if (getRow(i).occupies(row, col)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like an image, a table aligned left or right floats.
	 */
	protected boolean isFloater() {
		return m_alignment == 0 || m_alignment == 2;
	}

	/**
	 * The table is as wide as its content or as asked, never narrower than its minimum. Rows take
	 * their heights from their single-row cells, then grow for the row-spanning ones; with
	 * pagination each row moves off its page break before its cells are stretched to it.
	 */
	protected Rectangle layout(int x, int y, int width, LayoutInfo info) {
		int extraWidth = getExtraWidth();
		int tableWidth = Math.min(getPreferredSpan(1), width);
		if (m_widthPercent != -1) {
			tableWidth = width * m_widthPercent / 100;
		}
		tableWidth = Math.max(tableWidth, getMinimumSpan(1));
		setColumnWidths(tableWidth - extraWidth);

		// A centred table centres itself unless its line does so already.
		if ((m_alignment == 1) && (m_parent.m_alignment != 1) && (width > tableWidth)) {
			x += (width - tableWidth) / 2;
		}
		m_bounds = new Rectangle(x, y, tableWidth, 0);

		int rowX = x + m_borderSize + m_cellSpacing;
		int rowY = y + m_borderSize + m_cellSpacing;
		int rowWidth = tableWidth - 2*m_borderSize - 2*m_cellSpacing;
		int [] rowHeights = new int[m_nRows];
		for (int i = 0; i < m_nDefinedRows; i ++) {
			TableRow row = getRow(i);
			row.m_colWidths = m_colWidths;
			rowHeights[i] = row.layoutSingleRowCells(rowX, rowY, rowWidth, info).height;
			rowY += rowHeights[i] + m_cellSpacing;
		}
		for (int i = 0; i < m_nDefinedRows; i ++) {
			TableRow row = getRow(i);
			row.layoutMultiRowCells(rowX, row.m_bounds.y, rowWidth, rowHeights, info);
		}
		// Each row moves off its page break, after what the rows above it grew by, before its
		// cells are stretched to it; the cells spanning into a moved row grow only after that.
		int [] moves = new int[m_nDefinedRows];
		for (int i = 0; i < m_nDefinedRows; i ++) {
			if (info.bPaginate) {
				moves[i] = moveRowOffPageBreak(getRow(i), info);
			}
			rowHeights = getRow(i).setCellHeights(rowHeights, info);
		}
		for (int i = 0; i < m_nDefinedRows; i ++) {
			if (moves[i] > 0) {
				increasePreviousCellHeights(getRow(i), moves[i]);
			}
		}
		for (int i = 0; i < m_nDefinedRows; i ++) {
			getRow(i).computeCellBorders();
		}
		computeHeight();
		return m_bounds;
	}

	/**
	 * Makes a TableRow for each TR child. Rows number their cells one after another; here each
	 * cell gets its row, and moves right past the columns that row spans from above occupy.
	 */
	protected void makeChildren(ViewFactory factory) {
		Element elem = m_elem;
		int nCount = elem.getElementCount();
		Vector temp = new Vector();
		for (int i = 0; i < nCount; i ++) {
			Element childElement = elem.getElementAt(i);
			if (childElement.getType() == 3) {
				temp.addElement(new TableRow(this, childElement, m_container));
			}
		}
		m_children = new View[temp.size()];
		temp.copyInto(m_children);
		m_nDefinedRows = m_children.length;
		m_nRows = m_nDefinedRows;
		m_nColumns = 0;

		for (int i = 0; i < m_children.length; i ++) {
			TableRow row = getRow(i);
			row.makeChildren(factory);
			int col = 0;
			for (int j = 0; j < row.m_children.length; j ++) {
				TableCell cell = (TableCell) row.m_children[j];
				while (isOccupied(i, col)) {
					col ++;
				}
				cell.setTableRows(i);
				if (cell.m_startColumn != col) {
					cell.setTableColumns(col);
				}
				cell.m_borderSize = (m_borderSize > 0) ? 1 : 0;
				col = cell.m_endColumn + 1;
				m_nRows = Math.max(m_nRows, cell.m_endRow + 1);
			}
			m_nColumns = Math.max(m_nColumns, col);
		}

		m_rowHeightSpecs = new int[m_nRows];
		for (int i = 0; i < m_nRows; i ++) {
			m_rowHeightSpecs[i] = (i < m_nDefinedRows) ? getRow(i).getHeightSpec() : -1;
		}
	}

	/**
	 * Moves fromRow and the rows after it; nothing when fromRow is null.
	 */
	protected void moveRows(int dy, TableRow fromRow) {
		boolean bMove = false;
		for (int i = 0; i < m_children.length; i ++) {
			bMove = bMove || (m_children[i] == fromRow);
			if (bMove) {
				m_children[i].move(0, dy, true);
			}
		}
	}

	/**
	 * A row that crosses a page break and fits on a page moves below it, with the rows after it.
	 * Returns how far it moved.
	 */
	protected int moveRowOffPageBreak(TableRow row, LayoutInfo info) {
		info.setPageBreak(row.m_bounds.y);
		if ((row.m_bounds.height > info.pageHeight) || !row.m_bounds.intersects(info.pageBreak)) {
			return 0;
		}
		int dy = info.pageBreak.y + info.pageBreak.height - row.m_bounds.y;
		moveRows(dy, row);
		return dy;
	}

	/**
	 * Rows move off page breaks and the cells spanning into a moved row from above grow as much;
	 * a row taller than a page adjusts its cells instead. Returns how much taller the table
	 * became.
	 */
	protected int pageBreakAdjust(LayoutInfo info) {
		int origHeight = m_bounds.height;
		for (int i = 0; i < m_nDefinedRows; i ++) {
			TableRow row = getRow(i);
			if (row.m_bounds.height > info.pageHeight) {
				moveRows(row.pageBreakAdjust(info), getRow(i + 1));
			} else {
				increasePreviousCellHeights(row, moveRowOffPageBreak(row, info));
			}
		}
		for (int i = 0; i < m_nDefinedRows; i ++) {
			getRow(i).computeCellBorders();
		}
		computeHeight();
		return Math.max(0, m_bounds.height - origHeight);
	}

	/**
	 * The background fills the table, then the rows paint, then the border is drawn raised:
	 * bright on top and left, dark on bottom and right.
	 */
	public void paint(Graphics g, Shape alloc) {
		if (!m_bounds.intersects(alloc.getBounds())) {
			return;
		}
		Color oldColor = g.getColor();
		if (m_bgColor != null) {
			g.setColor(m_bgColor);
			g.fillRect(m_bounds.x, m_bounds.y, m_bounds.width, m_bounds.height);
		}
		super.paint(g, alloc);
		for (int i = 0; i < m_borderSize; i ++) {
			int left = m_bounds.x + i;
			int top = m_bounds.y + i;
			int right = m_bounds.x + m_bounds.width - 1 - i;
			int bottom = m_bounds.y + m_bounds.height - 1 - i;
			g.setColor(Utilities.getBrightBorderColor());
			g.drawLine(left, top, right, top);
			g.drawLine(left, top, left, bottom);
			g.setColor(Utilities.getDarkBorderColor());
			g.drawLine(left, bottom, right, bottom);
			g.drawLine(right, top, right, bottom);
		}
		g.setColor(oldColor);
	}

	/**
	 * Between the minimum and preferred widths the columns share space by what they lack of their
	 * preferred width; past it by their preferred width. The last column takes what rounding
	 * leaves, so the columns fill space unless it is below their minimum.
	 */
	protected void setColumnWidths(int space) {
		int [] base = m_colPrefWidths;
		int [] weights = m_colPrefWidths;
		int prefSum = sum(m_colPrefWidths);
		int weightSum = prefSum;
		if (space < prefSum) {
			base = m_colMinWidths;
			weights = new int[m_nColumns];
			for (int i = 0; i < m_nColumns; i ++) {
				weights[i] = m_colPrefWidths[i] - m_colMinWidths[i];
			}
			weightSum = prefSum - sum(m_colMinWidths);
		}
		int extra = Math.max(0, space - sum(base));
		m_colWidths = new int[m_nColumns];
		for (int i = 0; i < m_nColumns; i ++) {
			m_colWidths[i] = base[i] + ((weightSum > 0) ? extra * weights[i] / weightSum
				: extra / m_nColumns);
		}
		if ((extra > 0) && (m_nColumns > 0)) {
			m_colWidths[m_nColumns - 1] += space - sum(m_colWidths);
		}
	}

	/**
	 * Widens the columns the cell covers, evenly, until with the spacing between them they hold
	 * span.
	 */
	private void spreadSpan(int [] widths, TableCell cell, int span) {
		int lack = span - (cell.m_colSpan - 1) * m_cellSpacing;
		for (int i = cell.m_startColumn; i <= cell.m_endColumn; i ++) {
			lack -= widths[i];
		}
		for (int i = cell.m_startColumn; (i <= cell.m_endColumn) && (lack > 0); i ++) {
			int add = lack / (cell.m_endColumn - i + 1);
			widths[i] += add;
			lack -= add;
		}
	}

	private static int sum(int [] values) {
		int result = 0;
		for (int i = 0; i < values.length; i ++) {
			result += values[i];
		}
		return result;
	}
}
