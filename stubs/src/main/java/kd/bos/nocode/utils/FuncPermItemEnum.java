// Stand-in for the platform's FuncPermItemEnum (no-code function permission items).
package kd.bos.nocode.utils;

public enum FuncPermItemEnum {
    view, input, edit, delete
}
