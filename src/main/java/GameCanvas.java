import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Game canvas. Passes all events to the current game.
 */
public class GameCanvas extends FullCanvas implements InputHandler 
{
    private GameScreen game = null;

    GameCanvas() { }

    /**
     * Set the current game.
     * @param game The game to accept input.
     */
    public final void setGame(GameScreen game) {
        this.game = game;
    }

    /**
     * Either soft key opens the menu; every other key goes to the game.
     */
    public void keyPressed(int keyCode) 
    {
    	if ((keyCode == FullCanvas.KEY_SOFTKEY2) 
    			|| (keyCode == FullCanvas.KEY_SOFTKEY1))
    	{
    		game.showMenu();
    		return;
    	}
		game.handleKey(keyCode);
    }

    public void keyReleased(int keyCode) {}

    /**
     * Dragging repeats the tap handling, so each drag event can step once more or press a button
     * again.
     */
    public void pointerPressed(int x, int y) {
        game.handlePointer(x, y);
    }

    public void pointerDragged(int x, int y) {
        game.handlePointer(x, y);
    }

    public void paint(Graphics g) 
    {
        game.paint(g);
    }
}
