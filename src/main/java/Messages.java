/*
 * Holds every user-visible string in one array indexed by short constants, which a static counter
 * numbers in declaration order from 0, so each constant is its own slot. The constructor picks a
 * Swedish table when the device locale starts with "sv". Otherwise, or on any exception, it uses
 * the English table from defaultTexts. Both tables size the array from count and fill slots by
 * constant name, including a help text built from the device's own key names. Callers such as the
 * highscore list and game screen then read strings with getText, passing these constants.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Contains all the user visible texts.
 * All texts can be retrieved using getText().
 */
final class Messages {
    
    // all textIndex values must match correct text in texts array
    private static short counter = 0; // used to number the messages
    
    /**
     * Static initializers run in textual order, so ABOUT gets 0, BACK 1 and so on up to MENU at
     * 17. Inserting a constant shifts every later index, but both tables assign by name, so they
     * follow along.
     */
    static final short ABOUT = counter++;
    static final short BACK = counter++;
    static final short CONTINUE = counter++;
    /**
     * EDIT is numbered like the others but is private and not final, so only this class can read
     * or change it; both tables still fill its slot.
     */
    private static short EDIT = counter++;
    static final short EXIT = counter++;
    static final short FIXING_HIGHSCORE = counter++;
    static final short ALL_DONE = counter++;
    static final short NEXT_SET = counter++;
    static final short HIGHSCORE = counter++;
    static final short INSTRUCTIONS = counter++;
    static final short IN = counter++;
    static final short INFO = counter++;
    static final short LEVEL = counter++;
    static final short LEVELSET = counter++;
    static final short LEVEL_DONE = counter++;
    static final short NEW_GAME = counter++;
    static final short MIN_TILESIZE = counter++;
    static final short MENU = counter++;
    // the index between MENU and MOVES is not used
    static { counter++; }
    /**
     * The static block above bumps the counter once more, so MOVES is 19 rather than 18. Slot 18
     * is never filled, and getText(18) returns null.
     */
    static final short MOVES = counter++;
    static final short SAVE = counter++;
    static final short SKIP_TO_LEVEL = counter++;
    static final short SETTINGS = counter++;

    static final short USE = counter++;
    static final short VERSION = counter++;
    static final short HELP_TEXT = counter++;
    /**
     * WAIT_TEXT is the last numbered constant at 26, leaving the counter at 27, which count copies
     * to size both text arrays.
     */
    static final short WAIT_TEXT = counter++;
    // total number of texts
    private static short count = counter;
    // all texts are stored in this array:
    private String[] texts ;
    
    /** Sets up display strings */
    Messages() 
    {
    	// just use default texts if something weird happens (eg. system property not existant)
    	try
    	{
    		// If the platform does not define microedition.locale, getProperty returns null and
    		// startsWith throws a NullPointerException, which the catch below turns into the
    		// English defaults.
    		String s = System.getProperty("microedition.locale");
    		// Only the prefix is tested, so both "sv" and "sv-SE" select Swedish; every other
    		// locale takes the else branch.
    		if (s.startsWith("sv"))
    		{       
    			// swedish
    			texts = new String[count];
    			texts[ABOUT] = "Om";
    			texts[BACK] = "Tillbaka";
    			texts[CONTINUE] = "Forts\u00E4tt";
    			texts[EDIT] = "\u00C4ndra";
    			texts[EXIT] = "Avsluta";
    			texts[FIXING_HIGHSCORE] = "Fixar Highscore";
    			texts[ALL_DONE] = "Alla banor avklarade";
    			texts[NEXT_SET] = "Dags f\u00f6r n\u00e4sta levelset!";
    			texts[HIGHSCORE] = "Highscore";
    			texts[INSTRUCTIONS] = "Instruktioner";
    			texts[IN] = "p\u00e5";
    			texts[INFO] = "Info";
    			texts[LEVEL] = "Bana";
    			texts[LEVEL_DONE] = "Banan avklarad";
    			texts[LEVELSET] = "Banor";
    			texts[MENU] = "Meny";
    			texts[MIN_TILESIZE] = "Minsta tile-storlek";
    			texts[MOVES] = "drag";
    			texts[NEW_GAME] = "Ny spelomg\u00e5ng";
    			texts[SAVE] = "Spara"; 
    			texts[SKIP_TO_LEVEL] = "Hoppar till bana ";
                texts[SETTINGS] = "Inst\u00e4llningar";   
                texts[USE] = "Anv\u00e4nd";
                texts[VERSION] = "Version";
                texts[WAIT_TEXT] = "Detta \u00e4r en eng\u00e5ngsf\u00f6reteelse och kan ta en stund. Var god dr\u00f6j...";
                // A canvas is created only to ask the device which key each game action is on.
                // getKeyCode maps an action to a key code and getKeyName gives that key's display
                // name, so the help text names the handset's real keys.
                Canvas canvas=new PlayCanvas("");
    			// Lines are separated by newlines. The listed actions mirror the game screen's key
    			// handling: GAME_A goes back a level, GAME_B forward, GAME_C to the first level,
    			// and GAME_D or FIRE undoes a move.
    			texts[HELP_TEXT] = "Flytta l\u00e5dorna till deras r\u00e4tta platser.\n" 
									+ "\n"										
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.UP)) + ": Upp.\n" 
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.DOWN)) + ": Ner.\n"
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.LEFT)) + ": V\u00e4nster.\n"
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.RIGHT)) + ": H\u00f6ger.\n"
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_A)) + ": Hoppa \u00f6ver en bana bak\u00e5t.\n"
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_B)) + ": Hoppa \u00f6ver en bana fram\u00e5t.\n"
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_C)) + ": Hoppa till f\u00f6rsta banan.\n"
									+ canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_D)) + "," + canvas.getKeyName(canvas.getKeyCode(Canvas.FIRE)) + ": \u00c5ngra senaste draget.\n"
									+ "Du kan \u00e4ven styra med pennan, om du har en tryckk\u00e4nslig sk\u00e4rm.\n"
									+ "\n"
									+ "Du kan endast hoppa till banor du redan varit p\u00e5. Du kan \u00e5ngra s\u00e5 m\u00e5nga drag som m\u00f6jligt \u00e4nda tillbaka till starten.\n"
									+ "\n"
									+ "Inst\u00e4llningar\n"
									+ "Minsta tile-storlek: Om du inte vill spela de banor (st\u00f6rre) som kr\u00e4ver mindre grafik kan du st\u00e4lla in den minsta storleken p\u00e5 brickorna h\u00e4r. Om en bana \u00e4r f\u00f6r stor f\u00f6r att rymmas p\u00e5 sk\u00e4rmen kommer den att hoppas \u00f6ver.\n" 
									+ "\n" 
									+ "Levelsets\n"
									+ "Microban: 155 levels gjorda av David W. Skinner.\n"
									+ "Microcosmos, Minicosmos, Nabokosmos: 120 levels gjorda av Aymeric du Peloux.\n"
									+ "Sokogen: 78 levels gjorda av Jacques Duthen.\n"
									+ "Yoshio: 52 datorgenerade banor gjorda av Yosio Murase.\n"
									+ "SokEvo, SokHard: 107, 138 banor gjorda av Lee J Haywood.";
    		}
    		else
    		{
    			// we dont have support for this language. use default (english) texts instead
    			texts = defaultTexts();
    		}
    	}
    	catch (Exception e)
    	{
    		// just use default when we get error
    		texts = defaultTexts();
    	}   	
    }
    
    /**
     * Set default texts to array index.
     * Example:
     * texts[ABOUT] = "About";
     *
     */
    private static String[] defaultTexts()
    {
    	// Builds a fresh array on each call and serves both non-Swedish locales and the error
    	// fallback, so any slot it leaves empty comes back as null from getText.
    	String[] text = new String[count];
        text[ABOUT] = "About";
        text[BACK] = "Back";    
        text[CONTINUE] = "Continue";
        text[EDIT] = "Edit";
        text[EXIT] = "Exit";
        text[FIXING_HIGHSCORE] = "Fixing Highscore";
        text[ALL_DONE] = "All levels completed";
        text[NEXT_SET] = "Now do next levelset!";
        text[HIGHSCORE] = "Highscore";
        text[INSTRUCTIONS] = "Instructions";
        text[IN] = "in";
        text[INFO] = "Info";
        text[LEVEL] = "Level";
        text[LEVEL_DONE] = "Level completed";
        text[LEVELSET] = "Levelset";
        text[MENU] = "Menu";
        text[MIN_TILESIZE] = "Min Tilesize";
        text[MOVES] = "moves";
        text[NEW_GAME] = "New Game";
        text[SAVE] = "Save";        
        text[SKIP_TO_LEVEL] = "Skipping to level "; 
        text[SETTINGS] = "Settings";
        text[USE] = "Use";
        text[VERSION] = "Version";
        text[WAIT_TEXT] = "This is a one time only thing. May take a while. Please wait... ";
        // As in the Swedish branch, key names are read once when the texts are built, so the help
        // text stays fixed for the life of this Messages object.
        Canvas canvas=new PlayCanvas("");
        text[HELP_TEXT] = "Push the boxes to the correct places.\n" 
                        + "\n"                                      
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.UP)) + ": Move up.\n" 
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.DOWN)) + ": Move down.\n"
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.LEFT)) + ": Move left.\n"
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.RIGHT)) + ": Move right.\n"
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_A)) + ": Skip level backward.\n"
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_B)) + ": Skip level forward.\n"
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_C)) + ": Skip to first level.\n"
                        + canvas.getKeyName(canvas.getKeyCode(Canvas.GAME_D)) + "," + canvas.getKeyName(canvas.getKeyCode(Canvas.FIRE)) + ": Undo move.\n"
                        + "On a device with pen support, you can also move with the pen.\n"
                        + "\n"
                        + "You can only skip to a level you already have played by finishing previous level. Unlimited undos.\n"
                        + "\n"
                        + "Settings\n"
                        + "Min Tilesize: If you do not want to play the levels which require smaller graphics, you can set the minimum graphics size here. Levels that don't fit with your required graphics will be skipped.\n" 
                        + "\n" 
                        + "Levelsets\n"
                        + "Microban: 155 levels made by David W. Skinner.\n"
                        + "Microcosmos, Minicosmos, Nabokosmos: 120 levels made by Aymeric du Peloux.\n"
                        + "Sokogen: 78 levels made by Jacques Duthen.\n"
                        + "Yoshio: 52 computer generated levels made by Yosio Murase.\n"
                        + "SokEvo, SokHard: 107, 138 levels made by Lee J Haywood.";
    	
    	// Slot 18 stays null here as well, since no constant maps to it.
    	return text;
    }
    
    /**
	 * Get the specified text string
	 * @param textIndex The text to return.
	 * @return The string to display.
	 */
	public final String getText(int textIndex) 
	{			
		// A plain array read with no fallback: a value outside 0 to count-1 throws
		// ArrayIndexOutOfBoundsException.
		return texts[textIndex];
	}
}
