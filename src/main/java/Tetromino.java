/*
 * Holds the falling piece's kind, orientation and anchor cell, and draws pieces from two sprite
 * sets. spawn() places a piece. rotate() advances the orientation and shifts the anchor so the
 * shape turns in place. nextRotation(), nextColumn() and nextRow() return the values rotate()
 * would produce, without changing anything, so a target position can be examined before
 * committing. draw() paints the current piece on the board grid through BoardLayout with 10-pixel
 * cells, skipping cells above the top row; drawAt() paints any type and rotation at a raw screen
 * position with 7-pixel cells. rotate() and the three preview methods encode the same per-type
 * offsets and must be edited together.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tetromino {
    /**
     * Piece kind, 0 to 6. Every switch and draw branch handles only these values; any other value
     * makes rotate() and draw() do nothing and leaves the preview methods returning the current
     * fields.
     */
    public byte type;
    /**
     * Orientation index, kept by rotate() at 0 for type 0, at 0 or 1 for types 1, 3 and 4, and at
     * 0 to 3 for types 2, 5 and 6.
     */
    public byte rotation;
    /**
     * Board column of the anchor cell, the first cell draw() paints. Other cells lie from two
     * columns left to three columns right of it, so the anchor is not always the leftmost cell.
     */
    public byte column;
    /**
     * Board row of the anchor cell, which is always in the piece's top row: every cell in draw()
     * sits 0 to 3 rows below it. It is a signed byte and can be negative after a rotation near the
     * top.
     */
    public byte row;
    /**
     * Board-sized cell images indexed [sprite group][rotation]. Types 3 and 4 share group 3 and
     * types 5 and 6 share group 4, so only groups 0 to 4 are read.
     */
    private Image[][] blockSprites;
    /**
     * Smaller cell images for drawAt(), indexed the same way as blockSprites.
     */
    private Image[][] pieceSprites;

    /**
     * Loads both tables once per instance. draw() and drawAt() index them up to group 4 and
     * rotation 3, so GameData.loadButtons must supply those entries for every piece that gets
     * drawn.
     */
    public Tetromino() {
        blockSprites = GameData.loadButtons(0);
        pieceSprites = GameData.loadButtons(1);
    }

    // Rotation index the piece would have after rotate()
    public final int nextRotation() {
        // Types 1, 3 and 4 have two orientations and wrap from 1 to 0; types 2, 5 and 6 have four
        // and wrap from 3 to 0; type 0 never turns. This matches the final assignment in each
        // rotate() case.
        switch (type) {
            case 0:
                return 0;
            case 1:
            case 3:
            case 4:
                return rotation == 1 ? 0 : rotation + 1;
            case 2:
            case 5:
            case 6:
                return rotation == 3 ? 0 : rotation + 1;
        }
        // Unknown types keep their rotation, just as rotate() leaves them untouched.
        return rotation;
    }

    // Column the piece would have after rotate()
    public final int nextColumn() {
        // Each case returns column plus the shift rotate() applies when leaving the current
        // rotation. For example, type 5 at rotation 0 moves two columns left, so column 6 gives 4.
        switch (type) {
            case 0:
                return column;
            case 1:
                if (rotation == 0) {
                    return column - 1;
                }
                if (rotation == 1) {
                    return column + 1;
                }
                return column;
            case 2:
                if (rotation == 0) {
                    return column;
                }
                if (rotation == 1) {
                    return column - 1;
                }
                if (rotation == 2) {
                    return column + 1;
                }
                if (rotation == 3) {
                    return column;
                }
                return column;
            case 3:
                if (rotation == 0) {
                    return column + 1;
                }
                if (rotation == 1) {
                    return column - 1;
                }
                return column;
            case 4:
                return column;
            // Type 5's column shifts are -2, +1, 0 and +1 over rotations 0 to 3, which sum to
            // zero, so four turns bring the anchor back to its starting column.
            case 5:
                if (rotation == 0) {
                    return column - 2;
                }
                if (rotation == 1) {
                    return column + 1;
                }
                if (rotation == 2) {
                    return column;
                }
                if (rotation == 3) {
                    return column + 1;
                }
                return column;
            case 6:
                if (rotation == 0) {
                    return column + 1;
                }
                if (rotation == 1) {
                    return column - 1;
                }
                if (rotation == 2) {
                    return column;
                }
                if (rotation == 3) {
                    return column;
                }
                return column;
        }
        return column;
    }

    // Row the piece would have after rotate()
    public final int nextRow() {
        // Mirrors the row shifts in rotate(). Types 3 and 4 share one case because both move up
        // one row when leaving rotation 0 and down one when leaving rotation 1.
        switch (type) {
            case 0:
                return row;
            case 1:
                if (rotation == 0) {
                    return row + 1;
                }
                if (rotation == 1) {
                    return row - 1;
                }
                return row;
            case 2:
                if (rotation == 0) {
                    return row;
                }
                if (rotation == 1) {
                    return row + 1;
                }
                if (rotation == 2) {
                    return row - 1;
                }
                if (rotation == 3) {
                    return row;
                }
                return row;
            case 3:
            case 4:
                // From row 0 this gives -1, so a freshly spawned piece of type 3 or 4 turned once
                // starts partly above the board.
                if (rotation == 0) {
                    return row - 1;
                }
                if (rotation == 1) {
                    return row + 1;
                }
                return row;
            // Types 5 and 6 move down one row when leaving rotation 0 and up one when leaving
            // rotation 3, with no row change in between.
            case 5:
            case 6:
                if (rotation == 0) {
                    return row + 1;
                }
                if (rotation == 1) {
                    return row;
                }
                if (rotation == 2) {
                    return row;
                }
                if (rotation == 3) {
                    return row - 1;
                }
                return row;
        }
        return row;
    }

    /**
     * The parameter shadows the field, hence this.type. Orientation resets to 0 and the anchor
     * goes to column 6, row 0, so at rotation 0 every cell starts on or below the top row.
     */
    public final void spawn(byte type) {
        this.type = type;
        rotation = 0;
        column = 6;
        row = 0;
    }

    // Draws the piece on the board; cells above the top row are skipped
    public final void draw(Graphics g) {
        // Each branch paints four cells at fixed offsets from the anchor's pixel position. A type
        // or rotation with no branch draws nothing.
        if (type == 0) {
            // A cell is drawn only when its own row (row plus its offset) is 0 or more, so a piece
            // partly above the board shows just its lower cells. The anchor value 20 is
            // Graphics.TOP | Graphics.LEFT, which places each image's top-left corner at the
            // computed point.
            if (row >= 0) g.drawImage(blockSprites[0][0], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
            if (row >= 0) g.drawImage(blockSprites[0][0], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
            if (row + 1 >= 0) g.drawImage(blockSprites[0][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
            if (row + 1 >= 0) g.drawImage(blockSprites[0][0], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
            return;
        }
        if (type == 1) {
            // Vertical bar: four cells stacked 10 pixels apart. With row -1 the first cell is
            // skipped and rows 0 to 2 are drawn, so three cells appear.
            if (rotation == 0) {
                if (row >= 0) g.drawImage(blockSprites[1][0], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[1][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[1][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 20, 20);
                if (row + 3 >= 0) g.drawImage(blockSprites[1][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 30, 20);
                return;
            }
            // Horizontal bar: all four cells share the anchor row, so the whole piece shows or
            // hides together.
            if (rotation == 1) {
                if (row >= 0) g.drawImage(blockSprites[1][1], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[1][1], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[1][1], BoardLayout.columnX(column) + 20, BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[1][1], BoardLayout.columnX(column) + 30, BoardLayout.rowY(row), 20);
                return;
            }
        }
        // Three cells in a line plus one beside the middle. At rotation 0 the anchor is the single
        // cell and the line lies one row below it, spanning one column left to one column right.
        if (type == 2) {
            if (rotation == 0) {
                if (row >= 0) g.drawImage(blockSprites[2][0], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][0], BoardLayout.columnX(column) - 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][0], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
                return;
            }
            if (rotation == 1) {
                if (row >= 0) g.drawImage(blockSprites[2][1], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][1], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][1], BoardLayout.columnX(column) - 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[2][1], BoardLayout.columnX(column), BoardLayout.rowY(row) + 20, 20);
                return;
            }
            if (rotation == 2) {
                if (row >= 0) g.drawImage(blockSprites[2][2], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[2][2], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[2][2], BoardLayout.columnX(column) + 20, BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][2], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
                return;
            }
            if (rotation == 3) {
                if (row >= 0) g.drawImage(blockSprites[2][3], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][3], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[2][3], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[2][3], BoardLayout.columnX(column), BoardLayout.rowY(row) + 20, 20);
                return;
            }
        }
        // Types 3 and 4 are mirror images of each other and reuse blockSprites group 3; only the
        // cell offsets differ.
        if (type == 3) {
            if (rotation == 0) {
                if (row >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column) + 20, BoardLayout.rowY(row) + 10, 20);
                return;
            }
            if (rotation == 1) {
                if (row >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                // At rotation 1 the lower cells sit one column left of the anchor, which is why
                // rotate() moves the anchor one column right on entering this orientation.
                if (row + 1 >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column) - 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column) - 10, BoardLayout.rowY(row) + 20, 20);
                return;
            }
        }
        if (type == 4) {
            if (rotation == 0) {
                if (row >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[3][0], BoardLayout.columnX(column) - 10, BoardLayout.rowY(row) + 10, 20);
                return;
            }
            if (rotation == 1) {
                if (row >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[3][1], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 20, 20);
                return;
            }
        }
        // Types 5 and 6 likewise mirror each other, share group 4 and have four orientations each.
        if (type == 5) {
            if (rotation == 0) {
                if (row >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 20, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column) - 10, BoardLayout.rowY(row) + 20, 20);
                return;
            }
            if (rotation == 1) {
                if (row >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column) + 20, BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column) + 20, BoardLayout.rowY(row) + 10, 20);
                return;
            }
            if (rotation == 2) {
                if (row >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column), BoardLayout.rowY(row) + 20, 20);
                // This fourth cell sits beside the anchor in the top row, so it uses the same row
                // >= 0 test as the anchor even though it is listed last.
                if (row >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                return;
            }
            if (rotation == 3) {
                if (row >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column) + 20, BoardLayout.rowY(row) + 10, 20);
                return;
            }
        }
        if (type == 6) {
            if (rotation == 0) {
                if (row >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column), BoardLayout.rowY(row) + 20, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[4][0], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 20, 20);
                return;
            }
            if (rotation == 1) {
                if (row >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column) - 10, BoardLayout.rowY(row) + 10, 20);
                // Two columns left of the anchor: the farthest leftward offset any shape in draw()
                // uses.
                if (row + 1 >= 0) g.drawImage(blockSprites[4][1], BoardLayout.columnX(column) - 20, BoardLayout.rowY(row) + 10, 20);
                return;
            }
            if (rotation == 2) {
                if (row >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 10, 20);
                if (row + 2 >= 0) g.drawImage(blockSprites[4][2], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row) + 20, 20);
                return;
            }
            if (rotation == 3) {
                if (row >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column), BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column) + 10, BoardLayout.rowY(row), 20);
                if (row >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column) + 20, BoardLayout.rowY(row), 20);
                if (row + 1 >= 0) g.drawImage(blockSprites[4][3], BoardLayout.columnX(column), BoardLayout.rowY(row) + 10, 20);
            }
        }
    }

    // Rotates the piece, shifting its anchor cell so it turns in place
    public final void rotate() {
        // Each case first shifts the anchor according to the rotation being left, then advances
        // rotation. Both ifs test the old value, which can match at most one of them, so exactly
        // one shift or none runs per call.
        switch (type) {
            case 0:
                // The square has one orientation, so neither the anchor nor the rotation changes.
                return;
            case 1:
                // Leaving rotation 0 moves one column left and one row down; leaving rotation 1
                // undoes that. A bar turned twice is therefore back where it began.
                if (rotation == 0) {
                    column--;
                    row++;
                }
                if (rotation == 1) {
                    column++;
                    row--;
                }
                // The byte cast is needed because the conditional expression yields an int.
                rotation = (byte)(rotation == 1 ? 0 : rotation + 1);
                return;
            case 2:
                // Leaving rotations 0 and 3 needs no shift. Leaving 1 moves left and down, and
                // leaving 2 moves right and up, so the shifts cancel over four turns.
                if (rotation == 1) {
                    column--;
                    row++;
                }
                if (rotation == 2) {
                    column++;
                    row--;
                }
                rotation = (byte)(rotation == 3 ? 0 : rotation + 1);
                return;
            case 3:
                // Row can go negative here: a piece spawned at row 0 and turned once has row -1,
                // and draw() then skips the cells above the board.
                if (rotation == 0) {
                    column++;
                    row--;
                }
                if (rotation == 1) {
                    column--;
                    row++;
                }
                rotation = (byte)(rotation == 1 ? 0 : rotation + 1);
                return;
            case 4:
                // Type 4 keeps its column and only moves up one row, then back down.
                if (rotation == 0) {
                    row--;
                }
                if (rotation == 1) {
                    row++;
                }
                rotation = (byte)(rotation == 1 ? 0 : rotation + 1);
                return;
            case 5:
                // Column and row shifts on leaving rotations 0 to 3 are (-2,+1), (+1,0), none and
                // (+1,-1). They sum to zero, so four turns restore the anchor. From column 6, row
                // 0, one turn gives column 4, row 1.
                if (rotation == 0) {
                    column -= 2;
                    row++;
                }
                if (rotation == 1) {
                    column++;
                }
                if (rotation == 3) {
                    column++;
                    row--;
                }
                rotation = (byte)(rotation == 3 ? 0 : rotation + 1);
                return;
            case 6:
                // Here the shifts are (+1,+1), (-1,0), none and (0,-1), which again sum to zero
                // over four turns.
                if (rotation == 0) {
                    column++;
                    row++;
                }
                if (rotation == 1) {
                    column--;
                }
                if (rotation == 3) {
                    row--;
                }
                rotation = (byte)(rotation == 3 ? 0 : rotation + 1);
                return;
        }
    }

    // Draws a small piece of the given type and rotation at a screen position
    public final void drawAt(Graphics g, byte type, byte rot, int x, int y) {
        // Reads its parameters rather than the fields, so it can show any type and rotation
        // whatever the current piece is. Cells are 7 pixels apart and none are clipped. Offsets
        // follow draw() cell for cell, with 7 in place of 10.
        if (type == 0) {
            // Same anchor value 20 as draw(), so (x, y) is the top-left corner of the anchor cell
            // image.
            g.drawImage(pieceSprites[0][0], x, y, 20);
            g.drawImage(pieceSprites[0][0], x + 7, y, 20);
            g.drawImage(pieceSprites[0][0], x, y + 7, 20);
            g.drawImage(pieceSprites[0][0], x + 7, y + 7, 20);
            return;
        }
        if (type == 1) {
            if (rot == 0) {
                g.drawImage(pieceSprites[1][0], x, y, 20);
                g.drawImage(pieceSprites[1][0], x, y + 7, 20);
                g.drawImage(pieceSprites[1][0], x, y + 14, 20);
                g.drawImage(pieceSprites[1][0], x, y + 21, 20);
                return;
            }
            // Image corners fall at x through x + 21, so the drawn width is 21 pixels plus one
            // image's width.
            if (rot == 1) {
                g.drawImage(pieceSprites[1][1], x, y, 20);
                g.drawImage(pieceSprites[1][1], x + 7, y, 20);
                g.drawImage(pieceSprites[1][1], x + 14, y, 20);
                g.drawImage(pieceSprites[1][1], x + 21, y, 20);
                return;
            }
        }
        if (type == 2) {
            if (rot == 0) {
                g.drawImage(pieceSprites[2][0], x, y, 20);
                g.drawImage(pieceSprites[2][0], x, y + 7, 20);
                // Shapes can extend left of x, so callers must leave room on that side of the
                // given position.
                g.drawImage(pieceSprites[2][0], x - 7, y + 7, 20);
                g.drawImage(pieceSprites[2][0], x + 7, y + 7, 20);
                return;
            }
            if (rot == 1) {
                g.drawImage(pieceSprites[2][1], x, y, 20);
                g.drawImage(pieceSprites[2][1], x, y + 7, 20);
                g.drawImage(pieceSprites[2][1], x - 7, y + 7, 20);
                g.drawImage(pieceSprites[2][1], x, y + 14, 20);
                return;
            }
            if (rot == 2) {
                g.drawImage(pieceSprites[2][2], x, y, 20);
                g.drawImage(pieceSprites[2][2], x + 7, y, 20);
                g.drawImage(pieceSprites[2][2], x + 14, y, 20);
                g.drawImage(pieceSprites[2][2], x + 7, y + 7, 20);
                return;
            }
            if (rot == 3) {
                g.drawImage(pieceSprites[2][3], x, y, 20);
                g.drawImage(pieceSprites[2][3], x, y + 7, 20);
                g.drawImage(pieceSprites[2][3], x + 7, y + 7, 20);
                g.drawImage(pieceSprites[2][3], x, y + 14, 20);
                return;
            }
        }
        // Types 3 and 4 share pieceSprites group 3, as they share group 3 in draw().
        if (type == 3) {
            if (rot == 0) {
                g.drawImage(pieceSprites[3][0], x, y, 20);
                g.drawImage(pieceSprites[3][0], x + 7, y, 20);
                g.drawImage(pieceSprites[3][0], x + 7, y + 7, 20);
                g.drawImage(pieceSprites[3][0], x + 14, y + 7, 20);
                return;
            }
            if (rot == 1) {
                g.drawImage(pieceSprites[3][1], x, y, 20);
                g.drawImage(pieceSprites[3][1], x, y + 7, 20);
                g.drawImage(pieceSprites[3][1], x - 7, y + 7, 20);
                g.drawImage(pieceSprites[3][1], x - 7, y + 14, 20);
                return;
            }
        }
        if (type == 4) {
            if (rot == 0) {
                g.drawImage(pieceSprites[3][0], x, y, 20);
                g.drawImage(pieceSprites[3][0], x + 7, y, 20);
                g.drawImage(pieceSprites[3][0], x, y + 7, 20);
                g.drawImage(pieceSprites[3][0], x - 7, y + 7, 20);
                return;
            }
            if (rot == 1) {
                g.drawImage(pieceSprites[3][1], x, y, 20);
                g.drawImage(pieceSprites[3][1], x, y + 7, 20);
                g.drawImage(pieceSprites[3][1], x + 7, y + 7, 20);
                g.drawImage(pieceSprites[3][1], x + 7, y + 14, 20);
                return;
            }
        }
        // Types 5 and 6 share pieceSprites group 4.
        if (type == 5) {
            if (rot == 0) {
                g.drawImage(pieceSprites[4][0], x, y, 20);
                g.drawImage(pieceSprites[4][0], x, y + 7, 20);
                g.drawImage(pieceSprites[4][0], x, y + 14, 20);
                g.drawImage(pieceSprites[4][0], x - 7, y + 14, 20);
                return;
            }
            if (rot == 1) {
                g.drawImage(pieceSprites[4][1], x, y, 20);
                g.drawImage(pieceSprites[4][1], x + 7, y, 20);
                g.drawImage(pieceSprites[4][1], x + 14, y, 20);
                g.drawImage(pieceSprites[4][1], x + 14, y + 7, 20);
                return;
            }
            if (rot == 2) {
                g.drawImage(pieceSprites[4][2], x, y, 20);
                g.drawImage(pieceSprites[4][2], x, y + 7, 20);
                g.drawImage(pieceSprites[4][2], x, y + 14, 20);
                g.drawImage(pieceSprites[4][2], x + 7, y, 20);
                return;
            }
            if (rot == 3) {
                g.drawImage(pieceSprites[4][3], x, y, 20);
                g.drawImage(pieceSprites[4][3], x, y + 7, 20);
                g.drawImage(pieceSprites[4][3], x + 7, y + 7, 20);
                g.drawImage(pieceSprites[4][3], x + 14, y + 7, 20);
                return;
            }
        }
        if (type == 6) {
            if (rot == 0) {
                g.drawImage(pieceSprites[4][0], x, y, 20);
                g.drawImage(pieceSprites[4][0], x, y + 7, 20);
                g.drawImage(pieceSprites[4][0], x, y + 14, 20);
                g.drawImage(pieceSprites[4][0], x + 7, y + 14, 20);
                return;
            }
            if (rot == 1) {
                g.drawImage(pieceSprites[4][1], x, y, 20);
                g.drawImage(pieceSprites[4][1], x, y + 7, 20);
                g.drawImage(pieceSprites[4][1], x - 7, y + 7, 20);
                // x - 14 is the farthest left of the given position that any call in this method
                // draws.
                g.drawImage(pieceSprites[4][1], x - 14, y + 7, 20);
                return;
            }
            if (rot == 2) {
                g.drawImage(pieceSprites[4][2], x, y, 20);
                g.drawImage(pieceSprites[4][2], x + 7, y, 20);
                g.drawImage(pieceSprites[4][2], x + 7, y + 7, 20);
                g.drawImage(pieceSprites[4][2], x + 7, y + 14, 20);
                return;
            }
            // Last branch. Any type or rotation not listed falls through every test and draws
            // nothing.
            if (rot == 3) {
                g.drawImage(pieceSprites[4][3], x, y, 20);
                g.drawImage(pieceSprites[4][3], x + 7, y, 20);
                g.drawImage(pieceSprites[4][3], x + 14, y, 20);
                g.drawImage(pieceSprites[4][3], x, y + 7, 20);
            }
        }
    }
}
