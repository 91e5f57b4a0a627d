/*
 * Shows a block of text with a single back command. Because that is the only command, any command
 * returns to the screen given at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class MessageForm extends Form implements CommandListener {
    private final AppMIDlet midlet;
    private Displayable returnScreen;

    MessageForm(AppMIDlet midlet, String title, String message, String backString, Displayable returnScreen) {
	super(title);

	this.midlet = midlet;
        this.returnScreen = returnScreen;

        this.append(message);
        this.addCommand(new Command(backString, Command.BACK, 1));
        this.setCommandListener(this);
    }

    public final void commandAction(Command comm, Displayable screen) {
        midlet.showScreen(returnScreen);
    }
}
