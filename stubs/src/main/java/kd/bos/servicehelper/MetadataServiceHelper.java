// Stand-in for the host platform's API: entity metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.standin.Metadata;

public final class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.get(entityName);
    }
}
