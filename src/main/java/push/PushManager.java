package push;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quaneren.phonelocation.bean.JPushBean;
import com.quaneren.phonelocation.bean.eventbus.AskFriendLocationEvent;
import com.quaneren.phonelocation.bean.eventbus.ReplyAskForFriendLocationMsg;
import com.quaneren.phonelocation.bean.eventbus.UpdataAskFriendLocationEvent;

import java.util.ArrayList;
import java.util.List;

import cache.ReplyCache;
import de.greenrobot.event.EventBus;

/**
 * Receives the push messages of the server and hands them to the app on the main thread: a friend
 * request and the answer to one go to the screen on top (the listener added last, since every
 * screen adds itself in onCreate and removes itself in onDestroy); a request for the user's
 * location and a friend's answer to one are posted as UpdataAskFriendLocationEvent, and an answer
 * that allows the request is kept in ReplyCache until it is used.
 */
public class PushManager {

    public static final String TYPE_FRIEND_REQUEST = "FRIEND_REQUEST";
    public static final String TYPE_FRIEND_REQUEST_RESULT = "FRIEND_REQUEST_RESULT";
    public static final String TYPE_ASK_LOCATION = "ASK_LOCATION";
    public static final String TYPE_REPLY_LOCATION = "REPLY_LOCATION";

    private static final PushManager instance = new PushManager();

    private final List<PushListener> listeners = new ArrayList<>();
    private final Gson gson = new Gson();

    public interface PushListener {
        void onFriendRequest(JPushBean jPushBean);

        void onFriendRequestResult(JPushBean jPushBean);
    }

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void addListener(PushListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    /**
     * One message of the push service: its type and its content (JSON of a JPushBean for the
     * friend-request types, of a ReplyAskForFriendLocationMsg for the location types).
     */
    public void handleMessage(final String type, final String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch(type, content);
            }
        });
    }

    private void dispatch(String type, String content) {
        if (TYPE_FRIEND_REQUEST.equals(type) || TYPE_FRIEND_REQUEST_RESULT.equals(type)) {
            JPushBean jPushBean = gson.fromJson(content, JPushBean.class);
            if (listeners.isEmpty()) {
                return;
            }
            PushListener top = listeners.get(listeners.size() - 1);
            if (TYPE_FRIEND_REQUEST.equals(type)) {
                top.onFriendRequest(jPushBean);
            } else {
                top.onFriendRequestResult(jPushBean);
            }
        } else if (TYPE_ASK_LOCATION.equals(type) || TYPE_REPLY_LOCATION.equals(type)) {
            ReplyAskForFriendLocationMsg msg = gson.fromJson(content, ReplyAskForFriendLocationMsg.class);
            boolean isReply = TYPE_REPLY_LOCATION.equals(type);
            if (isReply && Boolean.TRUE.equals(msg.getAgreement())) {
                ReplyCache.list.add(msg);
            }
            EventBus.getDefault().post(new UpdataAskFriendLocationEvent(new AskFriendLocationEvent(msg, isReply)));
        }
    }
}
