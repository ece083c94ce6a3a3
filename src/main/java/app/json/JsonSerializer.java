package app.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementations in this package return null from parse for null input.
 */
public interface JsonSerializer<T> {
    /**
     * 解析字典类型
     *
     * @param jobj 字典
     */
    T parse(JSONObject jobj) throws JSONException;

    /**
     * 生成的字典
     *
     * @param t 实体类
     */
    JSONObject serialize(T t);

}
