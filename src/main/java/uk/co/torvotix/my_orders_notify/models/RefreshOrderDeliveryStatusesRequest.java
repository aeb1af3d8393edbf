package uk.co.torvotix.my_orders_notify.models;

import g4.b_2;

import java.util.List;

public class RefreshOrderDeliveryStatusesRequest {

    @b_2("orders")
    private List<Integer> mOrderIds;

    /**
     * Keeps the given list itself, so later changes to it show in the request.
     */
    public RefreshOrderDeliveryStatusesRequest(List<Integer> orders) {

        this.mOrderIds = orders;
    }
}
