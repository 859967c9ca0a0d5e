package kd.occ.ocbase.common.pagemodel;

/**
 * Field names of the item form ocdbd_iteminfo. They are used both as query fields and as the
 * keys to read the result rows.
 */
public class OcdbdItemInfo {

    /**
     * 商品分类标准
     */
    public static final String Q_EF_classstandardid = "classstandardid";

    /**
     * 商品分类
     */
    public static final String Q_EF_goodsclasssid = "goodsclassid";
}
