// Stand-in for the platform's DataSet (a forward-only cursor over rows).
package kd.bos.algo;

public interface DataSet extends AutoCloseable {
    boolean hasNext();

    Row next();

    DataSet copy();

    int count(String field, boolean distinct);

    DataSet range(int start, int length);

    @Override
    void close();
}
