/*
 * Parses a text map of wall, floor, box, goal and player characters into a grid, fits it to the
 * view and draws it with square tiles. load needs the view size set first. It sizes the rows,
 * fills the cells, records the player, rotates the grid when level and view orientations disagree,
 * picks the largest tile size that fits, and cuts new tiles when that size changes. isSolved,
 * paint, getCell and setCell then work on that grid. The loop counters row and col are fields
 * shared by these methods, so each call overwrites them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Level {
    private int nextTile = 0;
    /**
     * Tile indices 0 to 6 follow the left-to-right order of tiles in the strip image; nextTile
     * ends at 7 and sizes the tiles array below.
     */
    private final int playerTile = nextTile++;
    private final int wallTile = nextTile++;
    private final int floorTile = nextTile++;
    private final int boxTile = nextTile++;
    private final int goalTile = nextTile++;
    private final int playerOnGoalTile = nextTile++;
    private final int boxOnGoalTile = nextTile++;
    private char cells[][];
    private int width, height, viewWidth, viewHeight;
    private int tileSize;
    private int lastTileSize = 0;
    private Image tiles[] = new Image[nextTile];
    private int playerCol, playerRow;
    private int cursor, lineCount, col, row;

    final boolean isSolved() {
        // The level counts as solved once no '$' (a box off a goal) remains.
        for(row = 0; row < cells.length; row++) {
            for(col = 0; col < cells[row].length; col++) {
                if(cells[row][col] == '$') {
                    return false;
                }
            }
        }
	return true;
    }

    final void paint(Graphics g) {
        for(row = 0; row < cells.length; row++) {
            for(col = 0; col < cells[row].length; col++) {
                if(cells[row][col] == '#') {
                    g.drawImage(tiles[wallTile], col * tileSize, row * tileSize, Graphics.LEFT | Graphics.TOP);
                } else if(cells[row][col] == ' ') {
                    g.drawImage(tiles[floorTile], col * tileSize, row * tileSize, Graphics.LEFT | Graphics.TOP);
                } else if(cells[row][col] == '$') {
                    g.drawImage(tiles[boxTile], col * tileSize, row * tileSize, Graphics.LEFT | Graphics.TOP);
                } else if(cells[row][col] == '*') {
                    g.drawImage(tiles[boxOnGoalTile], col * tileSize, row * tileSize, Graphics.LEFT | Graphics.TOP);
                } else if(cells[row][col] == '@') {
                    g.drawImage(tiles[playerTile], col * tileSize, row * tileSize, Graphics.LEFT | Graphics.TOP);
                } else if(cells[row][col] == '+') {
                    g.drawImage(tiles[playerOnGoalTile], col * tileSize, row * tileSize, Graphics.LEFT | Graphics.TOP);
                } else if(cells[row][col] == '.') {
                    g.drawImage(tiles[goalTile], col * tileSize, row * tileSize, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    final void load(String data) {
        for(cursor = 0, lineCount = 0; cursor < data.length(); cursor++) {
	    if(data.charAt(cursor) == '\n') {
		lineCount++;
	    }
        }
        // Data must be non-empty: a final row without a trailing newline is counted only when it
        // ends in '#'.
        if(data.charAt(cursor - 1) == '#') {
            lineCount++;
        }
        height = lineCount;
        cells = new char[height][];
        width = 0;
        for(cursor = 0, col = 0, row = 0; cursor < data.length(); cursor++) {
            char ch = data.charAt(cursor);
            
            switch(ch) {
                case '\n':
                    // Rows may differ in length; width is the longest one. A last row without a
                    // trailing newline gets its array after this loop.
                    cells[row] = new char[col];
                    if(col > width) width = col;
                    col = 0;
                    row++;
                    break;
                case '\r':
                    break;
                default:
                    col++;
                    break;
            }
        }
        if(row < height) {
            cells[row] = new char[col];
            if(col > width) width = col;
        }
        for(cursor = 0, col = 0, row = 0; cursor < data.length(); cursor++) {
            char ch = data.charAt(cursor);
            
            switch(ch) {
                case '\n':
                    col = 0;
                    row++;
                    break;
                case '\r':
                    break;
                case '@':
		// Deliberate fall-through: after the player position is recorded, the character is stored
		// like any other.
		case '+':
		    playerRow = row;
		    playerCol = col;
                default:
                    cells[row][col] = ch;
                    col++;
                    break;
            }
        }

        // rotate the level when its orientation doesn't match the view
        if(height/width > 1 && viewWidth/viewHeight > 1 ||
	   height/width < 1 && viewWidth/viewHeight < 1) {
            char rotatedCells[][] = new char[width][height];

            for(row = 0; row < cells.length; row++) {
                for(col = 0; col < cells[row].length; col++) {
                    // Rotates clockwise: old (row, col) goes to row col, column height-1-row.
                    // Cells past the end of short rows stay '\0', which paint skips.
                    rotatedCells[col][height - 1 - row] = cells[row][col];
                }
            }
            cells = rotatedCells;

            int tmp = width;
            width = height;
            height = tmp;

            tmp = playerCol;
            // The player follows the same mapping; width now holds the old height.
            playerCol = width - 1 - playerRow;
            playerRow = tmp;
        }

	// Keeps the largest of 4 to 32 that fits both ways. A 176 by 208 view and a level 10 wide and
	// 8 high give 17 and 26, so the size is 16. If none reaches 4, the previous size remains.
	if(viewHeight/height >= 4 && viewWidth/width >= 4) {
	    tileSize = 4;
	}
	if(viewHeight/height >= 8 && viewWidth/width >= 8) {
	    tileSize = 8;
	}
	if(viewHeight/height >= 12 && viewWidth/width >= 12) {
	    tileSize = 12;
	}
	if(viewHeight/height >= 16 && viewWidth/width >= 16) {
	    tileSize = 16;
	}
	if(viewHeight/height >= 24 && viewWidth/width >= 24) {
	    tileSize = 24;
	}
	if(viewHeight/height >= 32 && viewWidth/width >= 32) {
	    tileSize = 32;
	}
	
        if (tileSize != lastTileSize) {
            try {
		Image image = Image.createImage("/tiles" + tileSize + ".png");
		// Tile i is copied from x = i*tileSize of the strip by drawing the strip at a negative
		// offset into a tileSize square image.
		for(int i = 0; i < nextTile; i++) {
		    tiles[i] = Image.createImage(tileSize, tileSize);
		    tiles[i].getGraphics().drawImage(image, -i * tileSize, 0, Graphics.LEFT | Graphics.TOP);
		}
            } catch(IOException ioe) {
		ioe.printStackTrace();
            }
        }

	lastTileSize = tileSize;
    }

    public final void setViewWidth(int width) {
	viewWidth = width;
    }

    public final void setViewHeight(int height) {
	viewHeight = height;
    }

    public final int getPlayerCol() {
	return playerCol;
    }

    public final int getPlayerRow() {
	return playerRow;
    }

    public final char getCell(int col, int row) {
        return cells[row][col];
    }

    public final void setCell(int col, int row, char ch) {
        cells[row][col] = ch;
    }

    public final int getTileSize() {
	return tileSize;
    }
}
