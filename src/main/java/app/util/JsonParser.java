/*
 * Static helpers over FastJson that turn JSON text into a typed list, a typed object, one typed
 * field of an object, or a BaseListModel whose list is re-parsed into the given element class.
 */
package app.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.games.aiword.ui.model.BaseListModel;

import java.util.List;

/**
 * FastJson帮助类
 */
public class JsonParser {

    public static <T> List<T> parseArray(String content, Class<T> threadCls) {
        return JSON.parseArray(content, threadCls);
    }

    public static <T> BaseListModel<T> parseBaseListModel(String json, Class<T> threadCls) {
        BaseListModel<T> model = com.alibaba.fastjson.JSON.parseObject(json, new TypeReference<BaseListModel<T>>() {
        });
        // The TypeReference's T is erased at runtime, so list first comes back untyped. It is
        // turned back into text and parsed again with threadCls. This line throws if the JSON has
        // no list.
        model.list = com.alibaba.fastjson.JSON.parseArray(model.list.toString(), threadCls);
        model.addBaseUrl(model.baseUrl);
        return model;
    }

    public static <T> T parseObject(String json, Class<T> threadCls) {
        return JSON.parseObject(json, threadCls);
    }

    public static <T> T parseObjectField(String json, String field, Class<T> threadCls) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        // Parses the whole document, then converts only the named field; a missing field yields
        // null.
        return jsonObject.getObject(field, threadCls);
    }

}
