/*
 * Stand-in for SimMetrics 1.x's JaroWinkler, which no registry here serves. It hands the work to
 * simmetrics-core: new org.simmetrics.metrics.JaroWinkler().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class JaroWinkler extends BatchMetric {

    public JaroWinkler() {
        super(new org.simmetrics.metrics.JaroWinkler());
    }
}
