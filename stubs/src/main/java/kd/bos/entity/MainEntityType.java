// Stand-in for the host platform's API: the type of an entity (a form's main data).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Kind;
import kd.bos.standin.Prop;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name, null);
    }

    /** The header fields by their declared names, without the primary key and the entries. */
    public Map<String, Prop> getFields() {
        Map<String, Prop> fields = new LinkedHashMap<>();
        for (Prop prop : getProperties().values()) {
            if (prop.kind != Kind.ENTRY && !"id".equals(prop.name)) {
                fields.put(prop.name, prop);
            }
        }
        return fields;
    }
}
