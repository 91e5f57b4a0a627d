/*
 * Settings form for choosing a level set and a minimum tile size, each kept as one ASCII digit in
 * records 1 and 2 of the "Settings" record store. The constructor reads both records, which also
 * pads the store with defaults, so later writeSetting calls find their records present. Use
 * applies the choices for this run, Save also writes them, and either returns to the main menu;
 * changing the level set reloads the game's levels. resetHighscores adds a "Highscore" record for
 * each level set not yet stored.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class OptionsForm extends Form implements CommandListener {
    private final AppMIDlet midlet;
    private Command saveCommand;
    private Command useCommand;
    /**
     * Twelve default records, each the digit '1'; entry i is used for record i+1.
     */
    private byte defaultValues[][] = {{'1'}, {'1'}, {'1'}, {'1'}, {'1'}, {'1'},
				      {'1'}, {'1'}, {'1'}, {'1'}, {'1'}, {'1'}};
    private int levelIndex;

    private ChoiceGroup levelChoice;
    private String[] levelNames = {"Microban", "Microcosmos", 
				   "Minicosmos", "Nabokosmos",
				   "Sokogen", "Yoshio",
				   "SokEvo", "SokHardA",
				   "SokHardB", "MicrobanB"};
    /**
     * Levels per set, aligned by index with levelNames.
     */
    private int levelCounts[] = {75, 40, 40, 40, 78, 53, 107, 74, 64, 80};

    private ChoiceGroup sizeChoice;
    private String[] sizeNames = {"4", "8", "12", "16"};
    private int sizeIndex;

    OptionsForm(AppMIDlet midlet, Messages strings) {
        super(strings.getText(Messages.SETTINGS));

        this.midlet = midlet;

        saveCommand = new Command(strings.getText(Messages.SAVE), Command.SCREEN, 1);
        useCommand = new Command(strings.getText(Messages.USE), Command.SCREEN, 1);
        new Command(strings.getText(Messages.INFO), Command.SCREEN, 1);
                
        levelChoice = new ChoiceGroup(strings.getText(Messages.LEVELSET), ChoiceGroup.EXCLUSIVE, levelNames, null);
        sizeChoice = new ChoiceGroup(strings.getText(Messages.MIN_TILESIZE), ChoiceGroup.EXCLUSIVE, sizeNames, null);        

        this.append(levelChoice);
        this.append(sizeChoice);

        addCommand(useCommand);
        addCommand(saveCommand);
        addCommand(new Command(strings.getText(Messages.BACK), Command.BACK, 1));

        setCommandListener(this);

        // The level index is the stored digit, 0 to 9. Size digits 1 to 4 map to choices 0 to 3,
        // so the default '1' selects the first size.
        levelIndex = charToDigit(readSetting(1)[0]);
        levelChoice.setSelectedIndex(levelIndex, true);

        sizeIndex = charToDigit(readSetting(2)[0]);
        sizeChoice.setSelectedIndex(sizeIndex - 1, true);
    }

    public final void resetHighscores() {
	try {
	    RecordStore scores = RecordStore.openRecordStore("Highscore", true);
	    int recordCount = scores.getNumRecords();
	    // Only sets past the current record count get a record, so record i+1 belongs to set i and
	    // existing records are left as they are.
	    for (int i = recordCount; i < levelNames.length; i++) {
		// Two bytes per level, so a 75-level set makes 150 bytes.
		byte data[] = new byte[levelCounts[i] << 1];
		for(int j = 0; j < data.length; j += 2) {
		    int value = 10000;
		    try {
			// Moves any older per-level store into the new record, then deletes it. Such a store
			// is named by set name and 1-based level number and holds the score as decimal text; a
			// missing store keeps the value 10000.
			RecordStore old = RecordStore.openRecordStore("Highscore" + levelNames[i] + (j/2 + 1), false);
			value = Integer.parseInt(new String(old.getRecord(1)));
			old.closeRecordStore();
			RecordStore.deleteRecordStore("Highscore" + levelNames[i] + (j/2 + 1));
		    } catch(RecordStoreNotFoundException rsnfe) {
		    } catch(Exception e) {
			e.printStackTrace();
		    }
		    // Little-endian, so 10000 is stored as 0x10 then 0x27.
		    data[j] = (byte)value;
		    data[j + 1] = (byte)((value >> 8) & 0xFF);
		}
		scores.addRecord(data, 0, data.length);
	    }
	    scores.closeRecordStore();
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    public final void commandAction(Command comm, Displayable screen) {
        if(comm == useCommand || comm == saveCommand) {
            int oldLevelIndex = levelIndex;
            levelIndex = levelChoice.getSelectedIndex();
            // A new level set reloads the levels and drops Continue from the menu, so the menu no
            // longer offers to resume the old set's game.
            if(oldLevelIndex != levelIndex) {
                midlet.getGame().loadLevels();
                midlet.getMenu().removeContinue();
            }
            midlet.showDisplayable(midlet.getMenu());
           
            // Stored 1-based, so choice 2 ("12") gives sizeIndex 3.
            sizeIndex = sizeChoice.getSelectedIndex() + 1;
        }
        if(comm == saveCommand) {
            byte setting[] = new byte[1];

            setting[0] = digitToChar(levelIndex);
            writeSetting(1, setting);

            setting[0] = digitToChar(sizeIndex);
            writeSetting(2, setting);
        }
        // Back returns without applying the choices.
        midlet.showDisplayable(midlet.getMenu());
    }

    public final byte[] readSetting(int index) {
	RecordStore rs = null;
	byte record[] = null;

	try {
	    rs = RecordStore.openRecordStore("Settings", true);
	    int count = rs.getNumRecords();
	    // Pads the store with defaults so records 1 to 12 exist before the read; returns the
	    // default if any step throws.
	    for(int i = count; i < defaultValues.length; i++) {
		rs.addRecord(defaultValues[i], 0, defaultValues[i].length);
	    }
	    record = rs.getRecord(index);
	    rs.closeRecordStore();
	}
	catch(Exception e) {
	    e.printStackTrace();
	    record = defaultValues[index - 1];
	}
	return record;
    }

    public static void writeSetting(int index, byte record[]) {
	RecordStore rs = null;

	try {
	    rs = RecordStore.openRecordStore("Settings", true);
	    rs.setRecord(index, record, 0, record.length);
	    rs.closeRecordStore();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Out-of-range values become '0'; the ten level sets and four sizes stay within 0 to 9.
     */
    private static byte digitToChar(int digit) {
        byte ch = 0;
        
        switch(digit) {
            case 0: ch = '0'; break;
            case 1: ch = '1'; break;
            case 2: ch = '2'; break;
            case 3: ch = '3'; break;
            case 4: ch = '4'; break;
            case 5: ch = '5'; break;
            case 6: ch = '6'; break;
            case 7: ch = '7'; break;
            case 8: ch = '8'; break;
            case 9: ch = '9'; break;
            default: ch = '0'; break;
        }
        return ch;
    }

    /**
     * Any byte that is not a digit gives 0.
     */
    private static int charToDigit(byte ch) {
        int digit = 0;

        switch(ch) {
            case '0': digit = 0; break;
            case '1': digit = 1; break;
            case '2': digit = 2; break;
            case '3': digit = 3; break;
            case '4': digit = 4; break;
            case '5': digit = 5; break;
            case '6': digit = 6; break;
            case '7': digit = 7; break;
            case '8': digit = 8; break;
            case '9': digit = 9; break;
        }
        return digit;
    }

    public final int getSizeValue() {
        // sizeIndex 1 to 4 times 4 gives 4, 8, 12 or 16, matching sizeNames.
        return (sizeIndex << 2);
    }

    public final int getLevelIndex() {
        return levelIndex;
    }

    public final String getLevelName() {
        return levelNames[levelIndex];
    }

    public final String[] getLevelNames() {
        // Returns the array itself, so callers share it.
        return levelNames;
    }
}
