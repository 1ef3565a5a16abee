package app.ping;

import java.net.InetAddress;

/**
 * Summary of pings to one address; every value is fixed at construction.
 */
public class PingStats {
	public final InetAddress address;	//the address that was pinged
    public final long noPings;			//the number of pings that were sent
    public final long packetsLost;		//the number of pings that were lost
    public final float averageTime;		//sum of the times taken divided by noPings
    public final float minTime;			//the shortest time taken
    public final float maxTime;			//the longest time taken
	
    public final boolean hasReplies;	//true if at least one ping was answered
    
    public PingStats(InetAddress address, long noPings, long packetsLost, float timeTakenSum, float minTimeTaken, float maxTimeTaken) {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        // Float division, so a noPings of 0 yields NaN or Infinity instead of throwing.
        this.averageTime = timeTakenSum / noPings;
        this.minTime = minTimeTaken;
        this.maxTime = maxTimeTaken;
        // False when every ping was lost, e.g. 4 sent and 4 lost.
        hasReplies = noPings - packetsLost > 0;
    }

    public InetAddress getAddress() {
        return address;
    }

    public float getAverageTime() {
        return averageTime;
    }

    //获取平均时间
    public long getAverageTimeMillis() {
        return (long) (averageTime * 1000);
    }

    public float getMaxTime() {
        return maxTime;
    }

    //最大延迟时间
    public long getMaxTimeMillis() {
        return (long) (maxTime * 1000);
    }

    public float getMinTime() {
        return minTime;
    }
    
    //最小延迟
    public long getMinTimeMillis() {
        return (long) (minTime * 1000);
    }

    public long getNoPings() {
        return noPings;
    }

    public long getPacketsLost() {
        return packetsLost;
    }

    public boolean hasReplies() {
        return hasReplies;
    }

    @Override
    public String toString() {
        return "PingStats{" + "ia=" + address + ", noPings=" + noPings + ", packetsLost=" + packetsLost + ", averageTimeTaken=" + averageTime + ", minTimeTaken=" + minTime + ", maxTimeTaken=" + maxTime + '}';
    }
}
