/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. A phone supplies the real
 * class; this one lets the game build and run its Nokia path in MicroEmulator, and is never packed
 * into the MIDlet jar. It holds only what the game uses: a Canvas that fills the whole screen and
 * passes the soft keys to keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike the Nokia class, whose addCommand throws IllegalStateException, this one keeps Canvas's
 * addCommand.
 */
public abstract class FullCanvas extends Canvas {
    // the codes MicroEmulator's default phone sends for its left and right soft buttons
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
