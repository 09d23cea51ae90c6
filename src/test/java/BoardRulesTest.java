/*
 * Checks the board's rules directly on PuzzleBoard and Tetromino objects, on a grid of 12 columns
 * by 15 rows where row 0 is the top, and then checks scoring and level completion by driving
 * BoardLayout.update. The emulator is started once for the class so the MIDlet's resources are
 * loaded before any game object is built. fillRow and filledCount read and write the public filled
 * array indexed [column][row], so each test can lay out blocks exactly and count what survives.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board's rules: full rows, moves, rotation and drops; the score per rows cleared and level completion. */
public class BoardRulesTest
{
    @BeforeClass
    public static void startMidlet() throws Exception
    {
        Emulator.startLoaded();
        // Sound is turned off so that landings and cleared rows in these tests play nothing.
        GameData.sfxOn = false;
    }

    private static void fillRow(PuzzleBoard board, int y, int fromColumn)
    {
        // Fills only from fromColumn to the right edge, so a call with 1 leaves column 0 as a
        // one-cell gap that keeps the row from being full.
        for (int x = fromColumn; x < 12; x++)
            board.filled[x][y] = true;
    }

    private static int filledCount(PuzzleBoard board)
    {
        int n = 0;
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 15; y++)
                if (board.filled[x][y]) n++;
        return n;
    }

    @Test
    public void fullRowsAreMarkedAndRemovedAndTheRowsAboveDrop()
    {
        PuzzleBoard board = new PuzzleBoard();
        // Column 0 is left empty here, so this row is not yet full.
        fillRow(board, 14, 1);
        assertFalse("a row with a gap is not full", board.markFullRows());

        fillRow(board, 14, 0);
        fillRow(board, 11, 0);
        // One block sits between the two full rows and two sit above row 11, so removal is seen to
        // shift each block by the number of cleared rows below it: (2,13) to (2,14), (4,12) to
        // (4,13) and (6,10) two rows down to (6,12).
        board.filled[2][13] = board.filled[4][12] = board.filled[6][10] = true;
        assertTrue(board.markFullRows());
        assertEquals(2, board.fullRowCount);
        board.removeMarkedRows();
        assertEquals(0, board.fullRowCount);
        assertTrue("below one cleared row: one down", board.filled[2][14]);
        assertTrue(board.filled[4][13]);
        assertTrue("above both: two down", board.filled[6][12]);
        assertEquals(3, filledCount(board));
    }

    @Test
    public void movesStopAtTheWallsTheFloorAndOtherBlocks()
    {
        PuzzleBoard board = new PuzzleBoard();
        Tetromino bar = new Tetromino();
        // The asserts below treat the bar as one column of four cells from row to row+3: at row 11
        // it reaches row 14 and cannot fall, and from row 0 it falls onto the block at row 14 and
        // stops with row 10.
        bar.spawn((byte) 1);
        bar.column = 0;
        assertFalse(board.canMoveLeft(bar));
        bar.column = 11;
        assertFalse(board.canMoveRight(bar));
        bar.column = 5;
        assertTrue(board.canMoveLeft(bar));
        // At column 5 and row 0 the bar covers rows 0 to 3, so this block at column 4, row 2 sits
        // right beside it.
        board.filled[4][2] = true;
        assertFalse(board.canMoveLeft(bar));
        assertTrue(board.canMoveRight(bar));

        bar.row = 11;
        assertFalse("the floor", board.canMoveDown(bar));
        bar.row = 10;
        assertTrue(board.canMoveDown(bar));
        board.filled[5][14] = true;
        assertFalse(board.canMoveDown(bar));
        bar.row = 0;
        assertEquals("a drop lands on the block", 10, board.dropRow(bar));
    }

    @Test
    public void rotationIsRefusedAtTheWallAndAgainstBlocks()
    {
        PuzzleBoard board = new PuzzleBoard();
        Tetromino piece = new Tetromino();
        piece.spawn((byte) 0);
        assertFalse("a square never turns", board.canRotate(piece));
        piece.spawn((byte) 1);
        piece.column = 0;
        assertFalse("no room left of the wall", board.canRotate(piece));
        piece.column = 5;
        assertTrue(board.canRotate(piece));
        // The blocked cell is worked out from the turned position that nextColumn and nextRow
        // give, two columns to its right.
        board.filled[piece.nextColumn() + 2][piece.nextRow()] = true;
        assertFalse(board.canRotate(piece));
        board.reset();
        // With the board reset, the turn goes ahead and moves the bar from column 5 to column 4,
        // row 1.
        piece.rotate();
        assertEquals(1, piece.rotation);
        assertEquals(4, piece.column);
        assertEquals(1, piece.row);
    }

    @Test
    public void movesDropsAndTurnsTestThePiecesOwnCells()
    {
        PuzzleBoard board = new PuzzleBoard();
        Tetromino z = new Tetromino();
        z.spawn((byte) 3);
        z.row = 13;
        assertTrue("on the floor, a Z moves left", board.canMoveLeft(z));
        board.filled[5][14] = true;
        // Column 5 of row 14 is below the Z's upper row and outside its cells, so the move is
        // still allowed. Only the block at column 6 touches its lower row.
        assertTrue("a block below where it goes is no wall", board.canMoveLeft(z));
        board.filled[6][14] = true;
        assertFalse("a block left of its lower row is", board.canMoveLeft(z));

        board.reset();
        Tetromino j = new Tetromino();
        j.spawn((byte) 6);
        j.rotation = 1;
        j.row = 5;
        // This block lies in the J's box but not in one of its cells, so the drop passes it and
        // the J lands with row 13.
        board.filled[5][5] = true;
        assertEquals("tucked under a block, a drop goes down", 13, board.dropRow(j));

        j.rotation = 3;
        j.row = 12;
        board.filled[7][13] = true;
        assertFalse("turning would cover the block under it", board.canRotate(j));
    }

    @Test
    public void clearedRowsScoreByHowManyGoAtOnce() throws Exception
    {
        // Points for 1 to 4 rows cleared at once, on a board built with 0.
        int[] expected = {10, 30, 60, 80};
        for (int rows = 1; rows <= 4; rows++)
        {
            BoardLayout level = new BoardLayout(0);
            // The board and piece fields are private to BoardLayout, so they are read by
            // reflection.
            PuzzleBoard board = (PuzzleBoard) Emulator.get(BoardLayout.class, level, "board");
            Tetromino bar = (Tetromino) Emulator.get(BoardLayout.class, level, "piece");
            // The bottom rows are filled from column 1, and the vertical bar dropped into column 0
            // fills the gap. Its 4 cells cover rows 11 to 14, so 4 - rows of them stay after the
            // clear; for 3 rows that leaves one cell.
            for (int y = 15 - rows; y < 15; y++)
                fillRow(board, y, 1);
            bar.spawn((byte) 1);
            bar.column = 0;
            bar.row = 11;
            // 30 update calls are enough for the bar to land and for the cleared rows to be
            // scored.
            for (int tick = 0; tick < 30; tick++)
                level.update();
            assertEquals(rows + " rows", expected[rows - 1], level.score);
            assertEquals("only the bar's cells above the cleared rows stay", 4 - rows, filledCount(board));
        }
    }

    @Test
    public void theLevelCompletesWhenALandingPieceFindsTheThresholdReached()
    {
        BoardLayout level = new BoardLayout(0);
        // One point short of the threshold at index 1, so the landing after this hard drop must
        // not end the level. Setting it exactly to the threshold then must end it.
        level.score = GameConstants.scoreThresholds[1] - 1;
        level.hardDrop();
        for (int tick = 0; tick < 9; tick++)
            level.update();
        assertFalse(level.levelComplete);
        level.score = GameConstants.scoreThresholds[1];
        level.hardDrop();
        for (int tick = 0; tick < 9; tick++)
            level.update();
        assertTrue(level.levelComplete);
    }
}
