// Stand-in for the host platform's API: the query engine behind the service helpers. It flattens
// records over the entries a query touches, filters the flat rows and projects the select list.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** A record together with one row (or none) of each entry the query touches. */
    static final class Flat {
        final DynamicObject record;
        final Map<String, DynamicObject> rows;

        Flat(DynamicObject record, Map<String, DynamicObject> rows) {
            this.record = record;
            this.rows = rows;
        }
    }

    /** One column of a select list: its path and the name the row gives it. */
    static final class Column {
        final String path;
        final String name;

        Column(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    /** Flat rows of an entity passing the filters, in the requested order, as the query sees them. */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        MainEntityType type = Metadata.get(entity);
        List<Column> columns = columns(select);
        DynamicObjectType rowType = new DynamicObjectType(type.getName(), null);
        for (Column column : columns) {
            rowType.addProperty(new Prop(column.name, rowKind(type, column.path), null, null));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Flat flat : select(type, columns, filters, orderBy)) {
            DynamicObject row = new DynamicObject(rowType);
            for (Column column : columns) {
                // Values go straight into the row's map under the lower-case column name, the same
                // form property lookups use, so an alias X can be read back as x or X.
                row.values().put(column.name.toLowerCase(Locale.ROOT), eval(type, flat, column.path));
            }
            result.add(row);
        }
        return result;
    }

    /** The same rows as query, as a DataSet whose column types follow the fields. */
    public static DataSet queryDataSet(String entity, String select, QFilter[] filters, String orderBy) {
        MainEntityType type = Metadata.get(entity);
        List<Column> columns = columns(select);
        Field[] fields = new Field[columns.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(columns.get(i).name, dataType(rowKind(type, columns.get(i).path)));
        }
        RowMeta meta = new RowMeta(fields);
        List<Object[]> rows = new ArrayList<>();
        for (Flat flat : select(type, columns, filters, orderBy)) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = fields[i].getDataType().coerce(eval(type, flat, columns.get(i).path));
            }
            rows.add(values);
        }
        return new DataSet(meta, rows);
    }

    /** The stored records (not copies) for which some flat row passes every filter. */
    public static List<DynamicObject> records(String entity, QFilter[] filters) {
        MainEntityType type = Metadata.get(entity);
        Set<DynamicObject> matched = new LinkedHashSet<>();
        // A record that matches through several entry rows is kept once, in store order.
        for (Flat flat : flatten(type, entries(type, filterPaths(filters)), filters)) {
            matched.add(flat.record);
        }
        return new ArrayList<>(matched);
    }

    private static List<Flat> select(MainEntityType type, List<Column> columns, QFilter[] filters, String orderBy) {
        // filterPaths builds a new list, so adding the select and order paths to it leaves the
        // filters untouched.
        List<String> paths = filterPaths(filters);
        List<String[]> order = orderBy(orderBy);
        for (Column column : columns) {
            paths.add(column.path);
        }
        for (String[] item : order) {
            paths.add(item[0]);
        }
        List<Flat> flats = flatten(type, entries(type, paths), filters);
        if (!order.isEmpty()) {
            Comparator<Flat> comparator = null;
            for (String[] item : order) {
                // Ascending order puts nulls first, and reversing a "desc" item puts them last.
                Comparator<Flat> next = (a, b) -> Values.compareNullsFirst(eval(type, a, item[0]), eval(type, b, item[0]));
                if ("desc".equals(item[1])) {
                    next = next.reversed();
                }
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            flats.sort(comparator);
        }
        return flats;
    }

    /** Every record crossed with the rows of each named entry; an empty entry gives one null row. */
    private static List<Flat> flatten(MainEntityType type, List<String> entries, QFilter[] filters) {
        List<Flat> result = new ArrayList<>();
        for (DynamicObject record : Store.records(type.getName())) {
            // Each record is crossed with its entry rows: entries with 2 and 3 rows give 2 × 3 = 6
            // flat rows, each then tested against the filters.
            List<Map<String, DynamicObject>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (String entry : entries) {
                List<Map<String, DynamicObject>> next = new ArrayList<>();
                DynamicObjectCollection rows = record.getDynamicObjectCollection(entry);
                for (Map<String, DynamicObject> combo : combos) {
                    // An empty entry still yields one combination with a null row, so its record
                    // is kept and any path into that entry reads as null.
                    if (rows.isEmpty()) {
                        Map<String, DynamicObject> copy = new LinkedHashMap<>(combo);
                        copy.put(entry, null);
                        next.add(copy);
                    }
                    for (DynamicObject row : rows) {
                        Map<String, DynamicObject> copy = new LinkedHashMap<>(combo);
                        copy.put(entry, row);
                        next.add(copy);
                    }
                }
                combos = next;
            }
            for (Map<String, DynamicObject> combo : combos) {
                Flat flat = new Flat(record, combo);
                if (test(type, flat, filters)) {
                    result.add(flat);
                }
            }
        }
        return result;
    }

    /** The entries (by lower-case name) that the paths go through. */
    private static List<String> entries(MainEntityType type, Collection<String> paths) {
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            Prop head = type.getProperty(path.split("\\.")[0]);
            if (head != null && head.kind == Kind.ENTRY) {
                entries.add(head.name.toLowerCase(Locale.ROOT));
            }
        }
        return new ArrayList<>(entries);
    }

    /** The value of a path on a flat row; a reference gives its id. */
    static Object eval(MainEntityType type, Flat flat, String path) {
        String[] segments = path.trim().split("\\.");
        DynamicObject current = flat.record;
        DynamicObjectType currentType = type;
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            Prop prop = currentType.getProperty(segment);
            boolean last = i == segments.length - 1;
            if (prop == null && last && current != null) {
                // "ref_id" and other forms the object itself resolves.
                return current.raw(segment);
            }
            if (prop == null) {
                throw new IllegalArgumentException("Entity " + currentType.getName() + " has no property " + segment);
            }
            if (prop.kind == Kind.ENTRY) {
                current = flat.rows.get(prop.name.toLowerCase(Locale.ROOT));
                currentType = prop.entryType;
                if (current == null) {
                    return null;
                }
                continue;
            }
            Object value = current.raw(prop.name);
            if (last) {
                return value;
            }
            if (prop.kind != Kind.REF) {
                throw new IllegalArgumentException("Property " + prop.name + " of " + currentType.getName() + " is not a reference");
            }
            // A path "ref.id" gives the stored id without looking up the referenced record.
            if (i + 1 == segments.length - 1 && "id".equalsIgnoreCase(segments[i + 1])) {
                return value;
            }
            // An undescribed target or a missing record makes the whole path null.
            current = prop.target == null ? null : Store.stored(prop.target, value);
            if (current == null) {
                return null;
            }
            currentType = current.getDynamicObjectType();
        }
        // This is reached only when the path ends on an entry, so it gives that entry row's id.
        return current == null ? null : current.getPkValue();
    }

    /** The kind of the value a path gives on a query row: references become ids. */
    private static Kind rowKind(MainEntityType type, String path) {
        String[] segments = path.trim().split("\\.");
        DynamicObjectType currentType = type;
        for (int i = 0; i < segments.length; i++) {
            Prop prop = currentType.getProperty(segments[i]);
            if (prop == null) {
                // A name the type does not declare gives a Long id column.
                return Kind.ID;
            }
            boolean last = i == segments.length - 1;
            if (prop.kind == Kind.ENTRY) {
                currentType = prop.entryType;
                continue;
            }
            if (last || prop.kind != Kind.REF || prop.target == null) {
                return prop.kind == Kind.REF ? Kind.ID : prop.kind;
            }
            if (i + 1 == segments.length - 1 && "id".equalsIgnoreCase(segments[i + 1])) {
                return Kind.ID;
            }
            currentType = Metadata.get(prop.target);
        }
        return Kind.ID;
    }

    /**
     * Every other kind, references and ids included, becomes a Long column.
     */
    static DataType dataType(Kind kind) {
        switch (kind) {
            case TEXT:
                return DataType.StringType;
            case INT:
                return DataType.IntegerType;
            case DECIMAL:
                return DataType.BigDecimalType;
            case DATE:
                return DataType.DateType;
            case BOOLEAN:
                return DataType.BooleanType;
            default:
                return DataType.LongType;
        }
    }

    /** "a, b.c as x, d y": each column's path and the name a row gives it. */
    private static List<Column> columns(String select) {
        List<Column> columns = new ArrayList<>();
        for (String item : select.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            // "b.c as x" and "b.c x" both name the column x; any other shape keeps the path as its
            // name.
            String name = words.length == 3 && "as".equalsIgnoreCase(words[1]) ? words[2]
                    : words.length == 2 ? words[1] : words[0];
            columns.add(new Column(words[0], name));
        }
        return columns;
    }

    private static List<String[]> orderBy(String orderBy) {
        List<String[]> order = new ArrayList<>();
        if (orderBy == null) {
            return order;
        }
        for (String item : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                // Directions are lower-cased and only "desc" reverses, so any other word sorts
                // ascending.
                order.add(new String[]{words[0], words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : "asc"});
            }
        }
        return order;
    }

    private static List<String> filterPaths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                addPaths(filter, paths);
            }
        }
        return paths;
    }

    private static void addPaths(QFilter filter, List<String> paths) {
        if (filter == null) {
            return;
        }
        // A comma-separated property, as ftlike filters use, contributes each of its fields as a
        // path.
        for (String property : filter.getProperty().split(",")) {
            paths.add(property.trim());
        }
        for (QFilter.QFilterNest nest : filter.getNests()) {
            addPaths(nest.getFilter(), paths);
        }
    }

    /** All filters hold (null elements are skipped). */
    private static boolean test(MainEntityType type, Flat flat, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(type, flat, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The filter's own condition, then its and/or parts folded left to right. */
    private static boolean test(MainEntityType type, Flat flat, QFilter filter) {
        boolean result = condition(type, flat, filter);
        for (QFilter.QFilterNest nest : filter.getNests()) {
            // There is no precedence: a.or(b).and(c) is evaluated as (a || b) && c, and a part
            // that can no longer change the result is not evaluated.
            if (nest.isAnd()) {
                result = result && test(type, flat, nest.getFilter());
            } else {
                result = result || test(type, flat, nest.getFilter());
            }
        }
        return result;
    }

    private static boolean condition(MainEntityType type, Flat flat, QFilter filter) {
        String op = filter.getCP().trim().toLowerCase(Locale.ROOT);
        Object expected = filter.getValue();
        if ("ftlike".equals(op)) {
            for (String field : filter.getProperty().split(",")) {
                Object value = eval(type, flat, field);
                for (Object word : toList(expected)) {
                    if (value != null && word != null && String.valueOf(value).toLowerCase(Locale.ROOT)
                            .contains(String.valueOf(word).toLowerCase(Locale.ROOT))) {
                        return true;
                    }
                }
            }
            return false;
        }
        Object value = eval(type, flat, filter.getProperty());
        switch (op) {
            case "is null":
                // An empty string counts as null for both null tests.
                return value == null || "".equals(value);
            case "is not null":
                return value != null && !"".equals(value);
            case "in":
            case "not in": {
                boolean found = false;
                for (Object item : toList(expected)) {
                    found |= value != null && item != null && Values.compare(value, item) == 0;
                }
                // A null value fails both "in" and "not in".
                return "in".equals(op) ? found : value != null && !found;
            }
            case "like":
                // Only % and _ are translated, so other regex characters in the pattern keep their
                // regex meaning, unlike SQL LIKE, where only % and _ are special; the match also
                // ignores case.
                return value != null && expected != null && Pattern.compile(
                        String.valueOf(expected).replace("%", ".*").replace("_", "."), Pattern.CASE_INSENSITIVE)
                        .matcher(String.valueOf(value)).matches();
            default:
                break;
        }
        // Any other comparison with a null side is false.
        if (value == null || expected == null) {
            return false;
        }
        return Values.holds(op, Values.compare(value, expected));
    }

    /** An array or collection as a list; a single value as a one-element list. */
    static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }
}
