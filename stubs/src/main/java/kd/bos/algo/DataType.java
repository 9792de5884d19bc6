// Stand-in for the platform's algo column DataType.
package kd.bos.algo;

public abstract class DataType {
}
