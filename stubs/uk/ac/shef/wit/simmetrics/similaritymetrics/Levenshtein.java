/*
 * Stand-in for SimMetrics 1.x's Levenshtein, which no registry here serves. It hands the work to
 * simmetrics-core: new org.simmetrics.metrics.Levenshtein().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class Levenshtein extends BatchMetric {

    public Levenshtein() {
        super(new org.simmetrics.metrics.Levenshtein());
    }
}
