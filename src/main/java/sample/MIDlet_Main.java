/*
 * Creates the MainCanvas in the constructor and shows it at once, keeping the MIDlet and canvas in
 * static fields; the lifecycle callbacks do nothing, and quit ends the app.
 */
package sample;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * MIDlet主类
 */
public class MIDlet_Main extends MIDlet {

	public static MIDlet_Main instance;
	public static MainCanvas gameScreen;

	public MIDlet_Main() {
		instance = this;
		gameScreen = new MainCanvas();
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	public final void startApp() {}
	public final void pauseApp() {}
	public final void destroyApp(boolean unconditional) {}

	public static final void quit() {
		instance.notifyDestroyed();
		// Cleared only after notifyDestroyed has used it, so a second quit call throws
		// NullPointerException.
		instance = null;
	}
}
