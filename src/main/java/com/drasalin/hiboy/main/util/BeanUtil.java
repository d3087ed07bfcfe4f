package com.drasalin.hiboy.main.util;

import com.alibaba.fastjson.JSONObject;

public class BeanUtil {
    /**
     * 对象直接的属性copy
     * @param souce
     * @param targetCls
     * @param <T>
     * @return
     */
    public static <T> T copyBean(Object souce, Class<T> targetCls){
        // Copies by round-tripping through fastjson, so only properties that fastjson serializes
        // and the target class can deserialize are carried over.
        return  JSONObject.parseObject(JSONObject.toJSONString(souce),targetCls);
    }
}
