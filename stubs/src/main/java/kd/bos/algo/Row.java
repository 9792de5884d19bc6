// Stand-in for the platform's Row.
package kd.bos.algo;

public interface Row {
    String getString(String field);
}
