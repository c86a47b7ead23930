/*
 * Drives the title menu by tapping the centres of sprite frame rectangles through Host, then
 * checks static fields of Game, MenuScreen and the sound classes, pixels of the screen bitmap, and
 * the record files in the app's "rms" directory. Every helper reads a frame rectangle as x, y,
 * width, height. Each test begins with Host.start. The save tests first run saveAndQuit, which
 * plays a new game, writes a save and returns to the title, so that the menu then sees an existing
 * save.
 */
package yc.chcq.appsms.mmzzly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Instrumentation;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import app.game.Game;
import app.game.MenuScreen;
import app.game.SpriteManager;
import app.shop.PurchaseManager;
import app.sound.MusicManager;
import app.sound.SfxManager;

/** The title menu's jobs, tapped through CHCQAPP as a user would. */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	/**
	 * The records that confirming a new game must remove; RMS_SJF_SMS is left out because the test
	 * checks that it still exists.
	 */
	private static final String[] RECORDS = { "RMS_SJL_ROL_HD2", "RMS_SJL_PUB_HD2", "RMS_SJF_PEIYANG", "RMS_SJF_BATTLE" };

	private static int[] centre(int group, int item) {
		// Integer halves of width and height give the midpoint, e.g. a rect {100, 200, 61, 30}
		// gives (130, 215).
		short[] r = SpriteManager.frameRect(group, item);
		return new int[] { r[0] + r[2] / 2, r[1] + r[3] / 2 };
	}

	private static void tap(int group, int item) {
		int[] c = centre(group, item);
		// No frames are advanced after the tap; callers add Host.frames where the screen must
		// settle first.
		Host.tap(c[0], c[1]);
	}

	/** The screen colour just inside the item's top-left corner (clear of its word). */
	private static int look(int group, int item) {
		short[] r = SpriteManager.frameRect(group, item);
		// A change in this colour between two samples shows that a highlight, dialog or mark was
		// drawn over the item.
		return Host.app.screen.getBitmap().getPixel(r[0] + 4, r[1] + 4);
	}

	private static boolean saved(String name) {
		// The file name is the record name with 1 appended, so "RMS_SJF_SMS" is looked for as
		// RMS_SJF_SMS1.
		return new File(Host.app.getDir("rms", Context.MODE_PRIVATE), name + 1).exists();
	}

	/** A new game on map `map`, saved by the game (Game.writeSave), then 菜单 -> 退出 back to the title. */
	private static void saveAndQuit(int map) {
		// With no save yet, this starts play on level 0.
		tap(3, 1);
		// A map other than level 0 is loaded first, so the save written next records the chosen
		// level, which the continue test expects.
		if (map != Game.currentLevel) {
			Game.loadMap(map, -1, -1, 1, false);
		}
		Game.writeSave();
		// Opens the system menu; the 15 frames let it appear before its quit item is tapped.
		tap(48, 6);
		Host.frames(15);
		tap(41, 4);
		Host.frames(2);
		assertEquals(2, Game.state);
	}

	@Test
	public void opensOnTheMenuWithItsMusic() {
		Host.start();
		assertEquals(2, Game.state);
		assertEquals(0, MenuScreen.menuState);
		assertTrue(MusicManager.musicPlayer.isPlaying());
		// The player must hold the menu sound resource, compared through the data source that
		// Robolectric records.
		assertEquals(DataSource.toDataSource(Host.app, Uri.parse("android.resource://yc.chcq.appsms.mmzzly/" + R.raw.sound_menu)),
				shadowOf(MusicManager.musicPlayer).getDataSource());
		// leaving the app pauses the music, coming back plays it again
		new Instrumentation().callActivityOnPause(Host.app);
		assertFalse(MusicManager.musicPlayer.isPlaying());
		new Instrumentation().callActivityOnResume(Host.app);
		assertTrue(MusicManager.musicPlayer.isPlaying());
	}

	@Test
	public void newGameWithoutSaveStartsPlay() {
		Host.start();
		tap(3, 1);
		assertFalse(MenuScreen.pendingConfirm);
		assertEquals(4, Game.state);
		assertEquals(0, Game.currentLevel);
		assertNotNull(Game.player);
	}

	@Test
	public void newGameWithSaveAsksAndConfirmDeletes() {
		Host.start();
		saveAndQuit(0);
		// Taken while no dialog is up, so the later change shows the confirm dialog covering this
		// spot.
		int normal = look(52, 4);
		tap(3, 1);
		assertTrue(MenuScreen.pendingConfirm);
		assertEquals(2, Game.state);
		assertNotEquals(normal, look(52, 4));
		tap(52, 4);
		assertEquals("已删除存档！", Game.message);
		assertFalse(MenuScreen.pendingConfirm);
		for (String r : RECORDS) {
			assertFalse(r, saved(r));
		}
		// the SMS record is rewritten, not deleted
		assertTrue(saved("RMS_SJF_SMS"));
		// With the save gone, a second tap on new game goes straight into play.
		tap(3, 1);
		assertEquals(4, Game.state);
	}

	@Test
	public void cancelOrCloseKeepsTheSave() {
		Host.start();
		saveAndQuit(0);
		// Both dialog items must dismiss it, leave the title in place and keep the save file.
		int[] items = { 5, 3 };
		for (int item : items) {
			tap(3, 1);
			assertTrue(MenuScreen.pendingConfirm);
			tap(52, item);
			assertFalse(MenuScreen.pendingConfirm);
			assertEquals(2, Game.state);
			assertEquals(0, MenuScreen.menuState);
			assertTrue(saved("RMS_SJL_ROL_HD2"));
		}
	}

	@Test
	public void continueWithoutSaveSaysEmpty() {
		Host.start();
		tap(3, 2);
		assertEquals("存档为空", Game.message);
		assertEquals(2, Game.state);
	}

	@Test
	public void continueWithSaveEntersTheSavedLevel() {
		Host.start();
		saveAndQuit(1);
		// Quitting cleared the player, so a non-null player afterwards shows that continue rebuilt
		// it on the saved level 1.
		assertNull(Game.player);
		tap(3, 2);
		assertEquals(4, Game.state);
		assertEquals(1, Game.currentLevel);
		assertNotNull(Game.player);
	}

	@Test
	public void helpPageAndBack() {
		Host.start();
		tap(3, 3);
		assertEquals(4, MenuScreen.menuState);
		assertNotNull(MenuScreen.helpImage);
		tap(7, 1);
		assertEquals(0, MenuScreen.menuState);
		assertNull(MenuScreen.helpImage);
	}

	@Test
	public void aboutPageWrapsItsTextAndGoesBack() {
		Host.start();
		tap(3, 4);
		assertEquals(3, MenuScreen.menuState);
		// rows holding the text colour (0xFFCE78), counted as separate lines
		int lines = 0;
		boolean inLine = false;
		// Scans rows 85 to 383 across x 92 to 538 and counts a line each time an inked row follows
		// a blank one, so ink in rows 90-105 and 120-135 counts 2.
		for (int y = 85; y < 384; y++) {
			boolean ink = false;
			for (int x = 92; x < 539 && !ink; x++) {
				ink = (Host.app.screen.getBitmap().getPixel(x, y) & 0xFFFFFF) == 0xFFCE78;
			}
			if (ink && !inLine) {
				lines++;
			}
			inLine = ink;
		}
		// five '&' parts, the last one wrapped
		assertTrue("lines " + lines, lines >= 6);
		tap(7, 1);
		assertEquals(0, MenuScreen.menuState);
	}

	@Test
	public void soundTogglesWithTheOffMark() {
		Host.start();
		// The second tap must restore the exact original colour, so the off mark is gone again.
		int on = look(3, 5);
		tap(3, 5);
		assertFalse(MusicManager.musicEnabled);
		assertFalse(SfxManager.enabled);
		assertFalse(MusicManager.musicPlayer.isPlaying());
		assertNotEquals(on, look(3, 5));
		tap(3, 5);
		assertTrue(MusicManager.musicEnabled);
		assertTrue(SfxManager.enabled);
		assertTrue(MusicManager.musicPlayer.isPlaying());
		assertEquals(on, look(3, 5));
	}

	@Test
	public void itemSixOnlyClearsSmsStateAndClicks() {
		Host.start();
		tap(3, 6);
		assertTrue(Host.played(R.raw.effect_click));
		assertEquals(2, Game.state);
		assertEquals(0, MenuScreen.menuState);
		assertEquals(0, PurchaseManager.state);
		assertNull(Game.message);
	}

	@Test
	public void highlightWhilePressedActionOnRelease() {
		Host.start();
		int normal = look(3, 3);
		int[] c = centre(3, 3);
		Host.press(c[0], c[1]);
		// One frame lets the highlight draw, while the menu state still shows no action.
		Host.frames(1);
		assertNotEquals(normal, look(3, 3));
		assertEquals(0, MenuScreen.menuState);
		Host.release(c[0], c[1]);
		assertEquals(4, MenuScreen.menuState);
		// Leaves the help page so that the second press starts from the title again.
		tap(7, 1);
		// released off the button: no action, and the highlight goes
		Host.press(c[0], c[1]);
		// Moving the finger to y 100 takes it off the button before the release.
		Host.drag(c[0], 100);
		Host.release(c[0], 100);
		Host.frames(1);
		assertEquals(0, MenuScreen.menuState);
		assertEquals(normal, look(3, 3));
	}
}
