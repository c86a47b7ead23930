/*
 * A subclass of Actor whose init builds a fresh 20-slot stats array and copies attrs 15..20 into
 * stats 14..19, leaving the rest zero. Its reset does nothing, getData returns null, and tickAll
 * returns false.
 */
package app.game;

public final class FrameBuffer extends Actor
{
    @Override
    public final void init()
    {
        this.stats = new int[20];
        this.stats[14] = this.attrs[15];
        this.stats[15] = this.attrs[16];
        this.stats[16] = this.attrs[17];
        this.stats[17] = this.attrs[18];
        this.stats[18] = this.attrs[19];
        this.stats[19] = this.attrs[20];
    }

    @Override
    public final void reset()
    {
    }
    
    @Override
    public final byte[][] getData()
    {
        return null;
    }

    @Override
    public final boolean tickAll()
    {
        return false;
    }
}
