/*
 * Table of strings stored row by row in one flat array, with separate row and column counts.
 * getVal maps (row, col) to index row * m_col + col and checks bounds. getValInt parses that cell
 * as an int, falling back to a default.
 */
package cn.belsavan.mobileofficeassistant.entity;

public class MoaResult {
	private String[] m_data;
	private int m_row = 0;
	private int m_col = 0;

	public String getVal(int row, int col) {
		// Example: with 3 columns, row 2 col 1 maps to index 7.
		int pos = row * m_col + col;

		// Also checks against the array length, since setRow, setCol and setData are each set on
		// their own.
		if (col >= m_col || col < 0 || row >= m_row || row < 0
				|| pos >= m_data.length)
			throw new IndexOutOfBoundsException("pos=" + pos + " length="
					+ m_data.length);

		return m_data[pos];
	}

	/**
	 * Returns defaultValue for null, empty or non-numeric text, but an index out of range still
	 * throws from getVal.
	 */
	public int getValInt(int row, int col, int defaultValue) {
		String val = getVal(row, col);
		if (val == null || val.isEmpty())
			return defaultValue;
		try {
			return Integer.parseInt(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	public int getRow() {
		return m_row;
	}

	public void setRow(int row) {
		this.m_row = row;
	}

	public int getCol() {
		return m_col;
	}

	public void setCol(int col) {
		this.m_col = col;
	}

	public void setData(String[] data) {
		this.m_data = data;
	}

}
