package yc.chcq.appsms.mmzzly;

import java.io.FileOutputStream;
import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import app.game.*;

@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelScratch {
	static void shot(String n) throws Exception {
		try (FileOutputStream out = new FileOutputStream("/tmp/shots/" + n + ".png")) {
			Host.app.screen.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SHOT " + n + " state " + Game.state + " scene " + GameScene.currentScene + " msg " + Game.message);
	}
	static void tap(int g, int i) {
		short[] r = SpriteManager.frameRect(g, i);
		Host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}
	static void walkUpInto(int x) {
		Game.loadMap(1, x, 290, 1, false);
		Host.frames(2);
		Host.press(90, 200);
		for (int i = 0; i < 40 && Game.state == 4; i++) Host.frames(1);
		Host.release(90, 200);
		Host.frames(20);
	}
	@Test
	public void run() throws Exception {
		Host.start();
		tap(3, 1);
		Host.frames(30);
		Game.gold = 5000;
		Game.iron = 50;
		String s = System.getProperty("scratch", "");
		if (s.contains("role")) {
			tap(48, 4); Host.frames(20); shot("r1");
			tap(20, 8); Host.frames(8); shot("r2");
			tap(36, 9); Host.frames(8); shot("r3");
			tap(18, 3); Host.frames(20); tap(22, 5); Host.frames(5); shot("r4");
			tap(18, 4); Host.frames(20); tap(24, 3); Host.frames(5); shot("r5");
			tap(18, 5); Host.frames(20); tap(25, 4); Host.frames(5); shot("r6");
			tap(17, 3); Host.frames(20);
		}
		if (s.contains("trade")) {
			walkUpInto(470);
			shot("t1");
			tap(43, 10); Host.frames(3); shot("t2");
			tap(43, 5); Host.frames(3); tap(43, 10); Host.frames(3); shot("t3");
			tap(42, 5); Host.frames(3); shot("t4");
			tap(43, 7); Host.frames(3); tap(43, 10); tap(42, 4); tap(42, 4); Host.frames(3); shot("t5");
			tap(42, 5); Host.frames(3); shot("t6");
			tap(43, 19); Host.frames(20); shot("t7");
			tap(43, 5); Host.frames(3); tap(43, 10); Host.frames(3); shot("t8");
			tap(42, 5); Host.frames(3); shot("t9");
			tap(17, 3); Host.frames(20); shot("t10");
		}
		if (s.contains("save")) {
			walkUpInto(290);
			shot("s1");
			tap(39, 3); Host.frames(20); shot("s2");
		}
		if (s.contains("shop")) {
			Game.openScene(14); Host.frames(20); shot("p1");
			tap(30, 7); Host.frames(3); shot("p2");
			tap(30, 31); Host.frames(3); shot("p3");
			tap(37, 3); Host.frames(10); shot("p4");
			tap(30, 6); Host.frames(3); tap(30, 8); Host.frames(3); shot("p5");
		}
		if (s.contains("tasks")) {
			Game.openScene(12); Host.frames(20); shot("k1");
			tap(27, 3); Host.frames(5); shot("k2");
		}
		if (s.contains("sys")) {
			Game.openScene(41); Host.frames(20); shot("y1");
			tap(41, 2); Host.frames(3); shot("y2");
			tap(7, 1); Host.frames(3); tap(41, 3); Host.frames(3); shot("y3");
			tap(41, 4); Host.frames(5); shot("y4");
		}
	}
}
