/*
 * Fetches one user's track for one day on a background thread and posts the list on EventBus; a
 * failed request still posts, so a subscriber waiting for the track always gets an answer.
 */
package api;

import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Track queries.
 */
public class QueryClient {

    /**
     * The reports of one user on one day, posted as List&lt;LocationHistory&gt;; an empty list when
     * the request failed.
     */
    public static void queryLocationHistory(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<LocationHistory>> response = HttpUtils.getInstance()
                    .getService(CommonApiService.class).queryLocationHistory(dto);
            // A null response, an error code and a missing data field all fall through to the else
            // branch.
            if (response != null && response.success() && response.getData() != null) {
                EventBus.getDefault().post(response.getData());
            } else {
                // To a subscriber, this empty list looks the same as a day with no reports.
                EventBus.getDefault().post(new ArrayList<LocationHistory>());
            }
        });
    }
}
