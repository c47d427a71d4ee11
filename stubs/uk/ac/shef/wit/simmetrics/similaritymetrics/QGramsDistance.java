/*
 * Stand-in for SimMetrics 1.x's QGramsDistance, which no registry here serves. It hands the work to
 * simmetrics-core: org.simmetrics.metrics.StringMetrics.qGramsDistance().
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class QGramsDistance extends BatchMetric {

    public QGramsDistance() {
        super(org.simmetrics.metrics.StringMetrics.qGramsDistance());
    }
}
