/*
 * Loads a page of group orders for a user with cursor paging: uid, the lastId cursor and a page
 * size go into a GroupOrderList request, which is sent by GET and parsed as GroupResponse.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;

import com.jalvirex.caipiao.net.NetClient;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.GroupOrderList;
import com.jalvirex.caipiao.response.GroupResponse;

public class GroupOrderListTask extends BaseNetTask<MyLotteryRequest, Void, GroupResponse> {

    /**
     * Sent as uid; this task takes the user id from its caller instead of reading it from
     * UserSession as FocusListTask does.
     */
    private String uid;
    private String lastId;
    /**
     * Sent as page_size exactly as the constructor received it, with no bound check.
     */
    private int pageSize;

    public GroupOrderListTask(Context context, boolean showWaittingDialog,
                              String uid, String lastId, int pageSize) {
        super(context, showWaittingDialog);
        this.uid = uid;
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    protected GroupResponse doRequest(MyLotteryRequest... params) throws Throwable {

        GroupOrderList groupOrderList = new GroupOrderList();
        groupOrderList.uid = uid;
        groupOrderList.last_id = lastId;
        groupOrderList.page_size = pageSize;

        return NetClient.getAndParse("http://app.lotteryservice.example/group/order_list_v2",
                groupOrderList, GroupResponse.class);
    }

}
