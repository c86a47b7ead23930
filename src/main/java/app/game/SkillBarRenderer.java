/*
 * Draws the HUD's two alternative skill bars and animates switching between them. Each bar is a
 * pair of sprite slots: 48 and 49 for bar 0, 50 and 51 for bar 1. A switch is a small state
 * machine held in static fields. selectIfChanged marks a target. On each call, render steps the
 * shown bar's out animation until both of its slots finish. It then initialises and steps the
 * target's in animation, and finally makes the target the shown bar. select skips the out phase.
 * drawSlotPair paints the buttons, skill icons, gauge and pointer highlight for whichever pair
 * render picks.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class SkillBarRenderer {

    /**
     * The bar currently settled on screen, 0 or 1; with any other value the steady and out phases
     * draw no pair.
     */
    public static int mode;
    /**
     * Target bar of a switch; it becomes mode once its in animation completes.
     */
    public static int index;
    /**
     * True while a switch is under way; render clears it when the target's in animation completes.
     */
    public static boolean dirty;
    /**
     * Phase of a switch: false while the old bar animates out, true while the new bar animates in.
     */
    public static boolean transitioning;
    /**
     * Whether both slots of the target bar finished their in animation on the latest step.
     */
    public static boolean transitionDone;

    /**
     * Switches without animating the current bar out: the target's slots are initialised here and
     * transitioning is set at once, so the next render call goes straight to the in phase.
     */
    public static void select(int bar) {
        index = bar;
        applyLevel(bar);
        dirty = true;
        transitioning = true;
    }

    // Switching bars: the current bar animates out first, then the new one animates in.
    public static void render(Graphics g) {
        // Unless flag 66 is 1, nothing is drawn, not even the HUD base.
        if (Game.flags[66] != 1) {
            return;
        }
        Game.drawHudBase(g);
        if (dirty) {
            if (!transitioning) {
                switch (mode) {
                    case 0:
                        // The final argument true steps the outgoing animation. Both results are
                        // stored before they are combined, so both slots advance on every call; an
                        // inline && would stop stepping 49 whenever 48 was unfinished.
                        boolean out48Done = TextRenderer.stepAnimation(48, false, true, true);
                        boolean out49Done = TextRenderer.stepAnimation(49, false, true, true);
                        drawSlotPair(g, (short) 48, (short) 49);
                        transitioning = out48Done && out49Done;
                        break;
                    case 1:
                        boolean out50Done = TextRenderer.stepAnimation(50, false, true, true);
                        drawSlotPair(g, (short) 50, (short) 51);
                        boolean out51Done = TextRenderer.stepAnimation(51, false, true, true);
                        transitioning = out50Done && out51Done;
                        break;
                }
                // Out phase finished: the target's slot animations are initialised once here, and
                // the next call takes the in branch.
                if (transitioning) {
                    applyLevel(index);
                }
            } else {
                switch (index) {
                    case 0:
                        // With false as the final argument, the incoming animation is stepped.
                        boolean in48Done = TextRenderer.stepAnimation(48, false, true, false);
                        boolean in49Done = TextRenderer.stepAnimation(49, false, true, false);
                        drawSlotPair(g, (short) 48, (short) 49);
                        transitionDone = in48Done && in49Done;
                        break;
                    case 1:
                        boolean in50Done = TextRenderer.stepAnimation(50, false, true, false);
                        boolean in51Done = TextRenderer.stepAnimation(51, false, true, false);
                        drawSlotPair(g, (short) 50, (short) 51);
                        transitionDone = in50Done && in51Done;
                        break;
                }
                // Both slots arrived, so the switch ends and the target becomes the steady bar.
                // Example: from mode 0, selectIfChanged(1) steps 48 and 49 out, initialises 50 and
                // 51, steps them in, and lands here with mode 1.
                if (transitionDone) {
                    dirty = false;
                    transitioning = false;
                    mode = index;
                }
            }
        } else {
            // No switch pending: the settled bar is drawn without stepping any animation.
            switch (mode) {
                case 0:
                    drawSlotPair(g, (short) 48, (short) 49);
                    return;
                case 1:
                    drawSlotPair(g, (short) 50, (short) 51);
                    return;
            }
        }
    }

    private static void drawIfEnabled(Graphics g, int slot, int frame, boolean ok) {
        if (ok) {
            SpriteManager.drawFrame(g, slot, frame);
        }
    }

    private static void drawIfShown(Graphics g, int slot, int frame, boolean ok) {
        if (ok) {
            SpriteManager.drawActiveFrame(g, slot, frame);
        }
    }

    /**
     * Draws the active frame only when ok holds and DialogRenderer.hitTest places the pointer on
     * that frame; ok is tested first, so disabled items are never hit-tested.
     */
    private static void drawIfHit(Graphics g, int slot, int frame, boolean ok) {
        if (ok && DialogRenderer.hitTest(slot, frame, GameScene.pointerX, GameScene.pointerY)) {
            SpriteManager.drawActiveFrame(g, slot, frame);
        }
    }

    // Draws the gauge clipped to the ratio of stats[48] to stats[49].
    private static void drawClippedSlot(Graphics g, short slot) {
        if (Game.flags[65] != 1) {
            return;
        }
        // Frame 8 is drawn when the two stats are equal, frame 9 otherwise.
        if (Game.player.stats[48] == Game.player.stats[49]) {
            SpriteManager.drawActiveFrame(g, slot, 8);
        } else {
            SpriteManager.drawActiveFrame(g, slot, 9);
        }
        short[] bounds = SpriteManager.frameRect(slot, 12);
        // Integer division rounds the fill width down, e.g. 7 of 10 over a 50-pixel gauge gives
        // 35. A zero stats[49] throws ArithmeticException before any clipping happens.
        int w = (Game.player.stats[48] * bounds[2]) / Game.player.stats[49];
        // The clip gets one extra pixel of width. Afterwards it is reset to 0, 0, 640, 384, so
        // later drawing is not cut to the gauge.
        g.setClip(bounds[0], bounds[1], w + 1, bounds[3]);
        SpriteManager.drawActiveFrame(g, slot, 12);
        g.setClip(0, 0, 640, 384);
    }

    /**
     * skills must hold at least four non-null entries. Each of the four items shows either
     * its active frame (3 to 6) or its inactive frame (13 to 16), never both.
     */
    private static void drawSlotPair(Graphics g, short hpSlot, short mpSlot) {
        drawIfEnabled(g, hpSlot, 1, true);
        drawIfEnabled(g, hpSlot, 2, true);
        drawIfEnabled(g, hpSlot, 3, Game.flags[62] == 1);
        drawIfEnabled(g, hpSlot, 4, Game.flags[63] == 1);
        drawIfEnabled(g, hpSlot, 5, Game.flags[64] == 1);
        // With flag 64 set, hpSlot also gets frame 13 as an active frame on top of frame 5.
        if (Game.flags[64] == 1) {
            SpriteManager.drawActiveFrame(g, hpSlot, 13);
        }
        drawIfEnabled(g, hpSlot, 6, true);
        drawIfEnabled(g, mpSlot, 2, true);
        drawIfShown(g, mpSlot, 13, !Game.player.skills[0].isActive());
        drawIfShown(g, mpSlot, 14, !Game.player.skills[1].isActive());
        drawIfShown(g, mpSlot, 15, !Game.player.skills[2].isActive());
        drawIfShown(g, mpSlot, 16, !Game.player.skills[3].isActive());
        drawIfEnabled(g, mpSlot, 3, Game.player.skills[0].isActive());
        drawIfEnabled(g, mpSlot, 4, Game.player.skills[1].isActive());
        drawIfEnabled(g, mpSlot, 5, Game.player.skills[2].isActive());
        drawIfEnabled(g, mpSlot, 6, Game.player.skills[3].isActive());
        drawIfEnabled(g, mpSlot, 7, true);
        drawIfEnabled(g, mpSlot, 8, true);
        drawIfEnabled(g, mpSlot, 9, true);
        drawIfEnabled(g, mpSlot, 10, true);
        drawIfEnabled(g, mpSlot, 11, Game.flags[65] == 1);
        // The gauge is drawn both before and after drawSlotOverlay, so it ends up on top of
        // whatever the overlay paints.
        drawClippedSlot(g, mpSlot);
        Game.drawSlotOverlay(g, hpSlot, mpSlot);
        drawClippedSlot(g, mpSlot);
        // Highlight the element under the pointer.
        if (GameScene.pointerActive && Game.state != 17 && Game.state != 9) {
            // No highlight appears in states 9 and 17 or while the pointer is inactive. Each
            // candidate uses the same condition as its normal drawing, except mpSlot frames 7 to
            // 10, which also need flag 65 here.
            drawIfHit(g, hpSlot, 3, Game.flags[62] == 1);
            drawIfHit(g, hpSlot, 4, Game.flags[63] == 1);
            drawIfHit(g, hpSlot, 5, Game.flags[64] == 1);
            drawIfHit(g, hpSlot, 6, true);
            drawIfHit(g, mpSlot, 2, true);
            drawIfHit(g, mpSlot, 3, Game.player.skills[0].isActive());
            drawIfHit(g, mpSlot, 4, Game.player.skills[1].isActive());
            drawIfHit(g, mpSlot, 5, Game.player.skills[2].isActive());
            drawIfHit(g, mpSlot, 6, Game.player.skills[3].isActive());
            drawIfHit(g, mpSlot, 7, Game.flags[65] == 1);
            drawIfHit(g, mpSlot, 8, Game.flags[65] == 1);
            drawIfHit(g, mpSlot, 9, Game.flags[65] == 1);
            drawIfHit(g, mpSlot, 10, Game.flags[65] == 1);
        }
    }

    /**
     * Initialises both slot animations of the bar, passing 3 for its first slot and 2 for its
     * second; bars other than 0 and 1 are ignored.
     */
    private static void applyLevel(int bar) {
        switch (bar) {
            case 0:
                TextRenderer.initAnimation(48, 3);
                TextRenderer.initAnimation(49, 2);
                return;
            case 1:
                TextRenderer.initAnimation(50, 3);
                TextRenderer.initAnimation(51, 2);
                return;
            default:
                return;
        }
    }

    /**
     * Nothing happens if bar is already the mode, so reselecting the shown bar never replays an
     * animation.
     */
    public static void selectIfChanged(int bar) {
        if (bar != mode) {
            // transitioning is not touched. When no switch is running it is false, so render
            // animates the shown bar out before bringing the new one in.
            dirty = true;
            index = bar;
        }
    }
}
