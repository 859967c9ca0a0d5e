// Stand-in for the host platform's API: the type of an entity, of an entry row or of a query row.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.standin.Kind;
import kd.bos.standin.Prop;

public class DynamicObjectType {

    private final String name;
    private final DynamicObjectType parent;
    private final Map<String, Prop> properties = new LinkedHashMap<>();
    private String tableName;

    public DynamicObjectType(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
        addProperty(new Prop("id", Kind.LONG, null, null));
        if (parent != null) {
            addProperty(new Prop("seq", Kind.INT, null, null));
        }
    }

    public String getName() {
        return name;
    }

    /** The entity (or entry) holding this entry type; null for an entity. */
    public DynamicObjectType getParent() {
        return parent;
    }

    /** The entity this type belongs to. */
    public DynamicObjectType getMainType() {
        return parent == null ? this : parent.getMainType();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void addProperty(Prop prop) {
        properties.put(prop.name.toLowerCase(Locale.ROOT), prop);
    }

    /** The property of that name in any case, or null. */
    public Prop getProperty(String propName) {
        return properties.get(propName.toLowerCase(Locale.ROOT));
    }

    public Map<String, Prop> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
