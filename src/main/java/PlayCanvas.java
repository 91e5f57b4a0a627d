/*
 * Canvas used when createCanvas does not pick GameCanvas. It forwards key presses, pointer presses
 * and drags, and painting to the game, and its single back command calls showMenu on the game.
 * setGame must run before any event arrives, since game starts null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class PlayCanvas extends Canvas implements InputHandler, CommandListener {
    private GameScreen game = null;
    
    PlayCanvas(String name) {
	Command command = new Command(name, Command.BACK, 1);
	addCommand(command);
	setCommandListener(this);
	try {
	    // full screen mode only where MIDP 2.0 is available
	    Class.forName("javax.microedition.lcdui.game.GameCanvas");
	    setFullScreenMode(true);
	} catch(Exception e) { }
    }

    public final void setGame(GameScreen game) {
	this.game = game;
    }

    public final void keyPressed(int keyCode) {
	game.handleKey(keyCode);
    }

    public final void keyReleased(int keyCode) { }

    public final void pointerPressed(int x, int y) {
	game.handlePointer(x, y);
    }

    public final void pointerDragged(int x, int y) {
	// Dragging reports each position the same way as a press.
	game.handlePointer(x, y);
    }

    public final void paint(Graphics g) {
	game.paint(g);
    }

    public final void commandAction(Command c, Displayable d) {
	game.showMenu();
    }
}
