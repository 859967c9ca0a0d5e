// Stand-in for the host platform's API: the entity metadata the host would hold. It is read from
// the plain resources "entity-metadata.txt" (shipped with the business code) and
// "standin-metadata.txt" (entities only the stand-in needs).
package kd.bos.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public final class Metadata {

    private static final String[] RESOURCES = {"entity-metadata.txt", "standin-metadata.txt"};

    private static Map<String, MainEntityType> entities;

    private Metadata() {
    }

    /** The entity of that name; an undescribed entity is an error, as on the host. */
    public static MainEntityType get(String entityName) {
        // Names match in any case, because entity keys are stored lower-cased.
        MainEntityType type = all().get(entityName.toLowerCase(Locale.ROOT));
        if (type == null) {
            throw new IllegalArgumentException("No metadata for entity " + entityName);
        }
        return type;
    }

    public static synchronized Map<String, MainEntityType> all() {
        if (entities == null) {
            Map<String, MainEntityType> loaded = new LinkedHashMap<>();
            try {
                for (String resource : RESOURCES) {
                    // Every copy of each resource on the class path is read, in order, and a later
                    // entity of the same name replaces an earlier one.
                    Enumeration<URL> urls = Metadata.class.getClassLoader().getResources(resource);
                    while (urls.hasMoreElements()) {
                        parse(urls.nextElement(), loaded);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            entities = Collections.unmodifiableMap(loaded);
        }
        return entities;
    }

    /**
     * Lines: "entity NAME [table T]", "entry NAME [table T]", "subentry NAME", and
     * "FIELD TYPE [TARGET]" with TYPE one of text, long, int, decimal, date, boolean, ref, mref.
     */
    private static void parse(URL url, Map<String, MainEntityType> loaded) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            MainEntityType entity = null;
            DynamicObjectType entry = null;
            DynamicObjectType block = null;
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+");
                // "table T" is recognised only as the third and fourth words of a line.
                String table = words.length >= 4 && "table".equals(words[2]) ? words[3] : null;
                switch (words[0]) {
                    case "entity":
                        entity = new MainEntityType(words[1]);
                        entity.setTableName(table);
                        loaded.put(words[1].toLowerCase(Locale.ROOT), entity);
                        entry = null;
                        block = entity;
                        continue;
                    case "entry":
                        entry = addEntry(entity, words[1], table);
                        block = entry;
                        continue;
                    case "subentry":
                        // A subentry is added to the last entry line of the current entity, so an
                        // entry line must come before it.
                        block = addEntry(entry, words[1], table);
                        continue;
                    default:
                        break;
                }
                // A field line that comes before any entity line is rejected, and so is a one-word
                // line.
                if (block == null || words.length < 2) {
                    throw new IllegalStateException(url + ":" + lineNo + ": unexpected line " + line);
                }
                String target = words.length > 2 ? words[2] : null;
                if ("mref".equals(words[1])) {
                    // Multi-valued base data: an entry whose rows hold the reference "fbasedataid".
                    DynamicObjectType rows = addEntry(block, words[0], null);
                    rows.addProperty(new Prop("fbasedataid", Kind.REF, target, null));
                    continue;
                }
                // A type word that is not a Kind name makes valueOf throw
                // IllegalArgumentException.
                Kind kind = Kind.valueOf(words[1].toUpperCase(Locale.ROOT));
                block.addProperty(new Prop(words[0], kind, kind == Kind.REF ? target : null, null));
            }
        }
    }

    private static DynamicObjectType addEntry(DynamicObjectType owner, String name, String table) {
        DynamicObjectType rowType = new DynamicObjectType(name, owner);
        rowType.setTableName(table);
        owner.addProperty(new Prop(name, Kind.ENTRY, null, rowType));
        return rowType;
    }
}
