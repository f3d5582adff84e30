package cache;

import com.quaneren.phonelocation.bean.eventbus.ReplyAskForFriendLocationMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends' consents to a location request that are not used yet. PushManager adds a reply
 * that allows the request; "立即查看" in MainActivity and a tap on that friend in FriendFragment
 * use it up. Touched on the main thread only.
 */
public class ReplyCache {

    public static final List<ReplyAskForFriendLocationMsg> list = new ArrayList<>();
}
