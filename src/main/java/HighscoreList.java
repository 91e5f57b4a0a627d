/*
 * Lists the level sets by name and, when one is picked, reads that set's stored scores, turns them
 * into one line per level and shows them in a message form. A back command returns to the menu.
 * fillLevelNames must be called first, because the selected list position picks the score store.
 * If the store cannot be read, all highscores are reset behind a wait form and the read is retried
 * before decoding.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Shows users highscores for each levelset.
 */
final class HighscoreList extends javax.microedition.lcdui.List implements CommandListener {
    	
    private final AppMIDlet app;
    private Messages strings;
    
    /** Creates the highscore list */
    HighscoreList(AppMIDlet app,Messages messages) 
    {
        // IMPLICIT makes a selection deliver SELECT_COMMAND to commandAction, so no separate
        // select command is added.
        super(messages.getText(Messages.HIGHSCORE), javax.microedition.lcdui.Choice.IMPLICIT);
        this.app = app;
        strings = messages;
        addCommand(new Command(strings.getText(Messages.BACK), Command.BACK, 1));
        setCommandListener(this);        
    }
    
    /** Add level names (from levelsets) to list.
	 *
	 */
    public final void fillLevelNames() 
    {
		String[] names = app.getOptions().getLevelNames();
		// Each call appends every name again, and list position i is later read as score store
		// i+1.
		for(int i=0;i<names.length;i++)
		{
			this.append(names[i],null);
		}
	}
    
    /** Show highscore when user select a level */
    public final void commandAction(Command c,Displayable d) 
    {
    	if(c == SELECT_COMMAND)
    	{
    		int selectedLevel = getSelectedIndex();
    		String scoreList="";
    		try 
    		{
    			// read file if there are any
    			HighscoreStore hs;
    			byte[] scoreByte;
                // Highscore stores are numbered from 1, matching the +1 in
                // GameScreen.checkLevelSolved.
                hs = new HighscoreStore(selectedLevel+1);
                // A null read shows the wait form, resets all highscores and shows this list
                // again; the loop condition then reads once more.
                while (null==(scoreByte = hs.readScores()))
                {
                    MessageForm form = new MessageForm(app,strings.getText(Messages.FIXING_HIGHSCORE), strings.getText(Messages.WAIT_TEXT), strings.getText(Messages.BACK), this);                    
                    app.showScreen(form);
                    app.getCanvas().serviceRepaints();
                    app.getOptions().resetHighscores();
                    app.showScreen(this);
                    hs.readScores(); 
                }                
                
                // convert bytes to string by going through each two bytes
                for (int i=0;i<scoreByte.length;i+=2)
                {
                    // Each level takes two bytes, low byte first, and Java bytes are signed, so
                    // negative values get 256 added. For example, bytes 44 and 1 give 44 + (1<<8)
                    // = 300, and byte -56 becomes 200.
                    int lowerByte = scoreByte[i];
                    if (lowerByte < 0)
                    {
                        lowerByte = lowerByte + 256;
                    }            
                    int upperByte = scoreByte[i+1];
                    if (upperByte < 0)
                    {
                        upperByte = upperByte + 256;
                    }
                    int score = lowerByte + (upperByte<<8);                            
                    // Entries equal to 10000 are left out. The level number comes from the byte
                    // offset, so offset 4 is level 3.
                    if (score != 10000)
                    {
                        scoreList += "Level " + ((i/2)+1) + ": "+score + "\n";
                    }
                }
            }
    		catch (Exception ex) 
    		{
                ex.printStackTrace();
    			// On any failure the error text is appended, and the form is still shown with
    			// whatever lines were already built.
    			scoreList += "Error: " + ex;
    		}
    		MessageForm form = new MessageForm(app,strings.getText(Messages.HIGHSCORE), scoreList, strings.getText(Messages.BACK), this);
    		app.showScreen( form );
    	}
    	else
    	{
    		// Any command other than a list selection, such as the back command, returns to the
    		// menu.
    		app.showDisplayable(app.getMenu() );
    	}
    }
}
