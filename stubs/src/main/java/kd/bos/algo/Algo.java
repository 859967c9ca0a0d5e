// Stand-in for the host platform's API: the entry point of the DataSet engine.
package kd.bos.algo;

public class Algo {

    private Algo() {
    }

    public static Algo create(String key) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
