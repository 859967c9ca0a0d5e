// Stand-in for the host platform's API: the data model of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    void setValue(String name, Object value, int rowIndex);
}
