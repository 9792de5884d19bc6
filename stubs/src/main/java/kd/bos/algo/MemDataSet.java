// Stand-in for the platform's in-memory DataSet: a list of Object[] rows, as the stand-in's Algo creates it.
package kd.bos.algo;

import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

class MemDataSet implements DataSet {
    private final List<Object[]> rows;
    private final RowMeta rowMeta;
    private int pos;
    private boolean closed;
    static int openCount;

    MemDataSet(List<Object[]> rows, RowMeta rowMeta) {
        this.rows = rows;
        this.rowMeta = rowMeta;
        openCount++;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object[] values = rows.get(pos++);
        return field -> {
            Object v = values[rowMeta.getFieldIndex(field)];
            return v == null ? null : v.toString();
        };
    }

    // Copies and ranges start from the rows not yet read; like the platform, count consumes them.
    @Override
    public DataSet copy() {
        return new MemDataSet(rows.subList(pos, rows.size()), rowMeta);
    }

    @Override
    public int count(String field, boolean distinct) {
        int idx = rowMeta.getFieldIndex(field);
        Set<Object> seen = new HashSet<>();
        int n = 0;
        for (; pos < rows.size(); pos++) {
            Object v = rows.get(pos)[idx];
            if (v != null && (!distinct || seen.add(v))) {
                n++;
            }
        }
        return n;
    }

    @Override
    public DataSet range(int start, int length) {
        int from = Math.min(pos + Math.max(start, 0), rows.size());
        int to = Math.min(from + Math.max(length, 0), rows.size());
        return new MemDataSet(rows.subList(from, to), rowMeta);
    }

    @Override
    public void close() {
        pos = rows.size();
        if (!closed) {
            closed = true;
            openCount--;
        }
    }
}
