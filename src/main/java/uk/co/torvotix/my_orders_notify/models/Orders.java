/*
 * Wraps the JSON response that carries the order list. Besides the orders, it holds the shop's
 * business name, opening state, current delivery, collection and quick-collect times, payment
 * status and app-update advice. Gson fills every field from the key named in its SerializedName
 * annotation, and each getter returns its value unchanged. Unlike the order models it is not
 * Parcelable, so it only lives where it was parsed.
 */
package uk.co.torvotix.my_orders_notify.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Orders {

    @SerializedName("orders")
    private List<Order> mOrders = new ArrayList<>();

    @SuppressWarnings("unused")
    @SerializedName("business_name")
    private String mBusinessName;

    @SerializedName("payment_overdue")
    private boolean mPaymentOverdue;

    @SerializedName("status")
    private String mStatus;

    @SuppressWarnings("unused")
    @SerializedName("current_delivery_time")
    private String mCurrentDeliveryTime;

    @SuppressWarnings("unused")
    @SerializedName("current_colletion_time")
    private String mCurrentCollectionTime;

    /**
     * Mapped from "current_beat_the_queue_time", the same key naming Order uses for its
     * quick-collect time.
     */
    @SerializedName("current_beat_the_queue_time")
    private String mCurrentQuickCollectTime;

    /**
     * Open-for-business and manually-closed arrive as separate flags, and the code does not derive
     * one from the other.
     */
    @SerializedName("open_for_business")
    private boolean mOpenForBusiness;

    @SerializedName("manually_closed")
    private boolean mManuallyClosed;

    @SuppressWarnings("unused")
    @SerializedName("app_update_recommended")
    private boolean mAppUpdateRecommended;

    @SuppressWarnings("unused")
    @SerializedName("app_update_required")
    private boolean mAppUpdateRequired;

    @SuppressWarnings("unused")
    @SerializedName("recommended_app_version")
    private String mRecommendedAppVersion;

    public boolean appUpdateRecommended() {

        return mAppUpdateRecommended;
    }

    public boolean appUpdateRequired() {

        return mAppUpdateRequired;
    }

    public String getBusinessName() {

        return mBusinessName;
    }

    public String getCurrentCollectionTime() {

        return mCurrentCollectionTime;
    }

    public String getCurrentDeliveryTime() {

        return mCurrentDeliveryTime;
    }

    public String getCurrentQuickCollectTime() {

        return mCurrentQuickCollectTime;
    }

    public List<Order> getOrders() {

        return mOrders;
    }

    public String getRecommendedAppVersion() {

        return mRecommendedAppVersion;
    }

    public String getStatus() {

        return mStatus;
    }

    public boolean isManuallyClosed() {

        return mManuallyClosed;
    }

    public boolean isOpenForBusiness() {

        return mOpenForBusiness;
    }

    public boolean paymentOverdue() {

        return mPaymentOverdue;
    }
}
