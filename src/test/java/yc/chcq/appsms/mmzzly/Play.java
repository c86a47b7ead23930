package yc.chcq.appsms.mmzzly;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.game.Game;

/**
 * Plays the game as a user would, from a script: mvn -q test -Dtest=Play -Dplay="tap 420 300; wait 20".
 * Steps: tap x y; press x y; drag x y; release; wait N (frames). The screen is written to
 * target/play/NN.png (or -Dplay.dir) after each step; each message the game shows and each state change is printed.
 */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	private static int lastState = -1;
	private static String lastMessage;
	private static int x, y;

	@Test
	public void play() throws Exception {
		File dir = new File(System.getProperty("play.dir", "target/play"));
		dir.mkdirs();
		Host.start();
		report();
		// With no script the game runs one frame and saves one screen.
		String[] steps = System.getProperty("play", "wait 1").split(";");
		for (int i = 0; i < steps.length; i++) {
			String[] w = steps[i].trim().split("\\s+");
			int n = 1;
			if (w[0].equals("wait")) {
				n = Integer.parseInt(w[1]);
			} else {
				// Steps without coordinates, such as a bare release, reuse the last x and y.
				if (w.length > 2) {
					x = Integer.parseInt(w[1]);
					y = Integer.parseInt(w[2]);
				}
				if (w[0].equals("tap")) {
					Host.tap(x, y);
				} else if (w[0].equals("press")) {
					Host.press(x, y);
				} else if (w[0].equals("drag")) {
					Host.drag(x, y);
				} else if (w[0].equals("release")) {
					Host.release(x, y);
				}
				// Input steps advance no frames; only the report and screenshot follow.
				n = 0;
			}
			for (int f = 0; f < n; f++) {
				Host.frames(1);
				report();
			}
			report();
			// Screens are numbered from 1 with two digits, e.g. step 3 writes 03.png.
			String name = String.format("%s/%02d.png", dir, i + 1);
			try (FileOutputStream out = new FileOutputStream(name)) {
				Host.app.screen.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("step " + (i + 1) + " [" + steps[i].trim() + "] -> " + name);
		}
	}

	private static void report() {
		if (Game.state != lastState) {
			lastState = Game.state;
			System.out.println("state " + lastState);
		}
		if (Game.message != null && !Game.message.equals(lastMessage)) {
			System.out.println("message: " + Game.message);
		}
		// Updated even to null, so the same message shown again after being cleared is printed
		// again.
		lastMessage = Game.message;
	}
}
