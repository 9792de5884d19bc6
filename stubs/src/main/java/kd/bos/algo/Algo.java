// Stand-in for the platform's Algo (entry point creating data sets).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;

public class Algo {
    private Algo() {
    }

    public static Algo create(String algoKey) {
        return new Algo();
    }

    /** The data sets created and not yet closed, which the platform reports as leaked. */
    public static int openDataSets() {
        return MemDataSet.openCount;
    }

    public DataSet createDataSet(Collection<Object[]> rows, RowMeta rowMeta) {
        return new MemDataSet(new ArrayList<>(rows), rowMeta);
    }
}
