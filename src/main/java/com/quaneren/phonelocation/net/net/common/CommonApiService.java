/*
 * Declares the client's server calls in four groups: account, friends, location and payment. Each
 * call takes a request object that extends BaseDto. Each returns an ApiResponse, a DataResponse
 * wrapping a typed payload, or, for homeQueryIsFriend, an ApiHomeQueryIsFriendResponse.
 * LoginManager.requestLogin gets an implementation from HttpUtils.getService and calls login. The
 * paged calls take FriendListDto's zero-based page index and return a PagedList, whose totalPages
 * tells the caller when to stop. Payment runs products, then createOrder, then orderStatus with
 * the orderNo from createOrder's OrderVO.
 */
package com.quaneren.phonelocation.net.net.common;

import com.quaneren.phonelocation.bean.JPushBean;
import com.quaneren.phonelocation.net.net.ApiHomeQueryIsFriendResponse;
import com.quaneren.phonelocation.net.net.ApiResponse;
import com.quaneren.phonelocation.net.net.BaseDto;
import com.quaneren.phonelocation.net.net.DataResponse;
import com.quaneren.phonelocation.net.net.PagedList;
import com.quaneren.phonelocation.net.net.common.dto.AddLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.AskForLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.CreateOrderDto;
import com.quaneren.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.quaneren.phonelocation.net.net.common.dto.FriendListDto;
import com.quaneren.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.quaneren.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.quaneren.phonelocation.net.net.common.dto.LastLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.LoginDto;
import com.quaneren.phonelocation.net.net.common.dto.OrderStatusDto;
import com.quaneren.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.quaneren.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.quaneren.phonelocation.net.net.common.dto.RegisterDto;
import com.quaneren.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.quaneren.phonelocation.net.net.common.dto.RequestFriendDto;
import com.quaneren.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.quaneren.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.quaneren.phonelocation.net.net.common.vo.LocationHistory;
import com.quaneren.phonelocation.net.net.common.vo.LoginVO;
import com.quaneren.phonelocation.net.net.common.vo.OrderVO;
import com.quaneren.phonelocation.net.net.common.vo.ProductVO;
import com.quaneren.phonelocation.net.net.common.vo.UserFeatureVO;
import com.quaneren.phonelocation.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * The server's calls. Each method is a blocking POST to {@code <server>/api/<method name>} with
 * its argument as the JSON body; it returns null when the server cannot be reached. Call it off
 * the main thread.
 */
public interface CommonApiService {

    // ========== 账号 ==========

    /**
     * 服务器配置（注册前即可请求）
     */
    DataResponse<Map<String, String>> config(BaseDto dto);

    /**
     * On success the LoginVO holds the session token, the server config and the user's features;
     * LoginManager.requestLogin stores it together with the credentials.
     */
    DataResponse<LoginVO> login(LoginDto dto);

    /**
     * Sends a registration code to the phone in SendSmsCodeDto; that code goes into RegisterDto's
     * smsCode.
     */
    ApiResponse sendSmsCode(SendSmsCodeDto dto);

    /**
     * Creates the account; the answer carries no data, only success and a message.
     */
    ApiResponse register(RegisterDto dto);

    /**
     * Removes the logged-in account; success or failure comes back as an ApiResponse.
     */
    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    // ========== 好友 ==========

    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    /**
     * 发给本人、尚未处理的好友请求
     */
    DataResponse<PagedList<JPushBean>> friendRequestList(FriendListDto dto);

    /**
     * Accepts or declines one request from friendRequestList, picked by its requestId.
     */
    ApiResponse processRequestFriend(ProcessRequestFriendDto dto);

    /**
     * 首页查询：对方是否已注册、是否已是好友
     */
    ApiHomeQueryIsFriendResponse homeQueryIsFriend(RequestFriendDto dto);

    /**
     * Sends a friend request to otherUserName with friendRemark; homeQueryIsFriend takes the same
     * DTO.
     */
    ApiResponse requestFriend(RequestFriendDto dto);

    // ========== 位置 ==========

    ApiResponse addLocation(AddLocationDto dto);

    /**
     * Returns one record, the caller's own when LastLocationDto has no otherUserName.
     */
    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    /**
     * The records of one person for the day given in QueryLocationHistoryDto.
     */
    DataResponse<List<LocationHistory>> queryLocationHistory(QueryLocationHistoryDto dto);

    /**
     * Whether the named user's location can be seen, as switched by setShareMyLocation.
     */
    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    /**
     * Switches whether friends may view the caller's location.
     */
    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    /**
     * Asks a friend to allow viewing; the requestCode lets the reply be matched to this request.
     */
    ApiResponse askForFriendLocation(AskForLocationDto dto);

    /**
     * Answers a friend's askForFriendLocation, returning the same requestCode with agreement true
     * or false.
     */
    ApiResponse replyAskForFriendLocation(ReplyAskForFriendLocationDto dto);

    /**
     * Boolean answer for the city named in IsCityFreeDto.
     */
    DataResponse<Boolean> isCityFree(IsCityFreeDto dto);

    // ========== 支付 ==========

    DataResponse<List<ProductVO>> products(BaseDto dto);

    /**
     * Places an order; the OrderVO's pay parameters go to the payment SDK, and its orderNo goes to
     * orderStatus.
     */
    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    /**
     * Reads one order's PayStatusEnum by its orderNo.
     */
    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);

    /**
     * The features the user holds, the same kind of list that LoginVO carries after login.
     */
    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);
}
