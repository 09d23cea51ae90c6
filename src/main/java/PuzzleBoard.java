/*
 * Holds the 12-column by 15-row playfield of a falling-block game. It answers the board checks a
 * falling piece needs: whether it can shift left, right or down, whether it can rotate, where it
 * would land, and how to stamp it in. A piece is given by its type, rotation, column and row;
 * (column,row) is always one of its cells and row is its topmost row, so some shapes reach one or
 * two columns left of the anchor. Cell state lives in three parallel arrays indexed [column][row]:
 * occupancy, tile id and tile variant, which paint uses to pick an image. Line clearing runs as
 * markFullRows, then paintClearing while the flash plays, then removeMarkedRows, which compacts
 * the surviving rows into a second set of arrays and swaps that set in.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard {
	/**
	 * Live occupancy grid, indexed [column][row], with row 0 at the top and row 14 at the bottom.
	 * It aliases either spareFilled or nextFilled, and tileIds and tileVariants alias the matching
	 * arrays of the same set.
	 */
	public boolean[][] filled;
	/**
	 * The spare and next arrays are the two buffer sets that removeMarkedRows alternates between.
	 * Whichever set the live fields do not point at is null or unused until the next compaction
	 * reallocates it.
	 */
	private boolean[][] spareFilled;
	private boolean[][] nextFilled;
	/**
	 * Per-cell index into the first dimension of tileImages. It is written by writePieceTiles and
	 * only read where filled is true.
	 */
	public byte[][] tileIds;
	private byte[][] spareTileIds;
	private byte[][] nextTileIds;
	/**
	 * Per-cell second index into tileImages. writePieceTiles stores the piece rotation here, so a
	 * cell's image depends on the rotation the piece landed in.
	 */
	public byte[][] tileVariants;
	private byte[][] spareVariants;
	private byte[][] nextVariants;
	/**
	 * Tile images indexed [tile id][variant]. writePieceTiles produces ids 0 to 4 and uses the
	 * rotation as the variant, so type 6 at rotation 3 is drawn with tileImages[4][3].
	 */
	private Image[][] tileImages;
	/**
	 * Strip of 10-pixel-wide flash frames laid side by side; paintFlashCell shows one frame per
	 * cell through a clip.
	 */
	private Image flashImage;
	/**
	 * Indices of the rows found full by markFullRows. Its 15 entries give one slot per board row.
	 */
	private byte[] fullRows = new byte[15];
	/**
	 * Number of valid entries in fullRows. It grows in markFullRows and is cleared only in
	 * removeMarkedRows.
	 */
	public byte fullRowCount;

	public PuzzleBoard() {
		// Images are loaded once here; reset only reallocates the cell arrays.
		tileImages = GameData.loadButtons(0);
		flashImage = GameData.loadGreenButton();
		reset();
	}

	/**
	 * Linear search of the first fullRowCount entries of fullRows. Returns false when the count is
	 * zero.
	 */
	private boolean isRowMarked(int i) {
		boolean flag = false;
		for (int j = 0; j < fullRowCount; j++) {
			// The assignment inside the if keeps flag equal to the latest comparison, so it ends
			// true only when the loop broke on a match.
			if (flag = i == fullRows[j]) {
				break;
			}
		}

		return flag;
	}

	// First occupied row in column x at or below row y, or 15 when there is none.
	private int firstFilledRow(int x, int y) {
		for (int i = y; i < 15; i++) {
			if (filled[x][i]) {
				return i;
			}
		}
		// 15 is one past the bottom row 14, so callers treat an empty column as if the floor below
		// the board were an occupied row.
		return 15;
	}

	// True when every cell of row y is occupied.
	private boolean isRowFull(int y) {
		for (int i = 0; i < 12; i++) {
			if (!filled[i][y]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Draws each occupied cell with its tile image and skips empty cells, so whatever is already
	 * drawn beneath them stays visible.
	 */
	public final void paint(Graphics g) {
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 15; y++) {
				if (filled[x][y]) {
					// Anchor 20 is Graphics.TOP | LEFT (16 | 4), so columnX and rowY give the
					// cell's top-left corner.
					g.drawImage(tileImages[tileIds[x][y]][tileVariants[x][y]],
							BoardLayout.columnX(x), BoardLayout.rowY(y), 20);
				}
			}
		}

	}

	/**
	 * Works like paint, except that rows listed in fullRows are drawn as flash frames instead of
	 * tiles. frame is used as a divisor, so it must be nonzero.
	 */
	public final void paintClearing(Graphics g, int frame) {
		for (int y = 0; y < 15; y++) {
			for (int x = 0; x < 12; x++) {
				if (isRowMarked(y)) {
					// Integer division makes the phase shrink as frame grows, and the cap keeps it
					// at most 5: frame 1 or 2 gives 5, 3 gives 4, 4 gives 3, 5 or 6 gives 2, 7 to
					// 12 give 1, and any frame above 12 gives 0.
					int blinkPhase = 12 / frame;
					if (blinkPhase >= 6) {
						blinkPhase = 5;
					}
					paintFlashCell(g, BoardLayout.columnX(x),
							BoardLayout.rowY(y), blinkPhase);
				} else if (filled[x][y]) {
					g.drawImage(
							tileImages[tileIds[x][y]][tileVariants[x][y]],
							BoardLayout.columnX(x), BoardLayout.rowY(y), 20);
				}
			}
		}

	}

	/**
	 * Here x and y are pixel coordinates, and frame selects a 10-pixel slice of flashImage.
	 */
	private void paintFlashCell(Graphics g, int x, int y, int frame) {
		g.setClip(x, y, 10, 10);
		// Shifting the image left by frame*10 puts slice number frame under the 10x10 clip; frame
		// 3, for example, draws the image at x - 30.
		g.drawImage(flashImage, x - frame * 10, y, 20);
		// Sets a fixed 240x320 clip rather than restoring the previous one, so later drawing is no
		// longer limited to the cell.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Empties the board by allocating a fresh spare set and pointing the live fields at it.
	 * fullRowCount and the next set are left as they were.
	 */
	public final void reset() {
		filled = null;
		tileIds = null;
		tileVariants = null;
		spareFilled = null;
		spareTileIds = null;
		spareVariants = null;
		spareFilled = new boolean[12][15];
		spareTileIds = new byte[12][15];
		spareVariants = new byte[12][15];
		filled = spareFilled;
		tileIds = spareTileIds;
		tileVariants = spareVariants;
	}

	/**
	 * Appends each full row, scanning top to bottom, to fullRows and reports whether any was
	 * found. Call it once per landing: a second call before removeMarkedRows would append the same
	 * rows again.
	 */
	public final boolean markFullRows() {
		boolean markedAny = false;

		for (byte y = 0; y < 15; y++) {
			if (isRowFull(y)) {
				markedAny = true;
				fullRows[fullRowCount++] = y;
			}
		}

		return markedAny;
	}

	// Copies all non-full rows, bottom up, into the other buffer set and swaps it in.
	public final void removeMarkedRows() {
		// Clears the marks first. The copy below retests each row with isRowFull rather than
		// reading fullRows.
		fullRowCount = 0;
		boolean[][] targetFilled;
		byte[][] targetTileIds;
		byte[][] targetVariants;
		// Allocates the buffer set the live fields do not point at. Fresh arrays start all false
		// and zero, which leaves the rows freed at the top empty.
		if (filled == spareFilled) {
			nextFilled = new boolean[12][15];
			targetFilled = nextFilled;
			nextTileIds = new byte[12][15];
			targetTileIds = nextTileIds;
			nextVariants = new byte[12][15];
			targetVariants = nextVariants;
		} else {
			spareFilled = new boolean[12][15];
			targetFilled = spareFilled;
			spareTileIds = new byte[12][15];
			targetTileIds = spareTileIds;
			spareVariants = new byte[12][15];
			targetVariants = spareVariants;
		}

		// write is the next destination row in the target and moves up only when a row survives,
		// so each full row shifts everything above it down by one. With rows 13 and 14 full, row
		// 12 goes to 14 and row 0 goes to 2, leaving target rows 0 and 1 empty.
		int write = 14;
		for (int read = 14; read >= 0; read--) {
			if (!isRowFull(read)) {
				for (int i = 0; i < 12; i++) {
					targetFilled[i][write] = filled[i][read];
					targetTileIds[i][write] = tileIds[i][read];
					targetVariants[i][write] = tileVariants[i][read];
				}
				write--;
			}
		}

		// If the live set was spare, filled still equals spareFilled and the next set is swapped
		// in. If it was next, spareFilled now names the fresh copy, the test fails and the spare
		// set is swapped in. Either way the old live set is nulled so it can be collected.
		if (filled == spareFilled) {
			spareFilled = null;
			filled = nextFilled;
			spareTileIds = null;
			tileIds = nextTileIds;
			spareVariants = null;
			tileVariants = nextVariants;
		} else {
			nextFilled = null;
			filled = spareFilled;
			nextTileIds = null;
			tileIds = spareTileIds;
			nextVariants = null;
			tileVariants = spareVariants;
		}
	}

	/**
	 * Returns the anchor row the piece would reach if dropped straight down. For each column it
	 * covers, the piece's lowest cell there sits at some offset d below the anchor row. The result
	 * takes the first occupied row at or below the piece in that column, minus d + 1, and keeps
	 * the minimum over all covered columns. Unhandled type and rotation pairs return -1.
	 */
	public final int dropRow(Tetromino tetromino) {
		// firstFilledRow returns 15 for an empty column, so on an empty board a square at row 0
		// gives 15 - 2 = 13.
		final byte type = tetromino.type;
		final byte rotation = tetromino.rotation;
		final byte col = tetromino.column;
		final byte row = tetromino.row;
		switch (type) {
		case 0: // '\0'
			return Math.min(firstFilledRow(col, row),
					firstFilledRow(col + 1, row)) - 2;

		case 1: // '\001'
			if (rotation == 0) {
				// Vertical bar: its lowest cell is 3 rows below the anchor, hence the subtraction
				// of 4.
				return firstFilledRow(col, row) - 4;
			}
			if (rotation == 1) {
				// Horizontal bar: it is one row tall, so the result is the minimum first-occupied
				// row over its four columns, minus 1.
				return Math.min(
						Math.min(firstFilledRow(col, row),
								firstFilledRow(col + 1, row)),
						Math.min(firstFilledRow(col + 2, row),
								firstFilledRow(col + 3, row))) - 1;
			}
			break;

		case 2: // '\002'
			if (rotation == 0) {
				return Math.min(
						Math.min(firstFilledRow(col, row + 1),
								firstFilledRow(col - 1, row + 1)),
						firstFilledRow(col + 1, row + 1)) - 2;
			}
			if (rotation == 1) {
				// Column col reaches row+2 but column col-1 only reaches row+1, hence the +1 on
				// the second term. On an empty board this gives min(12, 13) = 12, covering rows 12
				// to 14.
				return Math.min(firstFilledRow(col, row),
						firstFilledRow(col - 1, row + 1) + 1) - 3;
			}
			if (rotation == 2) {
				return Math.min(
						Math.min(firstFilledRow(col, row) + 1,
								firstFilledRow(col + 2, row) + 1),
						firstFilledRow(col + 1, row)) - 2;
			}
			if (rotation == 3) {
				return Math.min(firstFilledRow(col, row),
						firstFilledRow(col + 1, row + 1) + 1) - 3;
			}
			break;

		case 3: // '\003'
			if (rotation == 0) {
				return Math.min(
						Math.min(firstFilledRow(col + 1, row + 1),
								firstFilledRow(col + 2, row + 1)),
						firstFilledRow(col, row) + 1) - 2;
			}
			if (rotation == 1) {
				return Math.min(firstFilledRow(col, row) + 1,
						firstFilledRow(col - 1, row + 1)) - 3;
			}
			break;

		case 4: // '\004'
			if (rotation == 0) {
				return Math.min(
						Math.min(firstFilledRow(col - 1, row + 1),
								firstFilledRow(col, row + 1)),
						firstFilledRow(col + 1, row) + 1) - 2;
			}
			if (rotation == 1) {
				return Math.min(firstFilledRow(col, row) + 1,
						firstFilledRow(col + 1, row + 1)) - 3;
			}
			break;

		case 5: // '\005'
			if (rotation == 0) {
				// Both columns bottom out at row+2. With a block at row 10 in column col-1 and
				// column col empty, the result is min(15, 10) - 3 = 7, so the piece covers rows 7
				// to 9 and rests on that block.
				return Math.min(firstFilledRow(col, row),
						firstFilledRow(col - 1, row + 2)) - 3;
			}
			if (rotation == 1) {
				return Math.min(
						Math.min(firstFilledRow(col, row),
								firstFilledRow(col + 1, row)) + 1,
						firstFilledRow(col + 2, row + 1)) - 2;
			}
			if (rotation == 2) {
				return Math.min(firstFilledRow(col, row),
						firstFilledRow(col + 1, row) + 2) - 3;
			}
			if (rotation == 3) {
				return Math.min(
						Math.min(firstFilledRow(col, row),
								firstFilledRow(col + 1, row + 1)),
						firstFilledRow(col + 2, row + 1)) - 2;
			}
			break;

		case 6: // '\006'
			if (rotation == 0) {
				return Math.min(firstFilledRow(col, row),
						firstFilledRow(col + 1, row + 2)) - 3;
			}
			if (rotation == 1) {
				return Math.min(
						Math.min(firstFilledRow(col - 2, row + 1),
								firstFilledRow(col - 1, row + 1)),
						firstFilledRow(col, row)) - 2;
			}
			if (rotation == 2) {
				return Math.min(firstFilledRow(col, row) + 2,
						firstFilledRow(col + 1, row)) - 3;
			}
			if (rotation == 3) {
				return Math.min(
						Math.min(firstFilledRow(col + 2, row),
								firstFilledRow(col + 1, row)) + 1,
						firstFilledRow(col, row + 1)) - 2;
			}
			break;
		}
		// Reached for type 1 to 6 with a rotation that has no branch, or for any other type.
		return -1;
	}

	/**
	 * Marks the piece's four cells as occupied in the live grid, with no bounds or overlap checks,
	 * so the piece must already be at a legal position. Tile ids are written separately by
	 * writePieceTiles, and both calls are needed before paint shows the piece correctly.
	 */
	public final void placePiece(Tetromino tetromino) {
		final byte type = tetromino.type;
		final byte rotation = tetromino.rotation;
		final byte col = tetromino.column;
		final byte row = tetromino.row;
		switch (type) {
		case 0: // '\0'
			// Type 0 ignores rotation and always fills a 2x2 block at the anchor.
			filled[col][row] = true;
			filled[col + 1][row] = true;
			filled[col][row + 1] = true;
			filled[col + 1][row + 1] = true;
			break;

		case 1: // '\001'
			if (rotation == 0) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col][row + 2] = true;
				filled[col][row + 3] = true;
				break;
			}
			if (rotation == 1) {
				filled[col][row] = true;
				filled[col + 1][row] = true;
				filled[col + 2][row] = true;
				filled[col + 3][row] = true;
			}
			break;

		case 2: // '\002'
			if (rotation == 0) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col - 1][row + 1] = true;
				filled[col + 1][row + 1] = true;
				break;
			}
			if (rotation == 1) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col][row + 2] = true;
				filled[col - 1][row + 1] = true;
				break;
			}
			if (rotation == 2) {
				filled[col][row] = true;
				filled[col + 1][row] = true;
				filled[col + 2][row] = true;
				filled[col + 1][row + 1] = true;
				break;
			}
			if (rotation == 3) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col][row + 2] = true;
				filled[col + 1][row + 1] = true;
			}
			break;

		case 3: // '\003'
			if (rotation == 0) {
				filled[col][row] = true;
				filled[col + 1][row] = true;
				filled[col + 1][row + 1] = true;
				filled[col + 2][row + 1] = true;
				break;
			}
			if (rotation == 1) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col - 1][row + 1] = true;
				filled[col - 1][row + 2] = true;
			}
			break;

		case 4: // '\004'
			if (rotation == 0) {
				filled[col][row] = true;
				filled[col + 1][row] = true;
				filled[col][row + 1] = true;
				filled[col - 1][row + 1] = true;
				break;
			}
			if (rotation == 1) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col + 1][row + 1] = true;
				filled[col + 1][row + 2] = true;
			}
			break;

		case 5: // '\005'
			if (rotation == 0) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col][row + 2] = true;
				filled[col - 1][row + 2] = true;
				break;
			}
			if (rotation == 1) {
				filled[col][row] = true;
				filled[col + 1][row] = true;
				filled[col + 2][row] = true;
				filled[col + 2][row + 1] = true;
				break;
			}
			if (rotation == 2) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col][row + 2] = true;
				filled[col + 1][row] = true;
				break;
			}
			if (rotation == 3) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col + 1][row + 1] = true;
				filled[col + 2][row + 1] = true;
			}
			break;

		case 6: // '\006'
			if (rotation == 0) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col][row + 2] = true;
				filled[col + 1][row + 2] = true;
				break;
			}
			if (rotation == 1) {
				filled[col][row] = true;
				filled[col][row + 1] = true;
				filled[col - 1][row + 1] = true;
				filled[col - 2][row + 1] = true;
				break;
			}
			if (rotation == 2) {
				filled[col][row] = true;
				filled[col + 1][row] = true;
				filled[col + 1][row + 1] = true;
				filled[col + 1][row + 2] = true;
				break;
			}
			if (rotation == 3) {
				filled[col][row] = true;
				filled[col + 1][row] = true;
				filled[col + 2][row] = true;
				filled[col][row + 1] = true;
			}
			break;
		}
	}

	/**
	 * Stamps a tile id and variant into the same four cells placePiece marks. The variant is the
	 * rotation. The id is the type for types 0 to 3, type - 1 for types 4 and 5, and type - 2 for
	 * type 6, so types 3 and 4 share id 3 and types 5 and 6 share id 4.
	 */
	public final void writePieceTiles(Tetromino tetromino) {
		final byte type = tetromino.type;
		final byte rotation = tetromino.rotation;
		final byte col = tetromino.column;
		final byte row = tetromino.row;
		switch (type) {
		case 0: // '\0'
			// The chained assignment writes one value into all four cells, right to left.
			tileIds[col][row] = tileIds[col + 1][row] = tileIds[col][row + 1] = tileIds[col + 1][row + 1] = type;
			tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col][row + 1] = tileVariants[col + 1][row + 1] = rotation;
			break;

		case 1: // '\001'
			if (rotation == 0) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col][row + 2] = tileIds[col][row + 3] = type;
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col][row + 2] = tileVariants[col][row + 3] = rotation;
				break;
			}
			if (rotation == 1) {
				tileIds[col][row] = tileIds[col + 1][row] = tileIds[col + 2][row] = tileIds[col + 3][row] = type;
				tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col + 2][row] = tileVariants[col + 3][row] = rotation;
			}
			break;

		case 2: // '\002'
			if (rotation == 0) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col - 1][row + 1] = tileIds[col + 1][row + 1] = type;
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col - 1][row + 1] = tileVariants[col + 1][row + 1] = rotation;
				break;
			}
			if (rotation == 1) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col][row + 2] = tileIds[col - 1][row + 1] = type;
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col][row + 2] = tileVariants[col - 1][row + 1] = rotation;
				break;
			}
			if (rotation == 2) {
				tileIds[col][row] = tileIds[col + 1][row] = tileIds[col + 2][row] = tileIds[col + 1][row + 1] = type;
				tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col + 2][row] = tileVariants[col + 1][row + 1] = rotation;
				break;
			}
			if (rotation == 3) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col][row + 2] = tileIds[col + 1][row + 1] = type;
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col][row + 2] = tileVariants[col + 1][row + 1] = rotation;
			}
			break;

		case 3: // '\003'
			if (rotation == 0) {
				tileIds[col][row] = tileIds[col + 1][row] = tileIds[col + 1][row + 1] = tileIds[col + 2][row + 1] = type;
				tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col + 1][row + 1] = tileVariants[col + 2][row + 1] = rotation;
				break;
			}
			if (rotation == 1) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col - 1][row + 1] = tileIds[col - 1][row + 2] = type;
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col - 1][row + 1] = tileVariants[col - 1][row + 2] = rotation;
			}
			break;

		case 4: // '\004'
			if (rotation == 0) {
				// The grids hold bytes, so the int result of type - 1 must be cast back to byte.
				tileIds[col][row] = tileIds[col + 1][row] = tileIds[col][row + 1] = tileIds[col - 1][row + 1] = (byte) (type - 1);
				tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col][row + 1] = tileVariants[col - 1][row + 1] = rotation;
				break;
			}
			if (rotation == 1) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col + 1][row + 1] = tileIds[col + 1][row + 2] = (byte) (type - 1);
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col + 1][row + 1] = tileVariants[col + 1][row + 2] = rotation;
			}
			break;

		case 5: // '\005'
			if (rotation == 0) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col][row + 2] = tileIds[col - 1][row + 2] = (byte) (type - 1);
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col][row + 2] = tileVariants[col - 1][row + 2] = rotation;
				break;
			}
			if (rotation == 1) {
				tileIds[col][row] = tileIds[col + 1][row] = tileIds[col + 2][row] = tileIds[col + 2][row + 1] = (byte) (type - 1);
				tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col + 2][row] = tileVariants[col + 2][row + 1] = rotation;
				break;
			}
			if (rotation == 2) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col][row + 2] = tileIds[col + 1][row] = (byte) (type - 1);
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col][row + 2] = tileVariants[col + 1][row] = rotation;
				break;
			}
			if (rotation == 3) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col + 1][row + 1] = tileIds[col + 2][row + 1] = (byte) (type - 1);
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col + 1][row + 1] = tileVariants[col + 2][row + 1] = rotation;
			}
			break;

		case 6: // '\006'
			if (rotation == 0) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col][row + 2] = tileIds[col + 1][row + 2] = (byte) (type - 2);
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col][row + 2] = tileVariants[col + 1][row + 2] = rotation;
				break;
			}
			if (rotation == 1) {
				tileIds[col][row] = tileIds[col][row + 1] = tileIds[col - 1][row + 1] = tileIds[col - 2][row + 1] = (byte) (type - 2);
				tileVariants[col][row] = tileVariants[col][row + 1] = tileVariants[col - 1][row + 1] = tileVariants[col - 2][row + 1] = rotation;
				break;
			}
			if (rotation == 2) {
				tileIds[col][row] = tileIds[col + 1][row] = tileIds[col + 1][row + 1] = tileIds[col + 1][row + 2] = (byte) (type - 2);
				tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col + 1][row + 1] = tileVariants[col + 1][row + 2] = rotation;
				break;
			}
			if (rotation == 3) {
				tileIds[col][row] = tileIds[col + 1][row] = tileIds[col + 2][row] = tileIds[col][row + 1] = (byte) (type - 2);
				tileVariants[col][row] = tileVariants[col + 1][row] = tileVariants[col + 2][row] = tileVariants[col][row + 1] = rotation;
			}
			break;
		}
	}

	/**
	 * True when, in each of the piece's rows, the cell just left of its leftmost piece cell is on
	 * the board and empty. The bound on the farthest such column is tested first, so the array
	 * reads never go below column 0. Unhandled type and rotation pairs return false.
	 */
	public final boolean canMoveLeft(Tetromino tetromino) {
		final byte type = tetromino.type;
		final byte rotation = tetromino.rotation;
		final byte col = tetromino.column;
		final byte row = tetromino.row;
		switch (type) {
		case 0: // '\0'
			// Type 0 is handled only at rotation 0; any other rotation makes this false.
			return rotation == 0 && col - 1 >= 0 && !filled[col - 1][row]
					&& !filled[col - 1][row + 1];

		case 1: // '\001'
			if (rotation == 0) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1]
						&& !filled[col - 1][row + 2]
						&& !filled[col - 1][row + 3];
			}
			if (rotation == 1) {
				// A horizontal bar spans one row, so a single neighbour cell decides the move.
				return col - 1 >= 0 && !filled[col - 1][row];
			}
			break;

		case 2: // '\002'
			if (rotation == 0) {
				// Row row holds only the anchor, so its left neighbour is col-1. Row row+1 starts
				// at col-1, so its neighbour col-2 sets the bound.
				return col - 2 >= 0 && !filled[col - 1][row]
						&& !filled[col - 2][row + 1];
			}
			if (rotation == 1) {
				return col - 2 >= 0 && !filled[col - 1][row]
						&& !filled[col - 2][row + 1]
						&& !filled[col - 1][row + 2];
			}
			if (rotation == 2) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col][row + 1];
			}
			if (rotation == 3) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1]
						&& !filled[col - 1][row + 2];
			}
			break;

		case 3: // '\003'
			if (rotation == 0) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col][row + 1];
			}
			if (rotation == 1) {
				return col - 2 >= 0 && !filled[col - 1][row]
						&& !filled[col - 2][row + 1]
						&& !filled[col - 2][row + 2];
			}
			break;

		case 4: // '\004'
			if (rotation == 0) {
				return col - 2 >= 0 && !filled[col - 1][row]
						&& !filled[col - 2][row + 1];
			}
			if (rotation == 1) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1]
						&& !filled[col][row + 2];
			}
			break;

		case 5: // '\005'
			if (rotation == 0) {
				return col - 2 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1]
						&& !filled[col - 2][row + 2];
			}
			if (rotation == 1) {
				// The lower row holds only the cell at col+2, so its left neighbour is col+1,
				// inside the piece's column span.
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col + 1][row + 1];
			}
			if (rotation == 2) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1]
						&& !filled[col - 1][row + 2];
			}
			if (rotation == 3) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1];
			}
			break;

		case 6: // '\006'
			if (rotation == 0) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1]
						&& !filled[col - 1][row + 2];
			}
			if (rotation == 1) {
				return col - 3 >= 0 && !filled[col - 1][row]
						&& !filled[col - 3][row + 1];
			}
			if (rotation == 2) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col][row + 1]
						&& !filled[col][row + 2];
			}
			if (rotation == 3) {
				return col - 1 >= 0 && !filled[col - 1][row]
						&& !filled[col - 1][row + 1];
			}
			break;
		}
		return false;
	}

	/**
	 * Mirrors canMoveLeft: it checks the cell just right of each row's rightmost piece cell. The
	 * bound on the largest such column is tested first, so the reads never pass column 11.
	 */
	public final boolean canMoveRight(Tetromino tetromino) {
		final byte type = tetromino.type;
		final byte rotation = tetromino.rotation;
		final byte col = tetromino.column;
		final byte row = tetromino.row;
		switch (type) {
		case 0: // '\0'
			if (rotation == 0) {
				return col + 2 < 12 && !filled[col + 2][row]
						&& !filled[col + 2][row + 1];
			}
			break;

		case 1: // '\001'
			if (rotation == 0) {
				return col + 1 < 12 && !filled[col + 1][row]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 1][row + 2]
						&& !filled[col + 1][row + 3];
			}
			if (rotation == 1) {
				// The horizontal bar spans col to col+3, so the new column col+4 must still be
				// below 12. Anchor column 7 passes; 8 fails.
				return col + 4 < 12 && !filled[col + 4][row];
			}
			break;

		case 2: // '\002'
			if (rotation == 0) {
				return col + 2 < 12 && !filled[col + 1][row]
						&& !filled[col + 2][row + 1];
			}
			if (rotation == 1) {
				return col + 1 < 12 && !filled[col + 1][row]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 1][row + 2];
			}
			if (rotation == 2) {
				// Row row reaches col+2 and row row+1 reaches only col+1, which gives the
				// neighbours col+3 and col+2.
				return col + 3 < 12 && !filled[col + 3][row]
						&& !filled[col + 2][row + 1];
			}
			if (rotation == 3) {
				return col + 2 < 12 && !filled[col + 1][row]
						&& !filled[col + 2][row + 1]
						&& !filled[col + 1][row + 2];
			}
			break;

		case 3: // '\003'
			if (rotation == 0) {
				return col + 3 < 12 && !filled[col + 2][row]
						&& !filled[col + 3][row + 1];
			}
			if (rotation == 1) {
				return col + 1 < 12 && !filled[col + 1][row]
						&& !filled[col + 1][row + 1]
						&& !filled[col][row + 2];
			}
			break;

		case 4: // '\004'
			if (rotation == 0) {
				return col + 2 < 12 && !filled[col + 2][row]
						&& !filled[col + 1][row + 1];
			}
			if (rotation == 1) {
				return col + 2 < 12 && !filled[col + 1][row]
						&& !filled[col + 2][row + 1]
						&& !filled[col + 2][row + 2];
			}
			break;

		case 5: // '\005'
			if (rotation == 0) {
				return col + 1 < 12 && !filled[col + 1][row]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 1][row + 2];
			}
			if (rotation == 1) {
				return col + 3 < 12 && !filled[col + 3][row]
						&& !filled[col + 3][row + 1];
			}
			if (rotation == 2) {
				return col + 2 < 12 && !filled[col + 2][row]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 1][row + 2];
			}
			if (rotation == 3) {
				return col + 3 < 12 && !filled[col + 1][row]
						&& !filled[col + 3][row + 1];
			}
			break;

		case 6: // '\006'
			if (rotation == 0) {
				return col + 2 < 12 && !filled[col + 1][row]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 2][row + 2];
			}
			if (rotation == 1) {
				return col + 1 < 12 && !filled[col + 1][row]
						&& !filled[col + 1][row + 1];
			}
			if (rotation == 2) {
				return col + 2 < 12 && !filled[col + 2][row]
						&& !filled[col + 2][row + 1]
						&& !filled[col + 2][row + 2];
			}
			if (rotation == 3) {
				return col + 3 < 12 && !filled[col + 3][row]
						&& !filled[col + 1][row + 1];
			}
			break;
		}
		return true;
	}

	/**
	 * Tests the placement the piece would have after rotating, using the tetromino's next
	 * rotation, column and row. It checks the board bounds and the target cells listed in each
	 * case. Type 0 has no case and, like any unhandled pair, returns false.
	 */
	public final boolean canRotate(Tetromino tetromino) {
		final int nextRotation = tetromino.nextRotation();
		final int nextCol = tetromino.nextColumn();
		final int nextRow = tetromino.nextRow();
		switch (tetromino.type) {
		case 1: // '\001'
			if (nextRotation == 0) {
				// Target is vertical: the bound on nextRow + 3 keeps the bottom cell on the board
				// before filled is read there.
				return nextRow + 3 < 15 && !filled[nextCol][nextRow + 3]
						&& !filled[nextCol][nextRow + 2];
			}
			if (nextRotation == 1) {
				// Target is horizontal: both ends are bounded, so columns nextCol through nextCol
				// + 3 must all lie in 0 to 11.
				return nextCol >= 0 && nextCol + 3 < 12
						&& !filled[nextCol][nextRow]
						&& !filled[nextCol + 2][nextRow]
						&& !filled[nextCol + 3][nextRow];
			}
			break;

		case 2: // '\002'
			if (nextRotation == 0) {
				return nextCol - 1 >= 0 && !filled[nextCol - 1][nextRow + 1];
			}
			if (nextRotation == 1) {
				return nextRow + 2 < 15 && !filled[nextCol][nextRow + 2];
			}
			if (nextRotation == 2) {
				return nextCol + 2 < 12 && !filled[nextCol + 2][nextRow];
			}
			if (nextRotation == 3) {
				return !filled[nextCol][nextRow];
			}
			break;

		case 3: // '\003'
			if (nextRotation == 0) {
				return nextCol + 2 < 12 && !filled[nextCol + 2][nextRow + 1]
						&& !filled[nextCol + 1][nextRow + 1];
			}
			if (nextRotation == 1) {
				return nextRow + 2 < 15 && nextRow >= 0
						&& !filled[nextCol - 1][nextRow + 2]
						&& !filled[nextCol][nextRow];
			}
			break;

		case 4: // '\004'
			if (nextRotation == 0) {
				return nextCol - 1 >= 0 && !filled[nextCol - 1][nextRow + 1]
						&& !filled[nextCol][nextRow + 1];
			}
			if (nextRotation == 1) {
				return nextRow + 2 < 15 && nextRow >= 0
						&& !filled[nextCol][nextRow]
						&& !filled[nextCol + 1][nextRow + 2];
			}
			break;

		case 5: // '\005'
			if (nextRotation == 0) {
				return !filled[nextCol][nextRow] && !filled[nextCol][nextRow + 1];
			}
			if (nextRotation == 1) {
				return nextCol >= 0 && !filled[nextCol][nextRow]
						&& !filled[nextCol + 1][nextRow];
			}
			if (nextRotation == 2) {
				return nextRow + 2 < 15 && !filled[nextCol][nextRow + 2]
						&& !filled[nextCol][nextRow + 1];
			}
			if (nextRotation == 3) {
				return nextCol + 2 < 12 && !filled[nextCol + 1][nextRow + 1]
						&& !filled[nextCol + 2][nextRow + 1];
			}
			break;

		case 6: // '\006'
			if (nextRotation == 0) {
				return !filled[nextCol][nextRow] && !filled[nextCol + 1][nextRow + 2];
			}
			if (nextRotation == 1) {
				return nextCol - 2 >= 0 && !filled[nextCol][nextRow]
						&& !filled[nextCol - 2][nextRow + 1];
			}
			if (nextRotation == 2) {
				return nextRow + 2 < 15 && !filled[nextCol][nextRow]
						&& !filled[nextCol + 1][nextRow + 2];
			}
			if (nextRotation == 3) {
				return nextCol + 2 < 12 && !filled[nextCol][nextRow + 1]
						&& !filled[nextCol + 2][nextRow];
			}
			break;
		}
		return false;
	}

	/**
	 * True when the piece can fall one row. For each column, the cell just below its lowest piece
	 * cell must be empty, and the row below the piece's bottom must exist. Unhandled pairs return
	 * false, so they are treated as landed.
	 */
	public final boolean canMoveDown(Tetromino tetromino) {
		final byte rotation = tetromino.rotation;
		final byte col = tetromino.column;
		final byte row = tetromino.row;
		switch (tetromino.type) {
		case 0: // '\0'
			// For the 2x2 block, anchor row 13 puts its bottom on row 14; then row + 2 is 15 and
			// it cannot fall.
			return rotation == 0 && row + 2 < 15 && !filled[col][row + 2]
					&& !filled[col + 1][row + 2];

		case 1: // '\001'
			if (rotation == 0) {
				// Vertical bar: only the cell under row+3 matters. Anchor row 10 is the last that
				// can still fall, ending at 11 with its bottom on row 14.
				return row + 4 < 15 && !filled[col][row + 4];
			}
			if (rotation == 1) {
				return row + 1 < 15 && !filled[col][row + 1]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 2][row + 1]
						&& !filled[col + 3][row + 1];
			}
			break;

		case 2: // '\002'
			if (rotation == 0) {
				return row + 2 < 15 && !filled[col - 1][row + 2]
						&& !filled[col][row + 2]
						&& !filled[col + 1][row + 2];
			}
			if (rotation == 1) {
				return row + 3 < 15 && !filled[col][row + 3]
						&& !filled[col - 1][row + 2];
			}
			if (rotation == 2) {
				// The middle column reaches row+1, so it tests row+2 while the outer columns test
				// row+1; the bound uses the deeper row.
				return row + 2 < 15 && !filled[col][row + 1]
						&& !filled[col + 1][row + 2]
						&& !filled[col + 2][row + 1];
			}
			if (rotation == 3) {
				return row + 3 < 15 && !filled[col][row + 3]
						&& !filled[col + 1][row + 2];
			}
			break;

		case 3: // '\003'
			if (rotation == 0) {
				return row + 2 < 15 && !filled[col][row + 1]
						&& !filled[col + 1][row + 2]
						&& !filled[col + 2][row + 2];
			}
			if (rotation == 1) {
				return row + 3 < 15 && !filled[col][row + 2]
						&& !filled[col - 1][row + 3];
			}
			break;

		case 4: // '\004'
			if (rotation == 0) {
				return row + 2 < 15 && !filled[col][row + 2]
						&& !filled[col - 1][row + 2]
						&& !filled[col + 1][row + 1];
			}
			if (rotation == 1) {
				return row + 3 < 15 && !filled[col][row + 2]
						&& !filled[col + 1][row + 3];
			}
			break;

		case 5: // '\005'
			if (rotation == 0) {
				return row + 3 < 15 && !filled[col][row + 3]
						&& !filled[col - 1][row + 3];
			}
			if (rotation == 1) {
				return row + 2 < 15 && !filled[col][row + 1]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 2][row + 2];
			}
			if (rotation == 2) {
				return row + 3 < 15 && !filled[col][row + 3]
						&& !filled[col + 1][row + 1];
			}
			if (rotation == 3) {
				return row + 2 < 15 && !filled[col][row + 2]
						&& !filled[col + 1][row + 2]
						&& !filled[col + 2][row + 2];
			}
			break;

		case 6: // '\006'
			if (rotation == 0) {
				return row + 3 < 15 && !filled[col][row + 3]
						&& !filled[col + 1][row + 3];
			}
			if (rotation == 1) {
				return row + 2 < 15 && !filled[col][row + 2]
						&& !filled[col - 1][row + 2]
						&& !filled[col - 2][row + 2];
			}
			if (rotation == 2) {
				return row + 3 < 15 && !filled[col][row + 1]
						&& !filled[col + 1][row + 3];
			}
			if (rotation == 3) {
				return row + 2 < 15 && !filled[col][row + 2]
						&& !filled[col + 1][row + 1]
						&& !filled[col + 2][row + 1];
			}
			break;
		}
		return false;
	}
}
