/*
 * Declares the backend endpoints for Retrofit. Every one is a POST whose JSON body is a map built
 * by the caller, and the relative path comes from NetworkClient constants, so the act query
 * travels in the URL. Most methods return the raw ResponseBody for the caller to parse. A few
 * return ApiResult or BosToken, decoded by the Gson converter that NetworkClient registers. A Call
 * does nothing until executed or enqueued, and whether it passes through the disk cache depends on
 * which Retrofit instance created the service.
 */
package app.net2;

import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BosToken;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Each map argument becomes the entire request body. When the caching client is used, that body
 * also feeds CacheInterceptor's key, so different map contents give different cache entries.
 */
public interface ApiService {
    /**
     * 生成订单
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_ORDER_PAY)
    Call<ResponseBody> buyItem(@Body Map<String, Object> betBody);

    /**
     * 验证支付是否成功
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_ORDER_CHECK)
    Call<ResponseBody> checkPayment(@Body Map<String, Object> betBody);

    /**
     * Typed result, so Gson parses the body into BosToken instead of leaving it raw. A body that
     * does not fit BosToken fails in the converter, not at the caller.
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_CLOUD_TOKEN)
    Call<BosToken> queryBosToken(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_GET_MYWORDS)
    Call<ResponseBody> queryMyWork(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_UPDATE_ALL)
    Call<ResponseBody> updateData(@Body Map<String, Object> betBody);

    /**
     * No Content-Type header is declared here, unlike most methods, so the media type comes only
     * from the Gson converter's request body.
     */
    @POST(NetworkClient.PATH_SETTINGS)
    Call<ResponseBody> queryConfig(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_HISTORY)
    Call<ResponseBody> queryHistory(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_COLLECT)
    Call<ResponseBody> collectItem(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_REGISTER)
    Call<ResponseBody> registerUser(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_UNREGISTER)
    Call<ResponseBody> unregisterUser(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_LEVELS)
    Call<ResponseBody> queryLevels(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_LEVEL)
    Call<ResponseBody> queryLevel(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_CWALL)
    Call<ResponseBody> queryWall(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_GLIST)
    Call<ResponseBody> queryGlist(@Body Map<String, Object> betBody);

    /**
     * Typed as ApiResult, so the caller gets the parsed status object rather than the text.
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_SETSTEP)
    Call<ApiResult> setStep(@Body Map<String, Object> betBody);

    /**
     * Like queryConfig, this relies on the converter for the content type.
     */
    @POST(NetworkClient.PATH_WORD_BLIST)
    Call<ResponseBody> queryBlist(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_FAVORLIST)
    Call<ResponseBody> queryFavorList(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_VIP)
    Call<ResponseBody> queryVip(@Body Map<String, Object> betBody);

    /**
     * 成长值记录
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_GROW)
    Call<ResponseBody> queryGrow(@Body Map<String, Object> betBody);

    /**
     * 查询例句
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_EXMPLE)
    Call<ResponseBody> querySentence(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_RANK)
    Call<ResponseBody> queryRank(@Body Map<String, Object> betBody);

    /**
     * Parsed as ApiResult, the same type CacheInterceptor reads to decide whether a reply may be
     * stored.
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_QUERY)
    Call<ApiResult> queryRecord(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_QUERYFAVOR)
    Call<ApiResult> queryFavor(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_LIKE)
    Call<ApiResult> likeItem(@Body Map<String, Object> betBody);

    /**
     * Deletion is also a POST with the item identified in the map body, so with the caching client
     * a repeated identical delete within six hours can be answered from disk.
     */
    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_DELETE)
    Call<ApiResult> deleteItem(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_WORD_LIBRARY)
    Call<ResponseBody> queryLibrary(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_CENSOR_IMG)
    Call<ResponseBody> checkImage(@Body Map<String, Object> betBody);

    @Headers("Content-Type: application/json")
    @POST(NetworkClient.PATH_CENSOR_TXT)
    Call<ResponseBody> checkText(@Body Map<String, Object> betBody);
}
