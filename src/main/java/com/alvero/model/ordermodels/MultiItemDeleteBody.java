package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Member item ids to remove from an order in one request.
 */
public class MultiItemDeleteBody {

    @SerializedName("member_item_id_list")
    private List<String> memberItemIdList = null;

    public List<String> getMemberItemIdList() {
        return memberItemIdList;
    }

    public void setMemberItemIdList(List<String> memberItemIdList) {
        this.memberItemIdList = memberItemIdList;
    }
}
