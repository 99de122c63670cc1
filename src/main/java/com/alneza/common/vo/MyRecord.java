/*
 * A string-keyed map of loosely typed values with a chainable setter.
 */
package com.alneza.common.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 键值记录（如下单时的 sku 库存记录：productId、num、attrValueId、attrValueVersion）
 */
public class MyRecord {

    private final Map<String, Object> columns = new HashMap<>();

    public MyRecord set(String key, Object value) {
        columns.put(key, value);
        return this;
    }

    public Integer getInt(String key) {
        Object value = columns.get(key);
        // A missing key gives null and any Number is narrowed, so a Long becomes an int. A
        // non-number value, such as the String "5", throws ClassCastException.
        return value == null ? null : ((Number) value).intValue();
    }
}
