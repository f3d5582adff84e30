/*
 * Runs the login request on a network-io thread and reports its outcome as a LoginResponseBean on
 * EventBus, so the caller learns the result through a subscriber rather than a return value.
 */
package api;

import com.quaneren.phonelocation.net.LoginResponseBean;
import com.quaneren.phonelocation.net.ResponseHeadBean;
import com.quaneren.phonelocation.net.net.AppExecutors;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

import login.LoginManager;

/**
 * Account requests of the login screen.
 */
public class AccountApi {

    /**
     * Posts LoginResponseBean whose head carries the server's code ("0" on success) and message.
     */
    public static void login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = LoginManager.requestLogin(userName, password);
            ResponseHeadBean head = new ResponseHeadBean();
            // A null response still produces an event, with code "-1" and the same retry text
            // FriendApi uses as REQUEST_FAILED, so every call posts exactly one bean.
            if (response == null) {
                head.setResultCode("-1").setResultMsg("请求失败，请重试");
            } else {
                // The int code is turned into a string, for example 0 becomes "0".
                head.setResultCode(String.valueOf(response.getCode())).setResultMsg(response.getMessage());
            }
            LoginResponseBean bean = new LoginResponseBean();
            bean.setHead(head);
            EventBus.getDefault().post(bean);
        });
    }
}
