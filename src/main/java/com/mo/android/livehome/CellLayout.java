/*
 * Places each child on a cell grid. The cell counts and padding are given per short and long axis,
 * then mapped onto x and y by orientation. onMeasure works out orientation from the measured size,
 * spreads the leftover space evenly as gaps between cells, and stores each child's pixel position
 * and size in its LayoutParams. onLayout then uses these values as they are. findVacantCell,
 * pointToCell and getChildAtCell all read the same cell fields, and pointToCell also depends on
 * the gaps from the last measure pass.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One desktop screen: a grid of cells (shortAxisCells across the short side of the screen,
 * longAxisCells along the long one). Each child sits at cellX/cellY and covers cellHSpan by
 * cellVSpan cells; the space left over is shared out as gaps between the cells.
 */
public class CellLayout extends ViewGroup {
	/**
	 * Starts from the configuration and is recomputed on each measure as height > width. A square
	 * view counts as landscape.
	 */
	private boolean mPortrait;

	private int mCellWidth;
	private int mCellHeight;

	private int mLongAxisStartPadding;
	private int mLongAxisEndPadding;
	private int mShortAxisStartPadding;
	private int mShortAxisEndPadding;

	private int mShortAxisCells;
	private int mLongAxisCells;

	private int mWidthGap;
	private int mHeightGap;

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);
		// Each size defaults to 10 pixels, and each cell count to 4, when the attribute is
		// missing.
		mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 10);
		mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 10);
		mLongAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisStartPadding, 10);
		mLongAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisEndPadding, 10);
		mShortAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisStartPadding, 10);
		mShortAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisEndPadding, 10);
		mShortAxisCells = a.getInt(R.styleable.CellLayout_shortAxisCells, 4);
		mLongAxisCells = a.getInt(R.styleable.CellLayout_longAxisCells, 4);
		a.recycle();
		mPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * In portrait the short axis runs across the screen, so it supplies the column count. In
	 * landscape the roles swap.
	 */
	public int getCountX() {
		return mPortrait ? mShortAxisCells : mLongAxisCells;
	}

	public int getCountY() {
		return mPortrait ? mLongAxisCells : mShortAxisCells;
	}

	/**
	 * Finds the first free area of spanX by spanY cells, row by row from the top left, and puts
	 * its top-left cell into vacant. Returns false when no such area is free.
	 */
	public boolean findVacantCell(int[] vacant, int spanX, int spanY) {
		final int countX = getCountX();
		final int countY = getCountY();
		// Marks every cell a child covers. Parts of a span that fall outside the grid are ignored.
		boolean[][] occupied = new boolean[countX][countY];
		for (int i = getChildCount() - 1; i >= 0; i--) {
			LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
			for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan && x < countX; x++) {
				for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan && y < countY; y++) {
					if (x >= 0 && y >= 0) {
						occupied[x][y] = true;
					}
				}
			}
		}
		// Scans row by row from the top left, and only at positions where the whole span fits. A 2
		// by 1 request on a 4-column row checks x = 0 to 2.
		for (int y = 0; y + spanY <= countY; y++) {
			for (int x = 0; x + spanX <= countX; x++) {
				if (isFree(occupied, x, y, spanX, spanY)) {
					vacant[0] = x;
					vacant[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Puts the cell under the point (in this layout's coordinates, as last measured) into
	 * cell; a point beyond the grid gives the nearest cell at its edge.
	 */
	public void pointToCell(int x, int y, int[] cell) {
		int left = mPortrait ? mShortAxisStartPadding : mLongAxisStartPadding;
		int top = mPortrait ? mLongAxisStartPadding : mShortAxisStartPadding;
		// With left 10, cell width 100 and gap 20, x = 250 gives (240)/120 = cell 2. Points left
		// of the grid land in cell 0 because of the clamp.
		cell[0] = Math.max(0, Math.min(getCountX() - 1, (x - left) / (mCellWidth + mWidthGap)));
		cell[1] = Math.max(0, Math.min(getCountY() - 1, (y - top) / (mCellHeight + mHeightGap)));
	}

	/** The child that covers the cell, or null. */
	public View getChildAtCell(int cellX, int cellY) {
		// Scans from the last child, so where spans overlap the child added later is returned.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (cellX >= lp.cellX && cellX < lp.cellX + lp.cellHSpan && cellY >= lp.cellY
					&& cellY < lp.cellY + lp.cellVSpan) {
				return child;
			}
		}
		return null;
	}

	private static boolean isFree(boolean[][] occupied, int left, int top, int spanX, int spanY) {
		for (int x = left; x < left + spanX; x++) {
			for (int y = top; y < top + spanY; y++) {
				if (occupied[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		mPortrait = heightSpecSize > widthSpecSize;

		final int countX = getCountX();
		final int countY = getCountY();
		int paddingLeft = mPortrait ? mShortAxisStartPadding : mLongAxisStartPadding;
		int paddingTop = mPortrait ? mLongAxisStartPadding : mShortAxisStartPadding;
		int paddingH = paddingLeft + (mPortrait ? mShortAxisEndPadding : mLongAxisEndPadding);
		int paddingV = paddingTop + (mPortrait ? mLongAxisEndPadding : mShortAxisEndPadding);
		// The leftover width is split into countX-1 gaps: width 480, padding 20 and 4 cells of 100
		// give (480-20-400)/3 = 20. A grid that overflows gets gap 0, and a single column has no
		// gap.
		mWidthGap = countX > 1 ? Math.max(0, (widthSpecSize - paddingH - countX * mCellWidth) / (countX - 1)) : 0;
		mHeightGap = countY > 1 ? Math.max(0, (heightSpecSize - paddingV - countY * mCellHeight) / (countY - 1)) : 0;

		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// A span covers its cells plus the gaps between them: 2 cells of 100 with a gap of 20
			// give 220.
			lp.width = lp.cellHSpan * mCellWidth + (lp.cellHSpan - 1) * mWidthGap;
			lp.height = lp.cellVSpan * mCellHeight + (lp.cellVSpan - 1) * mHeightGap;
			lp.x = paddingLeft + lp.cellX * (mCellWidth + mWidthGap);
			lp.y = paddingTop + lp.cellY * (mCellHeight + mHeightGap);
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// GONE children are measured but not placed.
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
			}
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// The default is the top-left cell with a 1 by 1 span, filling its cell.
		return new LayoutParams(0, 0, 1, 1);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int cellX;
		public int cellY;
		public int cellHSpan;
		public int cellVSpan;
		/** Position in pixels, worked out in onMeasure. */
		int x;
		int y;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			// Params from XML default to a 1 by 1 span at cell 0,0 unless the fields are set
			// later.
			cellHSpan = 1;
			cellVSpan = 1;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			cellHSpan = 1;
			cellVSpan = 1;
		}

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
		}
	}
}
