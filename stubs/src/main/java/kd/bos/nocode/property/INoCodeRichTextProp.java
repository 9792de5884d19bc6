// Stand-in for the platform's INoCodeRichTextProp.
package kd.bos.nocode.property;

public interface INoCodeRichTextProp {
}
