// Stand-in for the platform's INoCodeGraphicDisplayProp.
package kd.bos.nocode.property;

public interface INoCodeGraphicDisplayProp {
}
