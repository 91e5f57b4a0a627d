/*
 * Main menu as an implicit list whose selection is dispatched by comparing the chosen item's text
 * with the localized labels, so those labels must differ. A Continue item is inserted at the top
 * after the first new game and removed through removeContinue; hasContinue tracks whether it is
 * there. bindGame must run before a new game is chosen, since game stays null until then.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class MainMenu extends List implements CommandListener {
    private boolean hasContinue = false;
    private final AppMIDlet midlet;
    private GameScreen game; 
    private Messages strings;

    MainMenu(AppMIDlet midlet, Messages strings) {
	super(midlet.getAppProperty("MIDlet-Name"), List.IMPLICIT);

	this.midlet = midlet;
	this.strings = strings;
	this.append(this.strings.getText(Messages.NEW_GAME), null);
	this.append(this.strings.getText(Messages.HIGHSCORE), null);
	this.append(this.strings.getText(Messages.SETTINGS), null);
        this.append(this.strings.getText(Messages.INSTRUCTIONS), null);
        this.append(this.strings.getText(Messages.ABOUT), null);
	Command c = new Command(this.strings.getText(Messages.EXIT), Command.EXIT, 1);
	this.addCommand(c);
	this.setCommandListener(this);
    }

    public final void bindGame() {
	game = midlet.getGame();
    }

    final void removeContinue() {
	if(hasContinue) {
	    // Continue always sits at index 0, so index 0 is deleted only when the flag says Continue
	    // exists.
	    delete(0);
	    hasContinue = false;
	}
    }

    public final void commandAction(Command comm, Displayable screen) {
	if(comm == List.SELECT_COMMAND) {
	    String command = getString(getSelectedIndex());
	    if(command.equals(strings.getText(Messages.CONTINUE))) {
		midlet.showScreen(midlet.getCanvas());
	    } else if(command.equals(strings.getText(Messages.NEW_GAME))) {
		game.startLevel();
		midlet.showScreen(midlet.getCanvas());
		// The flag keeps later new games from inserting a second Continue entry.
		if(!hasContinue) {
		    insert(0, this.strings.getText(Messages.CONTINUE), null);
		    hasContinue = true;
		}
	    } else if(command.equals(strings.getText(Messages.SETTINGS))) {
                midlet.showScreen(midlet.getOptions());
	    } else if(command.equals(strings.getText(Messages.HIGHSCORE))) {
		midlet.showScreen(midlet.getHighscores());
	    } else if(command.equals(strings.getText(Messages.ABOUT))) {
                String name = midlet.getAppProperty("MIDlet-Name");
                String version = strings.getText(Messages.VERSION) + ": " + midlet.getAppProperty("MIDlet-Version");
                String url = midlet.getAppProperty("MIDlet-Info-URL");
                String code = "Alex Berg";
                String gfx = "Sam Holm";

                // Name, version and info URL come from application properties; the form returns to
                // this menu on Back.
                String output = name + "\n" + version + "\n" +
                    "Code: " + code + "\n" +
                    "Gfx: " + gfx + "\n" +
                    "Website: " + url;

                MessageForm info = new MessageForm(midlet, strings.getText(Messages.ABOUT), output, strings.getText(Messages.BACK), midlet.getMenu());
                midlet.showScreen(info);
	    } else if(command.equals(strings.getText(Messages.INSTRUCTIONS))) {
                String instructions = strings.getText(Messages.HELP_TEXT);
                MessageForm help = new MessageForm(midlet, strings.getText(Messages.INSTRUCTIONS), instructions, strings.getText(Messages.BACK), midlet.getMenu());
                midlet.showScreen(help);                
            }
	} else {
	    // Exit is the only command added here, so any command other than a list selection ends the
	    // midlet.
	    midlet.destroyApp(false);
            midlet.notifyDestroyed();
	}
    }
}
