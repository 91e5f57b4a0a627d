/*
 * Builds the main screens at construction and routes screen changes through one Display. Field
 * initializers run first, so the message strings and the options form exist before the constructor
 * body runs; the options form reads saved settings as it is built. The constructor then creates
 * the game, the canvas, the main menu and the high-score list. The canvas must implement
 * InputHandler so the game can be attached to it. startApp shows the main menu, and the getters
 * let the screens reach one another.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AppMIDlet extends MIDlet {
    private MainMenu menu;
    private GameScreen game = null;
    private Display display = Display.getDisplay(this);
    private Canvas canvas;
    private Messages strings = new Messages();
    private HighscoreList highscores;
    private OptionsForm options = new OptionsForm(this, strings);

    public AppMIDlet() {
	game = new GameScreen(this);
	canvas = createCanvas();
	menu = new MainMenu(this, strings);
	((InputHandler)canvas).setGame(game);

	highscores = new HighscoreList(this, strings);

	// Must come after the game is created, since bindGame reads it through getGame.
	menu.bindGame();
	game.init();
	highscores.fillLevelNames();
    }

    final void showScreen(Displayable screen) {
        display.setCurrent(screen);
    }

    final void showDisplayable(Displayable screen) {
        display.setCurrent(screen);
    }

    public void startApp() {
	display.setCurrent(menu);
    }

    public void pauseApp() { }

    public void destroyApp(boolean unconditional) { }

    /**
     * Picks GameCanvas only when the FullCanvas class resolves; any failure, including loading
     * or instantiating GameCanvas, falls back to PlayCanvas.
     */
    private Canvas createCanvas() {
        try {
            // Nokia devices get the FullCanvas-based implementation
            Class.forName("com.nokia.mid.ui.FullCanvas");
            Class cl = Class.forName("GameCanvas");
            return (Canvas)cl.newInstance();
	} catch(Exception e) {
	    // The fallback canvas uses the localized menu label for its back command; strings is
	    // already set because field initializers run before the constructor.
	    String menuStr = strings.getText(Messages.MENU);
	    return new PlayCanvas(menuStr);
	}
    }

    final void showError(String key) {
        Alert alert = new Alert("Error", key, null, AlertType.ERROR);
        Displayable active = display.getCurrent();
        alert.setTimeout(2000);
        // Nothing is shown while an alert is already current, so alerts never stack; otherwise the
        // previous screen returns after the 2000 ms timeout.
        if(!(active instanceof Alert)) {
	    display.setCurrent(alert, active);
        }
    }

    public final Canvas getCanvas() {
	return canvas;
    }

    public final Messages getStrings() {
	return strings;
    }

    public final MainMenu getMenu() {
	return menu;
    }

    public final GameScreen getGame() {
	return game;
    }

    public final HighscoreList getHighscores() {
	return highscores;
    }

    public final OptionsForm getOptions() {
        return options;
    }
}
