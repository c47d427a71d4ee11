/*
 * Stand-in for SimMetrics 1.x's Jaro, which no registry here serves. It hands the work to
 * simmetrics-core: new org.simmetrics.metrics.Jaro().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class Jaro extends BatchMetric {

    public Jaro() {
        super(new org.simmetrics.metrics.Jaro());
    }
}
