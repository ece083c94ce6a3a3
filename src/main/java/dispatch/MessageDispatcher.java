package dispatch;

import app.http.ErrorResponse;
import app.net.AnalyticsLogger;
import app.net.HttpCallbacks;
import app.net.RequestFactory;

import com.alibaba.fastjson.JSON;
import com.melnodex.msg.ad.UserAgentCache;
import com.melnodex.msg.analysis.message.Message;
import com.melnodex.msg.utils.NetworkStateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Queues analytics messages and posts them together as one "bulk" request to the collector
 * (AnalyticsLogger.LOG_URL). A message leaves the queue only when its post succeeds.
 */
public class MessageDispatcher {
    public static final MessageDispatcher instance = new MessageDispatcher();

    public final List<Message> queue = new ArrayList<>();
    public boolean sending = false;

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /**
     * Queues the message; with immediately set the queue is sent at once.
     */
    public synchronized void dispatch(Message message, boolean immediately) {
        queue.add(message);
        if (immediately) {
            flush();
        }
    }

    /**
     * Sends what is queued once a connection is back.
     */
    public void onNetworkChanged() {
        if (NetworkStateUtil.isConnected()) {
            flush();
        }
    }

    /**
     * Posts every queued message in one request, unless a post is still under way.
     */
    public synchronized void flush() {
        if (sending || queue.isEmpty()) {
            return;
        }
        final List<Message> batch = new ArrayList<>(queue);
        sending = true;
        RequestFactory.createRequest().execute(
                AnalyticsLogger.buildBulkRequest(JSON.toJSONString(batch),
                        UserAgentCache.getInstance().getUserAgent(false)), null, false,
                new HttpCallbacks.EmptyResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        synchronized (MessageDispatcher.this) {
                            queue.removeAll(batch);
                            sending = false;
                        }
                    }
                },
                new HttpCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ErrorResponse response) {
                        synchronized (MessageDispatcher.this) {
                            sending = false;
                        }
                    }
                }, true, true);
    }
}
