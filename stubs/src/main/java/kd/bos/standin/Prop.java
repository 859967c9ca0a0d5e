// Stand-in for the host platform's API: one declared property of an entity, entry or query row.
package kd.bos.standin;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Prop {

    public final String name;
    public final Kind kind;
    /** Referenced entity of a REF, or null when the target is not described. */
    public final String target;
    /** Row type of an ENTRY. */
    public final DynamicObjectType entryType;

    public Prop(String name, Kind kind, String target, DynamicObjectType entryType) {
        this.name = name;
        this.kind = kind;
        this.target = target;
        this.entryType = entryType;
    }

    /** The value a property reads as before it is set. */
    public Object defaultValue() {
        switch (kind) {
            case LONG:
            case REF:
            case ID:
                return 0L;
            case INT:
                return 0;
            case DECIMAL:
                return java.math.BigDecimal.ZERO;
            case BOOLEAN:
                return Boolean.FALSE;
            default:
                return null;
        }
    }
}
