/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a full-screen MIDP Canvas.
 * MainCanvas extends it and calls no other member of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas refuses commands with IllegalStateException; this stub inherits Canvas's
 * addCommand, which accepts them.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
