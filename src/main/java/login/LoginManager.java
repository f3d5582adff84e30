/*
 * Wraps the login call in two ways. login runs it on the network executor and reports the outcome
 * on EventBus. requestLogin runs it on the caller's thread and, when the server reports success,
 * stores the credentials and LoginVO through CacheUtils.
 */
package login;

import com.quaneren.phonelocation.bean.eventbus.AutoLoginEvent;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.CacheUtils;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.HttpUtils;
import com.quaneren.phonelocation.net.net.common.CommonApiService;
import com.quaneren.phonelocation.net.net.common.dto.LoginDto;
import com.quaneren.phonelocation.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * Logs in with the saved credentials at start-up; the result is posted as AutoLoginEvent.
 */
public class LoginManager {

    public static void login(String userName, String password) {
        // runNetworkIO moves the blocking request off the caller's thread; the event is then
        // posted from that background thread.
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = requestLogin(userName, password);
            // Null means the server could not be reached, which is reported with a fixed retry
            // message.
            if (response == null) {
                EventBus.getDefault().post(new AutoLoginEvent().setSuccess(false).setMsg("请求失败，请重试"));
            } else {
                // Success and message come from the server, so a rejected login still posts an
                // event with the server's text.
                EventBus.getDefault().post(new AutoLoginEvent().setSuccess(response.success()).setMsg(response.getMessage()));
            }
        });
    }

    /**
     * Blocking login request. On success the credentials and the login data are stored.
     */
    public static DataResponse<LoginVO> requestLogin(String userName, String password) {
        DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                .login(new LoginDto(userName, password));
        // Nothing is stored on failure, so credentials stored earlier stay as they were.
        if (response != null && response.success()) {
            CacheUtils.setUserNamePassword(userName, password);
            CacheUtils.setLoginData(response.getData());
        }
        return response;
    }
}
