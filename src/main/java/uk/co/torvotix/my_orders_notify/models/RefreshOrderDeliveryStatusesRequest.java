/*
 * Request body carrying order ids, serialized by Gson as a list under the "orders" key.
 */
package uk.co.torvotix.my_orders_notify.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RefreshOrderDeliveryStatusesRequest {

    @SerializedName("orders")
    private List<Integer> mOrderIds;

    public RefreshOrderDeliveryStatusesRequest(List<Integer> orders) {

        this.mOrderIds = orders;
    }
}
