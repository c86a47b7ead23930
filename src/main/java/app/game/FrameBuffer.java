package app.game;

public final class FrameBuffer extends Actor
{
    @Override
    public final void buildTable()
    {
        // Only indices 14 to 19 are filled, each from the source index one higher; entries 0 to 13
        // stay 0.
        this.tableValues = new int[20];
        this.tableValues[14] = this.sourceValues[15];
        this.tableValues[15] = this.sourceValues[16];
        this.tableValues[16] = this.sourceValues[17];
        this.tableValues[17] = this.sourceValues[18];
        this.tableValues[18] = this.sourceValues[19];
        this.tableValues[19] = this.sourceValues[20];
    }

    @Override
    public final void reset()
    {
    }
    
    /**
     * This actor supplies no data and never reports ready.
     */
    @Override
    public final byte[][] getData()
    {
        return null;
    }

    @Override
    public final boolean isReady()
    {
        return false;
    }
}
