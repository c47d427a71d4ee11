/*
 * Stand-in for SimMetrics 1.x, which no registry here serves: the shared batch comparison of the
 * four metric stand-ins beside it. The work is handed to simmetrics-core (org.simmetrics).
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.simmetrics.StringMetric;

abstract class BatchMetric {

    private final StringMetric metric;

    BatchMetric(StringMetric metric) {
        this.metric = metric;
    }

    /**
     * One similarity in [0, 1] a member of set, in the order of set.
     */
    public float[] batchCompareSet(String[] set, String comparator) {
        float[] results = new float[set.length];
        for (int i = 0; i < set.length; i++) {
            results[i] = metric.compare(set[i], comparator);
        }
        return results;
    }
}
