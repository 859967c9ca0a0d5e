// Stand-in for the host platform's API: the rows of an entry (or a list of query rows).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType rowType;

    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    /** The type of the rows. */
    public DynamicObjectType getDynamicObjectType() {
        return rowType;
    }

    /** Appends a new, empty row of the collection's row type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        return row;
    }
}
