/*
 * Checks the rules the feature tests rest on: pushes stopped by walls or boxes, keeping the lower
 * move count, Use against Save in the settings, moving old per-level score stores, wrapping after
 * a set's last level, skipping back past oversized levels, a board text without a final newline,
 * and the menu command of a plain canvas. The level reached is stored in Settings at record set
 * index plus 3. For example, set 1 uses record 4, set 2 uses record 5 and set 4 uses record 7.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on, where a fault would not show in the job's own test. */
public class RulesTest extends PhoneTest {
    @Test
    public void aWallOrASecondBoxBlocksAPush() throws Exception {
        writeRecord("Settings", 1, "2"); // Minicosmos, level 2 reached
        writeRecord("Settings", 5, "2");
        restart();
        newGame();
        // The first two steps push the box from row 3 to row 1. The third step is blocked and is
        // not counted as a move.
        walk("UUU"); // the second push meets the wall
        assertEquals('$', board().getCell(2, 1));
        assertEquals('@', board().getCell(2, 2));
        assertEquals(Integer.valueOf(2), field(app.getGame(), "moveCount"));
        // Two undos put the box and the player back where they started.
        press(Canvas.GAME_D);
        press(Canvas.GAME_D);
        walk("LUUR"); // the push meets the other box
        assertEquals('$', board().getCell(2, 2));
        assertEquals('$', board().getCell(3, 2));
        assertEquals('@', board().getCell(1, 2));
    }

    @Test
    public void theLowerMoveCountIsKept() throws Exception {
        newGame();
        // LR adds two moves to the three needed, so the first score is 5.
        walk("LRUUU");
        assertEquals("Level 1: 5\n", highscores());
        // A 3 must replace the 5, and a later 5 must not replace the 3.
        for (String moves : new String[] {"UUU", "LRUUU"}) {
            choose(app.getMenu(), "Continue");
            // The message is left open after the last solve. GAME_C returns to level 1 and UP
            // closes its skip message.
            press(Canvas.UP); // closes "Level completed"
            press(Canvas.GAME_C);
            press(Canvas.UP);
            walk(moves);
        }
        assertEquals("Level 1: 3\n", highscores());
    }

    private String highscores() throws Exception {
        choose(app.getMenu(), "Highscore");
        choose(app.getHighscores(), "Microcosmos");
        return text();
    }

    @Test
    public void useLastsUntilRestartAndSaveBeyondIt() throws Exception {
        // Use applies set 2 and a 12-pixel minimum for this run only. After restart the stored
        // values, set 1 and 4 pixels, come back. Save writes the values so they survive the
        // restart.
        settings(2, 2, command(app.getOptions(), "useCommand"));
        assertEquals(12, app.getOptions().getSizeValue());
        restart();
        assertEquals(1, app.getOptions().getLevelIndex());
        assertEquals(4, app.getOptions().getSizeValue());
        settings(2, 2, command(app.getOptions(), "saveCommand"));
        restart();
        assertEquals(2, app.getOptions().getLevelIndex());
        assertEquals(12, app.getOptions().getSizeValue());
    }

    @Test
    public void anOlderPerLevelStoreIsMigratedAndDeleted() throws Exception {
        // A score found in a per-level store named after the set and level is listed as level 2,
        // and that store is deleted.
        writeRecord("HighscoreMicrocosmos2", 1, "42");
        assertEquals("Level 2: 42\n", highscores());
        for (String name : RecordStore.listRecordStores()) {
            assertFalse(name.equals("HighscoreMicrocosmos2"));
        }
    }

    @Test
    public void theSetsLastLevelLeadsBackToLevelOne() throws Exception {
        writeRecord("Settings", 1, "4"); // Sokogen, level 2 of 2 reached
        writeRecord("Settings", 7, "2");
        restart();
        newGame();
        // Solving level 2, the last in its set, wraps to level 1, which is drawn at 32 pixels.
        walk("UUURDLDR");
        assertEquals("All levels completed/Now do next levelset!", message());
        press(Canvas.UP);
        assertEquals(1, level());
        assertEquals(32, board().getTileSize());
    }

    @Test
    public void skippingBackPassesTooLargeLevelsBackwards() throws Exception {
        writeRecord("Settings", 2, "4"); // Min Tilesize 16, level 4 reached
        writeRecord("Settings", 4, "4");
        restart();
        newGame();
        // GAME_A then UP from level 4 leads to a message that skips back to level 1, which is
        // drawn at 24 pixels.
        press(Canvas.GAME_A);
        press(Canvas.UP);
        assertEquals("Skipping to level 1/null", message());
        press(Canvas.UP);
        assertEquals(1, level());
        assertEquals(24, board().getTileSize());
    }

    @Test
    public void aLastRowWithoutANewlineIsLoaded() throws Exception {
        newGame();
        Level board = board();
        // The last row has no newline after it but must still be read, so cell (2,2) is a wall.
        onPhone(() -> board.load("###\n#@#\n###"));
        assertEquals('#', board.getCell(2, 2));
    }

    @Test
    public void theMenuCommandOfAPlainCanvasOpensTheMenu() throws Exception {
        newGame();
        // A canvas built apart from the game, then attached to the running game. Its command
        // handler opens the menu even when given a null command.
        PlayCanvas canvas = new PlayCanvas("Menu");
        canvas.setGame(app.getGame());
        onPhone(() -> canvas.commandAction(null, canvas));
        assertSame(app.getMenu(), current());
    }
}
