// Stand-in for the platform's ISimpleProperty.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
