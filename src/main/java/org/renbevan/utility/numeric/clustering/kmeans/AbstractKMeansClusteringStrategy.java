/*
 * Skeleton of k-means clustering for doubles. clusterValues stores the input, creates the
 * configured number of empty clusters, lets a subclass seed them, then greedily moves single
 * values between clusters while the total sum of squared deviations falls. The values and clusters
 * are instance state that each call replaces, so getClusters returns the latest result, or null
 * before the first run.
 */
package org.renbevan.utility.numeric.clustering.kmeans;

import org.renbevan.utility.numeric.clustering.Cluster;
import org.renbevan.utility.numeric.clustering.ClusteringStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractKMeansClusteringStrategy implements ClusteringStrategy
{
    private static final Logger logger = LoggerFactory.getLogger(AbstractKMeansClusteringStrategy.class);

    private int clusterCount;
    private Cluster[] clusters;
    private Double[]  values;

    public AbstractKMeansClusteringStrategy(int clusterCount)
    {
        setClusterCount(clusterCount);
    }

    public void setClusterCount(int clusterCount)
    {
        this.clusterCount = clusterCount;
    }

    public int getClusterCount()
    {
        return clusterCount;
    }

    protected void setClusters(Cluster[] clusters)
    {
        this.clusters = clusters;
    }

    @Override
    public Cluster[] getClusters()
    {
        return clusters;
    }

    protected void setValues(Double[] values)
    {
        this.values = values;
    }

    public Double[] getValues()
    {
        return values;
    }

    /**
     * Records the values as a side effect and returns the configured count whatever the values
     * are; createClusters relies on this.
     */
    @Override
    public int getClusterCount(Double[] clusterValues)
    {
        setValues(clusterValues);
        return getClusterCount();
    }

    @Override
    public Cluster[] clusterValues(Double[] clusterValues)
    {
        setValues(clusterValues);
        initializeClusters();
        optimizeClusters();
        return getClusters();
    }

    // Initialize a set of clusters to use
    protected void initializeClusters()
    {
        logger.info("Initializing clusters.");
        // Create clusters to use
        createClusters();
        // Assign some initial values
        assignInitialValuesToClusters();

        logger.debug("Initialized values [{}] clusters...", getClusters().length);
        for (Cluster cluster : getClusters())
        {
            logger.debug("> [{}]", cluster);
        }
    }

    protected void createClusters()
    {
        int cCount = getClusterCount(getValues());
        // A count above the number of values is rejected; a count of 0 gives an empty cluster
        // array.
        if (cCount > getValues().length)
        {
            String eMessage = "Unable to initialize more clusters [" + cCount + "] than values [" + getValues().length + "].";
            logger.error(eMessage);
            throw new IllegalArgumentException(eMessage);
        }
        setClusters(new Cluster[cCount]);
        for (int i = 0; i < cCount; i++)
        {
            getClusters()[i] = new Cluster();
        }
    }

    /**
     * Implementations must place every value into some cluster, because optimization only moves
     * values that are already in clusters.
     */
    protected abstract void assignInitialValuesToClusters();

    // Optimize by rolling around all values until no difference in total variance
    public void optimizeClusters()
    {
        logger.info("Starting cluster optimization...");
        double optValue = calculateOptimizationValue();
        int optIterations = 0;
        boolean isOptimized = false;
        optimization:
        while (!isOptimized)
        {
            logger.debug(">Cluster optimization value [{}]...", optValue);
            // Each pass assumes the result is final until some move lowers the total.
            isOptimized = true;
            optIterations++;
            for (int i = 0; i < getClusters().length; i++)
            {
                // A snapshot is needed because the loop below removes and re-adds values in this
                // cluster's list.
                Double[] valuesAsArray = getClusters()[i].getValuesAsArray();
                for (double clusterValue : valuesAsArray)
                {
                    getClusters()[i].removeValue(clusterValue);
                    for (int j = 0; j < getClusters().length; j++)
                    {
                        // Cluster does not override equals, so this is an identity test that skips
                        // the value's own cluster.
                        if (!getClusters()[j].equals(getClusters()[i]))
                        {
                            getClusters()[j].addValue(clusterValue);
                            double altOptValue = calculateOptimizationValue();

                            // Only a strict drop is kept, so the total falls with every kept move
                            // and the finite set of partitions ensures the loop ends. Example:
                            // {1,2,10} and {11} total 48.67; moving 10 gives {1,2} at 0.5 and
                            // {10,11} at 0.5, total 1.0, so the move is kept.
                            if (altOptValue < optValue)
                            {
                                // The labelled continue restarts from the first cluster, leaving
                                // the value in cluster j.
                                isOptimized = false;
                                optValue = altOptValue;
                                // Keep the move and start a new optimization pass
                                continue optimization;
                            }
                            // Undoes the trial move before trying the next cluster.
                            getClusters()[j].removeValue(clusterValue);
                        }
                    }
                    // Returns the value to its cluster; it goes to the end of the list, but the
                    // snapshot above is unaffected.
                    getClusters()[i].addValue(clusterValue);
                }
            }
        }
        // The count includes the last pass, which made no change.
        logger.info("Cluster optimization finished [{}] in [{}] iterations.", optValue, optIterations);
        for (Cluster cluster : getClusters())
        {
            logger.debug("> [{}]", cluster);
        }
    }

    /**
     * Total of each cluster's sum of squared deviations; empty clusters add 0.
     */
    public double calculateOptimizationValue()
    {
        double optValue = 0;
        // Calculate the "Total" overall distance
        for (Cluster cluster : getClusters())
        {
            optValue += cluster.overallDistance();
        }
        return optValue;
    }
}
