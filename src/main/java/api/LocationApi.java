package api;

import com.quaneren.phonelocation.bean.eventbus.RequestLocationEvent;
import com.quaneren.phonelocation.net.net.ApiResponse;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.AddLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.AskForLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.LastLocationDto;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

/**
 * Location requests. Each call runs off the main thread.
 */
public class LocationApi {

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Reports the user's current position.
     */
    public static void addLocation(AddLocationDto dto) {
        AppExecutors.runNetworkIO(() -> service().addLocation(dto));
    }

    /**
     * Asks for the user's own last reported position. Nothing is posted, so an open friend's map
     * is not taken over by it.
     */
    public static void requestLastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> service().lastLocation(dto));
    }

    /**
     * A friend's last reported position, posted as LocationHistory; an empty LocationHistory (no
     * coordinates) when there is none or the request failed.
     */
    public static void getLastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> response = service().lastLocation(dto);
            if (response != null && response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            } else {
                EventBus.getDefault().post(new LocationHistory());
            }
        });
    }

    /**
     * Asks the friend to allow one look at their position, posted as RequestLocationEvent.
     */
    public static void askForLocation(String userName, int requestCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().askForFriendLocation(new AskForLocationDto(userName, requestCode));
            if (response == null) {
                EventBus.getDefault().post(new RequestLocationEvent(-1, "请求失败，请重试"));
            } else {
                EventBus.getDefault().post(new RequestLocationEvent(response.getCode(), response.getMessage()));
            }
        });
    }
}
