// Stand-in for the host platform's API: the plain data model the host creates for a form, over the
// form's data object. Row values are those of the entry that declares the field.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Kind;
import kd.bos.standin.Prop;

public class FormDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return entryOf(name).get(rowIndex).get(name);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return dataEntity.getDynamicObjectCollection(entryKey).get(rowIndex);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        if (rowIndex < 0) {
            dataEntity.set(name, value);
        } else {
            entryOf(name).get(rowIndex).set(name, value);
        }
    }

    private DynamicObjectCollection entryOf(String field) {
        for (Prop prop : dataEntity.getDynamicObjectType().getProperties().values()) {
            if (prop.kind == Kind.ENTRY && prop.entryType.getProperty(field) != null) {
                return dataEntity.getDynamicObjectCollection(prop.name);
            }
        }
        throw new IllegalArgumentException("No entry of " + dataEntity.getDynamicObjectType().getName() + " has field " + field);
    }
}
