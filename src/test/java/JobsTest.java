/*
 * Drives the game in the emulator as a user would, one test per feature, each on a fresh MIDlet
 * over an empty record store. Key presses, taps and list choices go through the PhoneTest helpers,
 * which hand them to the emulator's event thread and wait for them to run. Results are read from
 * the screen, the record store, or the game's private fields (board, level, move count, message)
 * by reflection. Tests that need a starting state seed the Settings or Highscore store with
 * writeRecord and call restart, so the new MIDlet reads those records when it starts.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of shared/jobs.md, in its order; the default set is Microcosmos. */
public class JobsTest extends PhoneTest {
    @Test
    public void startShowsTheMainMenu() throws Exception {
        // The menu must be the screen shown right after start.
        List menu = app.getMenu();
        assertSame(menu, current());
        assertEquals("Box Shift", menu.getTitle());
        String[] entries = {"New Game", "Highscore", "Settings", "Instructions", "About"};
        // Checking the size first makes an extra entry fail even when the five listed entries
        // match.
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
        }
    }

    @Test
    public void playALevel() throws Exception {
        newGame();
        assertSame(app.getCanvas(), current());
        // Once a game is running, the first menu entry reads Continue instead of New Game.
        assertEquals("Continue", app.getMenu().getString(0));
        assertEquals(1, level());
        // Paints the game on the event thread into an offscreen image the size of the screen, 176
        // by 220.
        final Image shot = Image.createImage(176, 220);
        onPhone(() -> app.getGame().paint(shot.getGraphics()));
        int[] pixel = new int[1];
        // Samples the centre of the player's starting cell, column 2 and row 5, at 24 pixels a
        // tile: x = 2*24+12 = 60 and y = 5*24+12 = 132.
        shot.getRGB(pixel, 0, 1, 2 * 24 + 12, 5 * 24 + 12, 1, 1);
        // The mask drops the alpha byte that getRGB returns and leaves only the colour.
        assertEquals(0x2040e0, pixel[0] & 0xffffff); // the player tile of tiles24.png
        walk("U");
        assertEquals('@', board().getCell(2, 4));
        assertEquals(' ', board().getCell(2, 5));
        // The second step pushes the box from row 3 to row 2, and both steps count as moves.
        walk("U");
        assertEquals('$', board().getCell(2, 2));
        assertEquals(Integer.valueOf(2), field(app.getGame(), "moveCount"));
    }

    @Test
    public void finishALevel() throws Exception {
        newGame();
        // Three steps up push the box onto its goal and solve level 1 in 3 moves.
        walk("UUU");
        assertEquals("Level completed/in 3 moves", message());
        // Record 4 of Settings holds the highest level reached in this set, which is now 2.
        assertEquals("2", readRecord("Settings", 4));
        // Pressing left closes the message and loads level 2.
        press(Canvas.LEFT);
        assertEquals(2, level());
        assertEquals('@', board().getCell(3, 13));
    }

    @Test
    public void undoTakesBackEachMove() throws Exception {
        newGame();
        walk("UU");
        // Fire undoes the last move and pulls the box back from row 2 to row 3.
        press(Canvas.FIRE);
        assertEquals('$', board().getCell(2, 3));
        assertEquals('@', board().getCell(2, 4));
        // GAME_D also undoes. The first press takes back the remaining step, and the second finds
        // nothing to undo, so the count stays at 0.
        press(Canvas.GAME_D);
        press(Canvas.GAME_D);
        assertEquals('@', board().getCell(2, 5));
        assertEquals(Integer.valueOf(0), field(app.getGame(), "moveCount"));
    }

    @Test
    public void skipLevelsUpToTheHighestReached() throws Exception {
        // Seeds 3 as the level reached before the restart, so New Game opens level 3.
        writeRecord("Settings", 4, "3");
        restart();
        newGame();
        assertEquals(3, level());
        // At the highest level reached, GAME_B brings up no message.
        press(Canvas.GAME_B);
        assertEquals(Boolean.FALSE, field(app.getGame(), "showingMessage"));
        // GAME_A steps back one level, and its message has no text. UP then closes it and loads
        // level 2.
        press(Canvas.GAME_A);
        assertEquals("Skipping to level 2/null", message());
        press(Canvas.UP);
        assertEquals('@', board().getCell(3, 13));
        // From level 2, GAME_B goes forward again to level 3.
        press(Canvas.GAME_B);
        assertEquals(3, level());
        press(Canvas.UP);
        // GAME_C goes from level 3 straight to level 1.
        press(Canvas.GAME_C);
        assertEquals("Skipping to level 1/null", message());
    }

    @Test
    public void touchMovesAndPressesTheButtons() throws Exception {
        writeRecord("Settings", 4, "2");
        restart();
        newGame();
        // The minus button is fourth from the right edge: x = 176 - 48 + 6 = 134.
        tap(176 - 4 * 12 + 6, 215); // "-" on level 2's 12-pixel buttons
        assertEquals("Skipping to level 1/null", message());
        // The first tap closes the skip message, and level 1 is drawn with 24-pixel tiles and
        // buttons.
        tap(10, 10);
        // x = 36 lies in column 1, left of the player's column 2, and y = 10 lies in row 0, above
        // row 5, so the player moves from (2,5) to (1,5) to (1,4).
        tap(1 * 24 + 12, 10); // up and left of the player: a step each way
        assertEquals('@', board().getCell(1, 4));
        // This takes back the step up and leaves the player at (1,5).
        tap(176 - 12, 210); // "U"
        assertEquals('@', board().getCell(1, 5));
        tap(176 - 3 * 24 + 12, 210); // "+"
        assertEquals("Skipping to level 2/null", message());
        tap(10, 10);
        tap(176 - 2 * 12 + 6, 215); // "1"
        assertEquals("Skipping to level 1/null", message());
    }

    @Test
    public void minimumTileSizeSkipsLevelsInTheDirectionOfTravel() throws Exception {
        writeRecord("Settings", 4, "2");
        restart();
        // Index 3 on the size choice sets 16 pixels as the smallest tile allowed.
        settings(1, 3, command(app.getOptions(), "useCommand")); // 16 pixels, Use
        newGame();
        // Level 2 is drawn smaller than 16 pixels, so New Game skips forward to level 4, which is
        // drawn at 24.
        assertEquals("Skipping to level 4/null", message());
        press(Canvas.UP);
        assertEquals(4, level());
        assertEquals(24, board().getTileSize());
        walk("ULULDLDDR");
        assertEquals("Level completed/in 9 moves", message());
        press(Canvas.UP);
        // Level 4 is the set's last, so finishing it wraps around to level 1.
        assertEquals("All levels completed/Now do next levelset!", message());
        assertEquals(1, level());
    }

    @Test
    public void softKeysOpenTheMenuAndContinueReturns() throws Exception {
        assertTrue(app.getCanvas() instanceof GameCanvas);
        newGame();
        walk("U");
        // -6 and -7 are the left and right soft-key codes, and each one opens the menu.
        pressCode(-6);
        assertSame(app.getMenu(), current());
        choose(app.getMenu(), "Continue");
        assertSame(app.getCanvas(), current());
        // Continue returns to the same game with its step kept.
        assertEquals('@', board().getCell(2, 4));
        pressCode(-7);
        assertSame(app.getMenu(), current());
    }

    @Test
    public void highscoresListEachSolvedLevel() throws Exception {
        newGame();
        walk("UUU");
        choose(app.getMenu(), "Highscore");
        assertSame(app.getHighscores(), current());
        choose(app.getHighscores(), "Microcosmos");
        assertEquals("Level 1: 3\n", text());
        // A null command on the score text returns to the highscore list. On the list it returns
        // to the main menu.
        onPhone(() -> ((MessageForm) current()).commandAction(null, current()));
        assertSame(app.getHighscores(), current());
        onPhone(() -> app.getHighscores().commandAction(null, app.getHighscores()));
        assertSame(app.getMenu(), current());
    }

    @Test
    public void settingsChangeTheLevelSet() throws Exception {
        newGame();
        choose(app.getMenu(), "Settings");
        assertSame(app.getOptions(), current());
        // Back discards the choice of set 5, so the set index stays at 1.
        settings(5, 0, new Command("Back", Command.BACK, 1));
        assertEquals(1, app.getOptions().getLevelIndex());
        // Using a different set ends the running game, so the menu offers New Game again.
        settings(2, 0, command(app.getOptions(), "useCommand"));
        assertSame(app.getMenu(), current());
        assertEquals("New Game", app.getMenu().getString(0));
        newGame();
        assertEquals(32, board().getTileSize()); // Minicosmos level 1
        assertEquals('@', board().getCell(3, 3));
    }

    @Test
    public void instructionsNameThePhonesKeys() throws Exception {
        choose(app.getMenu(), "Instructions");
        // Key names come from the canvas, so the expected text follows whatever keys the emulator
        // maps to each action.
        Canvas canvas = app.getCanvas();
        assertTrue(text().startsWith("Push the boxes to the correct places.\n\n"
            + canvas.getKeyName(canvas.getKeyCode(Canvas.UP)) + ": Move up.\n"));
        assertTrue(text().contains(canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_D)) + ","
            + canvas.getKeyName(canvas.getKeyCode(Canvas.FIRE)) + ": Undo move."));
    }

    @Test
    public void aboutShowsTheDescriptor() throws Exception {
        choose(app.getMenu(), "About");
        // The text is built from the attributes of the descriptor that PhoneTest loads.
        assertEquals("Box Shift\nVersion: 1.0\nCode: Alex Berg\nGfx: Sam Holm\nWebsite: http://example.org/", text());
        onPhone(() -> ((MessageForm) current()).commandAction(null, current()));
        assertSame(app.getMenu(), current());
    }

    @Test
    public void swedishLocaleGivesSwedishTexts() throws Exception {
        // The locale is read when the MIDlet starts. Clearing it in finally leaves later tests in
        // English.
        System.setProperty("microedition.locale", "sv-SE");
        try {
            restart();
        } finally {
            System.clearProperty("microedition.locale");
        }
        choose(app.getMenu(), "Ny spelomg\u00e5ng");
        walk("UUU");
        assertEquals("Banan avklarad/p\u00e5 3 drag", message());
        choose(app.getMenu(), "Instruktioner");
        assertTrue(text().startsWith("Flytta l\u00e5dorna"));
    }

    @Test
    public void aFailingHighscoreWriteShowsAnError() throws Exception {
        // Saving the level 1 score then fails.
        writeRecord("Highscore", 2, "x"); // too short for a score
        newGame();
        walk("UUU");
        Alert alert = (Alert) current();
        assertEquals("Error", alert.getTitle());
        assertEquals(AlertType.ERROR, alert.getType());
        // Waiting past the alert's display time and then settling lets it close and go back to the
        // canvas.
        Thread.sleep(2500);
        settle();
        assertSame(app.getCanvas(), current());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        // Exit is handed straight to the menu's listener, and afterwards the emulator no longer
        // holds this MIDlet as current.
        app.getMenu().commandAction(new Command("Exit", Command.EXIT, 1), app.getMenu());
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
