/*
 * Loads the id and parent of item classes into a child-to-parent map, then walks each class upward
 * through that map to build its chain, starting with the class itself. queryAllItemClassId limits
 * the load to the given standards and returns a chain for every loaded class. queryClassList loads
 * every class and builds one chain.
 */
package kd.occ.ocbase.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Item classes (mdr_item_class): a class together with the classes above it.
 */
public class ItemClassUtil {

    /**
     * 查询分类标准下的全部商品分类
     *
     * @param classStandardIds 分类标准ID
     * @return key=分类ID, value=该分类及其所有上级分类ID
     */
    public static Map<Object, List<Object>> queryAllItemClassId(Set<Long> classStandardIds) {
        // One query covers all the standards, so a chain can only pass through classes of those
        // standards.
        Map<Long, Long> parentMap = parentMap(new QFilter("standard", "in", classStandardIds));
        Map<Object, List<Object>> classMap = new HashMap<>(parentMap.size());
        for (Long classId : parentMap.keySet()) {
            // Example: with parents 3→2, 2→1 and 1→0, class 3 gives [3, 2, 1].
            classMap.put(classId, classChain(classId, parentMap));
        }
        return classMap;
    }

    /**
     * 查询分类节点关联的分类列表：该分类及其所有上级分类ID，分类不存在时返回null
     */
    public static List<Object> queryClassList(long classId) {
        // There is no filter, so every class is loaded again on each call.
        Map<Long, Long> parentMap = parentMap(null);
        // An unknown class gives null, not an empty list.
        return parentMap.containsKey(classId) ? classChain(classId, parentMap) : null;
    }

    private static Map<Long, Long> parentMap(QFilter filter) {
        Map<Long, Long> parentMap = new HashMap<>();
        // A null filter array queries without conditions.
        QFilter[] filters = filter == null ? null : filter.toArray();
        for (DynamicObject itemClass : QueryServiceHelper.query("mdr_item_class", "id,parent", filters)) {
            parentMap.put(itemClass.getLong("id"), itemClass.getLong("parent"));
        }
        return parentMap;
    }

    private static List<Object> classChain(Long classId, Map<Long, Long> parentMap) {
        List<Object> chain = new ArrayList<>();
        // The walk also stops at a parent of 0, and the contains check ends a parent loop after
        // one pass: with 5→6 and 6→5, class 5 gives [5, 6].
        Long current = classId;
        // A parent outside the map (another standard, or none) ends the chain.
        while (current != null && current != 0L && !chain.contains(current)) {
            chain.add(current);
            current = parentMap.get(current);
        }
        return chain;
    }
}
