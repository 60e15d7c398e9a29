package com.seltezo.manapack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ResourceUtil;

import com.seltezo.manapack.screens.ScreenFactory;

/**
 * Starts the menu canvas and pauses its game while the MIDlet is paused.
 */
public class GameMIDlet extends MIDlet {
	private ScreenFactory screens;

	protected void startApp() {
		if (screens == null) {
			ResourceUtil.midlet = this;
			screens = new ScreenFactory();
			screens.load();
		}
		Display.getDisplay(this).setCurrent(screens);
	}

	protected void pauseApp() {
		screens.setActive(false);
	}

	protected void destroyApp(boolean unconditional) {
	}
}
