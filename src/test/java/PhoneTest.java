import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game's AppMIDlet in MicroEmulator, in this JVM, as the emulator creates it; each test
 * gets a new MIDlet over an empty record store. Everything a user does is handed to the
 * emulator's own event thread, where it also paints.
 */
public abstract class PhoneTest {
    static {
        // Starts MicroEmulator without a window, once for the whole JVM. The jad supplies the
        // descriptor properties that the About screen shows.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "src/main/jad/boxshift.jad", "AppMIDlet"});
    }

    protected AppMIDlet app;

    @Before
    public void startWithEmptyStore() throws Exception {
        // The stores are deleted before the MIDlet starts, so it reads none of the previous test's
        // records.
        MIDletBridge.getRecordStoreManager().deleteStores();
        restart();
    }

    /** Destroys the running MIDlet and starts a new one; the record store is kept. */
    protected void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (AppMIDlet) MIDletBridge.getCurrentMIDlet();
        settle();
    }

    /** Runs the action on the emulator's event thread and waits for what it queued. */
    protected void onPhone(Runnable action) throws Exception {
        serially(action);
        settle();
    }

    /** Waits until the events queued so far, and those they queue in turn, have run. */
    protected void settle() throws Exception {
        // Three rounds cover an event that queues another, which in turn queues a third. Longer
        // chains are not waited for.
        for (int i = 0; i < 3; i++) {
            serially(() -> { });
        }
    }

    private void serially(final Runnable action) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // A failure is caught on the event thread and kept, so the test thread can report it.
        Display.getDisplay(app).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        // This waits at most five seconds, and after that the test goes on.
        done.await(5, TimeUnit.SECONDS);
        if (failure[0] != null) {
            // A Runnable cannot throw checked exceptions, so the failure is wrapped here.
            throw new AssertionError(failure[0]);
        }
    }

    protected Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    /** Presses the key the canvas reports for a game action, through the emulator's key path. */
    protected void press(int gameAction) throws Exception {
        // The key code comes from the canvas, so the tests follow whatever keys the phone maps.
        pressCode(app.getCanvas().getKeyCode(gameAction));
    }

    protected void pressCode(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        settle();
    }

    protected void tap(int x, int y) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        settle();
    }

    /** Picks the entry with this label in a list, as the select key does. */
    protected void choose(final List list, String label) throws Exception {
        // If labels repeat, the last match is picked.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("no entry " + label);
        }
        final int chosen = index;
        onPhone(() -> {
            list.setSelectedIndex(chosen, true);
            ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
        });
    }

    protected void newGame() throws Exception {
        choose(app.getMenu(), "New Game");
    }

    /** Walks with the arrow keys: U, D, L and R. */
    protected void walk(String keys) throws Exception {
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT};
        for (int i = 0; i < keys.length(); i++) {
            // A letter other than U, D, L or R gives index -1 and throws
            // ArrayIndexOutOfBoundsException.
            press(actions["UDLR".indexOf(keys.charAt(i))]);
        }
    }

    /** Picks a level set and a minimum tile size index in Settings and gives the form's command. */
    protected void settings(final int levelSet, final int sizeIndex, final Command command) throws Exception {
        final OptionsForm form = app.getOptions();
        onPhone(() -> {
            ((ChoiceGroup) form.get(0)).setSelectedIndex(levelSet, true);
            ((ChoiceGroup) form.get(1)).setSelectedIndex(sizeIndex, true);
            form.commandAction(command, form);
        });
    }

    protected Command command(Object owner, String name) throws Exception {
        return (Command) field(owner, name);
    }

    protected String message() throws Exception {
        // A null messageText shows as "null" through string concatenation.
        return field(app.getGame(), "messageTitle") + "/" + field(app.getGame(), "messageText");
    }

    protected int level() throws Exception {
        return ((Integer) field(app.getGame(), "currentLevel")).intValue();
    }

    /** The text of a MessageForm on screen. */
    protected String text() {
        return ((StringItem) ((Form) current()).get(0)).getText();
    }

    protected Level board() throws Exception {
        return (Level) field(app.getGame(), "board");
    }

    protected Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not at fields inherited from a
        // superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static void writeRecord(String store, int id, String value) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // Record ids start at 1. Missing ones are filled with one-byte records "1" so that the id
        // exists before setRecord.
        while (rs.getNumRecords() < id) {
            rs.addRecord(new byte[] {'1'}, 0, 1);
        }
        rs.setRecord(id, value.getBytes(), 0, value.length());
        rs.closeRecordStore();
    }

    protected static String readRecord(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        String value = new String(rs.getRecord(id));
        rs.closeRecordStore();
        return value;
    }
}
