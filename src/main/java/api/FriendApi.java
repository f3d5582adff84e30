package api;

import com.quaneren.phonelocation.bean.JPushBean;
import com.quaneren.phonelocation.bean.eventbus.DialogRequestFriendEvent;
import com.quaneren.phonelocation.bean.eventbus.RequestFriendEvent;
import com.quaneren.phonelocation.bean.eventbus.RequestListEvent;
import com.quaneren.phonelocation.net.net.ApiHomeQueryIsFriendResponse;
import com.quaneren.phonelocation.net.net.ApiResponse;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.PagedList;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.FriendListDto;
import com.quaneren.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

/**
 * Friend requests. Each call runs off the main thread and posts its result on EventBus.
 */
public class FriendApi {

    private static final String REQUEST_FAILED = "请求失败，请重试";

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * One page of the user's friends, posted as PagedList&lt;UserVO&gt;. Nothing is posted when the
     * request fails.
     */
    public static void requestFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = service().friendList(dto);
            if (response != null && response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            }
        });
    }

    /**
     * One page of the friend requests waiting for the user's answer, posted as RequestListEvent.
     * Nothing is posted when the request fails.
     */
    public static void requestFriendRequestList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<JPushBean>> response = service().friendRequestList(dto);
            if (response != null && response.success() && response.getData() != null) {
                EventBus.getDefault().post(new RequestListEvent()
                        .setTotalPage(response.getData().getTotalPages())
                        .setjPushBeanList(response.getData().getContent()));
            }
        });
    }

    /**
     * Accepts or denies a friend request. An accepted request changes the friend list, so
     * RequestFriendEvent is posted to reload it.
     */
    public static void processRequestFriend(ProcessRequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().processRequestFriend(dto);
            if (response != null && response.success() && dto.isAccept()) {
                EventBus.getDefault().post(new RequestFriendEvent());
            }
        });
    }

    /**
     * Home screen query whether the number can be added, posted as ApiHomeQueryIsFriendResponse
     * (101 not registered, 102 already a friend).
     */
    public static void queryIsFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiHomeQueryIsFriendResponse response = service().homeQueryIsFriend(dto);
            if (response == null) {
                response = new ApiHomeQueryIsFriendResponse();
                response.setCode(-1).setMessage(REQUEST_FAILED);
            }
            EventBus.getDefault().post(response);
        });
    }

    /**
     * Sends a friend request from AddFriendDialog, posted as DialogRequestFriendEvent.
     */
    public static void sendFriendRequest(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = sendRequest(dto);
            EventBus.getDefault().post(new DialogRequestFriendEvent()
                    .setCode(response.getCode())
                    .setMsg(response.getMessage())
                    .setSucces(response.success()));
        });
    }

    /**
     * Sends a friend request from AddFriendActivity, posted as ApiResponse (101 not registered).
     */
    public static void addFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> EventBus.getDefault().post(sendRequest(dto)));
    }

    private static ApiResponse sendRequest(RequestFriendDto dto) {
        ApiResponse response = service().requestFriend(dto);
        if (response == null) {
            response = new ApiResponse().setCode(-1).setMessage(REQUEST_FAILED);
        }
        return response;
    }
}
