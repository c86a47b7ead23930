package yc.chcq.appsms.mmzzly;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.game.AppMain;
import app.game.Game;
import app.shop.PurchaseManager;
import app.sound.MusicManager;

import com.yc.framework.core.YiCaiGameActivity;

/**
 * The launcher activity: sets up sounds, billing and the game, shows the 640x384 back buffer scaled
 * to the screen and runs one game frame every Game.frameMillis ms on the main looper. Touches and
 * the keys that the game has a mask for go to the game; other keys (Back) keep Android's handling.
 */
public class CHCQAPP extends YiCaiGameActivity {

	public static CHCQAPP instance;

	/** the 640x384 back buffer every frame is painted into */
	public Image screen;
	private Graphics g;
	private ScreenView view;
	private final Handler handler = new Handler();

	private final Runnable frame = new Runnable() {
		public void run() {
			// Posted before the frame runs, so the period counts from the start of this frame and
			// frame time does not add to it.
			handler.postDelayed(this, Game.frameMillis);
			AppMain.canvas.frame(g);
			view.invalidate();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else: SaveManager.openStore and EffectPlayer.loadSound reach the
		// context through YiCaiGameActivity.instance.
		YiCaiGameActivity.instance = this;
		instance = this;
		MusicManager.loadEffects();
		// sound starts on: without this resumeMusic would not restart the music after a pause
		MusicManager.setEnabled(true);
		PurchaseManager.init(this);
		screen = Image.createImage(640, 384);
		g = screen.getGraphics();
		AppMain.canvas = new Game();
		view = new ScreenView(this);
		setContentView(view);
	}

	protected void onPause() {
		super.onPause();
		// No frames while paused; onResume posts the loop again.
		handler.removeCallbacks(frame);
		MusicManager.pauseMusic();
	}

	protected void onResume() {
		super.onResume();
		MusicManager.resumeMusic();
		// The first frame after a resume runs one period later.
		handler.postDelayed(frame, Game.frameMillis);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Game.keyMask(keyCode) == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// Key repeats are dropped, so a held key is a single press until it is released.
		if (event.getRepeatCount() == 0) {
			AppMain.canvas.keyPressed(keyCode);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (Game.keyMask(keyCode) == 0) {
			return super.onKeyUp(keyCode, event);
		}
		AppMain.canvas.keyReleased(keyCode);
		return true;
	}

	/** Billing finished (PurchaseHandler): Shop.purchaseSelected, polled each frame, applies it. */
	public void onPurchaseResult() {
		PurchaseManager.state = 100;
	}

	/** Shows the back buffer letterboxed and maps touches back to 640x384. */
	class ScreenView extends View {
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private float scale, offX, offY;

		ScreenView(Context context) {
			super(context);
		}

		/** The largest 640x384 box centred in the view. */
		private void fit() {
			// Example: a 1280x720 view gives scale min(2, 1.875) = 1.875, a 1200 px wide box, and
			// 40 px bars left and right.
			scale = Math.min(getWidth() / 640f, getHeight() / 384f);
			offX = (getWidth() - 640 * scale) / 2;
			offY = (getHeight() - 384 * scale) / 2;
		}

		protected void onDraw(Canvas c) {
			fit();
			c.drawColor(0xFF000000);
			c.save();
			c.translate(offX, offY);
			c.scale(scale, scale);
			c.drawBitmap(screen.getBitmap(), 0, 0, paint);
			c.restore();
		}

		public boolean onTouchEvent(MotionEvent e) {
			fit();
			// The inverse of onDraw's transform; touches in the bars map outside 0-639 / 0-383 and
			// are passed on unclamped.
			int x = (int) ((e.getX() - offX) / scale);
			int y = (int) ((e.getY() - offY) / scale);
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				AppMain.canvas.pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				AppMain.canvas.pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancel also releases, so the game is never left with a pointer held.
				AppMain.canvas.pointerReleased(x, y);
				break;
			}
			// Every touch is consumed, which keeps the move and up events of a gesture coming to
			// this view.
			return true;
		}
	}
}
