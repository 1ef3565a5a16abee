/*
 * Keeps a running geometric mean of speeds by averaging logarithms. Samples therefore need to be
 * positive, since log of zero or a negative number breaks the estimate.
 */
package com.ss.android.socialbase.downloader.network;

/**
 * Exponentially decaying geometric average of speed samples. Until a first sample arrives the
 * estimate is -1 (read as unknown). The first 1/decay samples are weighted evenly, later ones by
 * the decay constant.
 */
public class SpeedEstimator {
    private final double decay;
    private final int cutover;
    private double estimate = -1;
    private int count;

    public SpeedEstimator(double decay) {
        this.decay = decay;
        // For example, a decay of 0.05 gives a cutover of 20. A decay of 0 never switches to fixed
        // weights.
        this.cutover = decay == 0 ? Integer.MAX_VALUE : (int) Math.ceil(1 / decay);
    }

    public void addSample(double sample) {
        double keep = 1 - decay;
        if (count > cutover) {
            estimate = Math.exp(keep * Math.log(estimate) + decay * Math.log(sample));
        } else if (count > 0) {
            // For the second sample (count 1) with decay 0.05, retained is 0.95 * 1 / 2 = 0.475,
            // so the new sample gets a weight of 0.525.
            double retained = keep * count / (count + 1.0);
            estimate = Math.exp(retained * Math.log(estimate) + (1.0 - retained) * Math.log(sample));
        } else {
            estimate = sample;
        }
        count++;
    }

    public double getEstimate() {
        return estimate;
    }
}
