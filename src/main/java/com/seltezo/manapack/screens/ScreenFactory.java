/*
 * Chooses which game screen to build from the controller's current level and hands the base game a
 * fixed set of key sequences; the base class is constructed with 16.
 */
package com.seltezo.manapack.screens;

import unnamed.BaseGame;
import unnamed.GameScene;
import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GaugeThread;
import unnamed.LevelProgress;

public class ScreenFactory extends BaseGame {

	public static final String[] keys = {"651441", "783262", "859599", "124448"};

	public ScreenFactory() {
		super(16);
	}
	
	@Override
	public final GaugeThread createScreen(LevelProgress controller) {
		GaugeThread screen = null;
		
		try {
			switch (controller.getLevel()) {
			case 0:
				screen = new GameScreen2(controller);
				break;
			case 1:
				screen = new GameScene(controller);
				break;
			case 2:
				screen = new GameScreen(controller);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A level other than 0, 1 or 2, or a screen constructor that throws, leaves screen null,
		// so callers can receive null.
		return screen;
	}

	@Override
	public final String[] getKeySequences() {
		return keys;
	}

}
