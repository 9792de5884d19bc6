// Stand-in for the platform's BOSUDFunction (a user-defined expression function).
package kd.bos.entity.function;

public interface BOSUDFunction {

    String getName();
}
