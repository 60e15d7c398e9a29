// Stand-in for the phone's Nokia UI tone player, which no registry serves and MicroEmulator lacks:
// it keeps the tone bytes and prints one line a play instead of sounding them.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	private final byte[] data;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loops) {
		System.out.println("Sound.play: " + data.length + " bytes, loops " + loops);
	}
}
