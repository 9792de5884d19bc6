// Stand-in for the platform's StringType.
package kd.bos.algo.datatype;

public class StringType extends kd.bos.algo.DataType {
}
