/*
 * Starts the app and checks that CHCQAPP.instance is the returned app and that five frames later
 * Game.state is 2.
 */
package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.game.Game;

@RunWith(LcduiRunner.class)
public class StartTest {
	@Test
	public void opensOnTheTitleMenu() {
		CHCQAPP app = Host.start();
		Host.frames(5);
		assertSame(app, CHCQAPP.instance);
		assertEquals(2, Game.state);
	}
}
