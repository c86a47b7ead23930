/*
 * Plays skeletal animation actions for a Skeleton model. start selects an action and resets its
 * frame, advance is called once per update to step time and move to the next or previous frame,
 * and applyFrame copies the current frame's body and attack boxes into values. draw renders any
 * action and sequence of the model: it resolves part variants, then unpacks each piece of the
 * frame into a sprite frame, offset and transform, mirroring when asked. Bits in flags drive
 * playback: 1 marks the action done without ticking, 2 plays it backwards, 4 means done, and 8
 * holds the end frame instead of wrapping.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class ActionPlayer {
	 /**
	  * Box edges of the current frame: 0 to 3 the body box, 4 to 7 the attack box, 8 and 9 the
	  * body box's x edges 2 and 0 (negated but not swapped when mirrored), 10 and 11 the body box
	  * centre x and y.
	  */
	 public short[] values = new short[12];
	 public int flags;
	 public int actionId;
	 public int frameIndex;
	 /**
	  * Progress within the current frame; the frame ends once tick reaches (duration + pauseTicks)
	  * * 3.
	  */
	 public int tick;
	 /**
	  * Extra duration added to the current frame only; advance clears it when the frame ends.
	  */
	 public int pauseTicks;
	 public static boolean fastMode;
	 /**
	  * A value of -1 makes applyFrame negate and swap the x edges; any other value uses the edges
	  * as stored.
	  */
	 public int mirrored;
	 public int elapsed;
	 /**
	  * Shared by every instance: loadFrameData returns these arrays, so each result is overwritten
	  * by the next call for the same box type.
	  */
	 private static short[]attackScratch=new short[4];
	 private static short[]bodyScratch=new short[4];
	 public Skeleton model;
	 

	 public ActionPlayer(Skeleton model) {
	  this.model = model;
	 }

	 private void setValue(int index, int value) {
	  this.values[index] = (short)value;
	 }

	 private boolean hasFlag(int flag) {
	  return (this.flags & flag) == flag;
	 }

	 private short[] loadFrameData(byte boxType, int action, int sequence) {
	  // Each sequence step takes two entries in actionFrames, and the low 10 bits of the first
	  // give the frame id. frameBoxes holds two bytes per frame, the body box number then the
	  // attack box number, and each box number times 4 is that box's start in its table.
	  int frame = this.model.actionFrames[this.model.actionOffsets[action] + (sequence << 1)] >> 0 & 1023;
	  short[] box = null;
	  int boxOffset;
	  switch(boxType) {
	  case 1:
	   boxOffset = (this.model.frameBoxes[frame << 1] & 255) << 2;
	   System.arraycopy(this.model.bodyBoxes, boxOffset, bodyScratch, 0, 4);
	   box = bodyScratch;
	   break;
	  case 2:
	   boxOffset = (this.model.frameBoxes[(frame << 1) + 1] & 255) << 2;
	   System.arraycopy(this.model.attackBoxes, boxOffset, attackScratch, 0, 4);
	   box = attackScratch;
	  }

	  return box;
	 }

	 private void markDone() {
	  this.flags |= 4;
	 }

	 private void applyFrame() {
	  short[] bodyBox = loadFrameData((byte) 1, this.actionId, this.frameIndex);
	  short[] attackBox = loadFrameData( (byte) 2, this.actionId, this.frameIndex);
	  setValue(1, bodyBox[1]);
	  setValue(3, bodyBox[3]);
	  setValue(5, attackBox[1]);
	  setValue( 7, attackBox[3]);
	  // Vertical centre of the body box, so y edges 4 and 20 give 12.
	  setValue(11, bodyBox[1] + bodyBox[3] >> 1);
	  // Mirroring negates and swaps the x edges so the left edge stays below the right: x edges 2
	  // and 10 become -10 and -2.
	  if(this.mirrored == -1) {
	   setValue( 0, -bodyBox[2]);
	   setValue( 2, -bodyBox[0]);
	   setValue( 4, -attackBox[2]);
	   setValue( 6, -attackBox[0]);
	   setValue(8, -bodyBox[2]);
	   setValue(9, -bodyBox[0]);
	   setValue(10, -(bodyBox[0] + bodyBox[2] >> 1));
	  } else {
	   setValue(0, bodyBox[0]);
	   setValue(2, bodyBox[2]);
	   setValue(4, attackBox[0]);
	   setValue(6, attackBox[2]);
	   setValue(8, bodyBox[2]);
	   setValue(9, bodyBox[0]);
	   setValue(10, bodyBox[0] + bodyBox[2] >> 1);
	  }

	 }

	 private static int stepSize() {
	  // A frame of duration d lasts 3d ticks, so it ends after d calls to advance in normal mode
	  // and after 3d calls in fast mode.
	  return fastMode?1:3;
	 }

	 public final void advance() {
	  if(this.actionId >= 0) {
	   int offset;
	   int duration;
	   // Without flag 2 the frame index moves up; the else branch repeats the same timing with the
	   // index moving down.
	   if(!this.hasFlag(2)) {
	    if(!this.hasFlag(1)) {
	     this.tick += stepSize();
	    } else {
	     // Under flag 1 tick does not grow, and the action is reported done on every call.
	     this.markDone();
	    }
	    offset = this.model.actionOffsets[this.actionId];
	    try{
		    // Bits 10 to 14 of the step's first entry hold its duration: duration 4 with
		    // pauseTicks 0 ends the frame when tick reaches 12.
		    duration = this.model.actionFrames[(this.frameIndex << 1) + offset] >> 10 & 31;
		    if(this.tick < (duration+this.pauseTicks) * 3) {
		     return;
		    }
		    this.pauseTicks=0;
	   }catch(Exception e){
		   e.printStackTrace();
		   System.out.println("***m_actionID="+this.actionId);
		   System.out.println("m_actionSequenceID ="+ this.frameIndex);
		   System.out.println("offset ="+offset);
		   System.out.println("count="+this.model.actionFrameCounts[this.actionId]);
	   }
	    this.tick = 0;
	    ++this.frameIndex;
	    // Past the last frame the action is marked done. With flag 8 it stays on the last frame;
	    // otherwise it wraps to frame 0.
	    if(this.frameIndex >= this.model.actionFrameCounts[this.actionId]) {
	     this.markDone();
	     if(this.hasFlag(8)) {
	      --this.frameIndex;
	     } else {
	      this.frameIndex = 0;
	      this.applyFrame();
	     }
	    } else {
	     this.applyFrame();
	    }
	   } else {
	    if(!this.hasFlag(1)) {
	     this.tick+=stepSize();
	    } else {
	     this.markDone();
	    }
	    offset = this.model.actionOffsets[this.actionId];
	    try{
	    duration = this.model.actionFrames[(this.frameIndex << 1) + offset] >> 10 & 31;
	    if(this.tick < (duration+this.pauseTicks) * 3) {
	     return;
	    }
	    this.pauseTicks=0;
	   }catch(Exception e){
		   e.printStackTrace();
		   System.out.println("***m_actionID="+this.actionId+"$$$m_actorID==");
		   System.out.println("m_actionSequenceID ="+ this.frameIndex);
		   System.out.println("offset ="+offset);
		   System.out.println("count="+this.model.actionFrameCounts[this.actionId]);
	   }
	    this.tick = 0;
	    --this.frameIndex;
	    // Running below frame 0 marks the action done, then either holds frame 0 under flag 8 or
	    // wraps to the last frame.
	    if(this.frameIndex >= 0) {
	     this.applyFrame();
	    } else {
	     this.markDone();
	     if(this.hasFlag(8)) {
	      ++this.frameIndex;
	     } else {
	      this.frameIndex = this.model.actionFrameCounts[this.actionId] - 1;
	      this.applyFrame();
	     }
	    }
	   }
	  }
	 }

	 public final void draw(Graphics graphics, int action, int sequence, int x, int y, boolean flipped) {

	  // Each part state packs a variant in its high byte and a row value in its low byte, which is
	  // passed to copyFrom. Variant 0 selects the default part and variant n selects
	  // partVariants[part][n-1].
	  short[] partStates = this.model.partStates;

	  int part;
	  int variant;
	  short partId;
	  for(part = 0; part < this.model.partCount; ++part) {
	   variant = partStates[part] >> 8 & 255;
	   int row = partStates[part] & 255;
	   short[] currentParts = this.model.currentParts;
	   if(variant == 0) {
	    partId = this.model.defaultParts[part];
	   } else {
	    partId = this.model.partVariants[part][variant - 1];
	   }

	   currentParts[part] = partId;
	   Skeleton.partImages[this.model.currentParts[part]].copyFrom(Skeleton.partImages[this.model.defaultParts[part]], row);
	  }

	  // Uses the action and sequence passed in rather than the playing ones, so any frame can be
	  // drawn.
	  int frame = this.model.actionFrames[this.model.actionOffsets[action] + (sequence << 1)] >> 0 & 1023;

	  for(int i = 0; i < this.model.framePieceCounts[frame]; ++i) {
	   int piece = this.model.framePieceOffsets[frame] + i;
	   // Piece layout: transform in bits 28 to 30, module in bits 18 to 27, dx in bits 9 to 17, dy
	   // in bits 0 to 8.
	   int module = this.model.pieces[piece] >> 18 & 1023;
	   int dx = this.model.pieces[piece] >> 9 & 511;
	   int dy = this.model.pieces[piece] & 511;
	   int transform = this.model.pieces[piece] >> 28 & 7;
	   // sign-extend the 9-bit offsets
	   if((dx & 256) != 0) {
	    // A raw value of 496 has bit 256 set and becomes 496 - 512 = -16.
	    dx |= -512;
	   }

	   if((dy & 256) != 0) {
	    dy |= -512;
	   }

	   // A module packs the sprite id in its high 16 bits and the sprite frame in its low 16 bits.
	   int spriteId = this.model.modules[module] >> 16 & '\uffff';
	   int spriteFrame = this.model.modules[module] & '\uffff';
	   SpriteRenderer sprite;
	   if((sprite = this.model.getSprite(spriteId)) != null) {
	    if(flipped) {
	     // swap each transform for its horizontally mirrored one
	     if(transform == 0) {
	      transform = 4;
	     } else if(transform == 4) {
	      transform = 0;
	     } else if(transform == 2) {
	      transform = 5;
	     } else if(transform == 5) {
	      transform = 2;
	     } else if(transform == 1) {
	      transform = 6;
	     } else if(transform == 3) {
	      transform = 7;
	     }

	     // Mirrors the offset about x: a 20-wide piece at dx 10, spanning 10 to 30, moves to dx
	     // -30 and spans -30 to -10. Transforms 6 and 7 use the frame height as the drawn width.
	     if(transform != 6 && transform != 7) {
	      dx = -dx - sprite.getWidth(spriteFrame);
	     } else {
	      dx = -dx - sprite.getHeight(spriteFrame);
	     }
	    }

	    sprite.draw(graphics, spriteFrame, x + dx, y + dy, transform);
	   }
	  }

	 }

	 /**
	  * A negative action is ignored and returns false. Under flag 2 playback starts at the last
	  * frame, and under flag 1 tick starts at -1.
	  */
	 public final boolean start(int action) {
	  boolean started = false;
	  if(action >= 0) {
	   this.elapsed = 0;
	   this.actionId = action;
	   if(this.hasFlag(2)) {
	    this.frameIndex = this.model.actionFrameCounts[this.actionId] - 1;
	   } else {
	    this.frameIndex = 0;
	   }

	   if(this.hasFlag(1)) {
	    this.tick = -1;
	   } else {
	    this.tick = 0;
	   }

	   // Clears the done bit 4 so a restarted action is not reported finished at once.
	   this.flags &= -5;
	   this.applyFrame();
	   started = true;
	  }

	  return started;
	 }
}
