/*
 * Plays looping MIDI background music through one shared player. handleEvent maps event codes to
 * tracks or to pausing, playTrack switches the remembered track, and play builds the player for
 * that track when needed and starts or stops it. While music is disabled, only the track name is
 * recorded, so the right track loads once play runs with music enabled.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicManager {
	private static Player player;
	static VolumeControl volumeControl;
	static boolean disabled = true;
	static boolean paused = false;
	private static String[] battleTracks = new String[] { "/Battle1.mid", "/Battle2.mid", "/Battle3.mid", "/Battle4.mid" };
	private static String currentTrack = "/splash.mid";
	static int volume = -1;

	/**
	 * Events 3 and 20 play the splash track, and events 5 and 13 play the current stage's battle
	 * track. Events 4 and 14 pause, and event 16 picks the track from the previous scene. Codes
	 * that are not handled change nothing.
	 */
	static void handleEvent(byte event) {
		switch (event) {
			case 1:
			case 2:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 18:
			case 19:
			default:
				break;
			case 3:
				playTrack("/splash.mid");
				break;
			case 4:
				paused = true;
				play();
				break;
			case 5:
				playTrack(trackForIndex(GameCanvas.battle.stageId));
				break;
			case 6:
				playTrack("/Wife.mid");
				break;
			case 13:
				playTrack(trackForIndex(GameCanvas.battle.stageId));
				break;
			case 14:
				paused = true;
				play();
				break;
			case 15:
				playTrack("/Menu.mid");
				paused = false;
				play();
				break;
			case 16:
				switch (GameCanvas.prevScene) {
					case 13:
						playTrack(trackForIndex(GameCanvas.battle.stageId));
						break;
					case 15:
						playTrack("/Menu.mid");
				}
				break;
			case 17:
				if (MainMenu.state != 2) {
					paused = true;
					play();
				} else {
					playTrack("/Menu.mid");
				}
				break;
			case 20:
				playTrack("/splash.mid");
				paused = false;
				play();
		}

	}

	/**
	 * Stages 1 to 8 map to Battle1, 4, 3, 2, 2, 1, 3 and 4. Any other value falls back to Battle1.
	 */
	private static String trackForIndex(int mapIndex) {
		String[] tracks;
		int trackIndex;
		switch (mapIndex) {
			case 1:
				tracks = battleTracks;
				trackIndex = 0;
				break;
			case 2:
				tracks = battleTracks;
				trackIndex = 3;
				break;
			case 3:
				tracks = battleTracks;
				trackIndex = 2;
				break;
			case 4:
				tracks = battleTracks;
				trackIndex = 1;
				break;
			case 5:
				tracks = battleTracks;
				trackIndex = 1;
				break;
			case 6:
				tracks = battleTracks;
				trackIndex = 0;
				break;
			case 7:
				tracks = battleTracks;
				trackIndex = 2;
				break;
			case 8:
				tracks = battleTracks;
				trackIndex = 3;
				break;
			default:
				tracks = battleTracks;
				trackIndex = 0;
		}

		return tracks[trackIndex];
	}

	static void play() {
		if (!disabled) {
			try {
				if (player == null && !disabled) {
					try {
						InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream(currentTrack);
						player = Manager.createPlayer(stream, "audio/midi");
						player.realize();
						player.prefetch();
						// A loop count of -1 repeats the track without end.
						player.setLoopCount(-1);
						volumeControl = (VolumeControl) player.getControl("VolumeControl");
						// Volume starts at 30 only the first time; a level set earlier is kept
						// when the player is rebuilt.
						if (volume < 0) {
							volume = 30;
							volume = 30;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (MediaException e) {
						e.printStackTrace();
					}
					if (player == null)
						return;
				}

				if (paused) {
					player.stop();
					System.out.println("stop music");
				} else {
					// A track that is already playing is not rewound, so repeated calls don't
					// restart it. Otherwise playback restarts from the beginning.
					if (player.getState() != Player.STARTED) {
						player.setMediaTime(0L);
						player.start();
						System.out.println("start music");
					}
				}

				volumeControl.setLevel(volume);
			} catch (MediaException e) {
				e.printStackTrace();
			}

		}
	}

	public static void pause() {
		paused = true;
		play();
	}

	public static void resume() {
		paused = false;
		play();
	}

	static void release() {
		if (player != null) {
			player.deallocate();
			player.close();
			player = null;
		}

		// Clearing the control too means play must rebuild the player before it sets the volume
		// again.
		volumeControl = null;
	}

	static void playTrack(String track) {
		if (disabled) {
			currentTrack = track;
		} else {
			// Compares references. The same string object keeps the current player and just
			// unpauses it; a different one releases the player so that play loads the new track.
			if (currentTrack == track) {
				paused = false;
			} else {
				release();
				currentTrack = track;
			}

			paused = false;
			play();
			System.out.println("changing music");
		}

	}

	/**
	 * Stops playback but keeps the player and the paused flag, so a later play call with paused
	 * false restarts the track from the start.
	 */
	static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}

		}
	}
}
