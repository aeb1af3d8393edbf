package uk.co.torvotix.my_orders_notify.models;

import g4.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the order list together with the business's open/closed state, collection and delivery
 * times, and app update flags. Unlike Order it is not Parcelable.
 */
public class Orders {

    /**
     * Starts as an empty list.
     */
    @b_2("orders")
    private List<Order> mOrders = new ArrayList<>();

    @SuppressWarnings("unused")
    @b_2("business_name")
    private String mBusinessName;

    @b_2("payment_overdue")
    private boolean mPaymentOverdue;

    @b_2("status")
    private String mStatus;

    @SuppressWarnings("unused")
    @b_2("current_delivery_time")
    private String mCurrentDeliveryTime;

    @SuppressWarnings("unused")
    @b_2("current_colletion_time")
    private String mCurrentCollectionTime;

    /**
     * This time has the same name as the per-order "beat_the_queue_time", which Order exposes as
     * getQuickCollectTime.
     */
    @b_2("current_beat_the_queue_time")
    private String mCurrentQuickCollectTime;

    @b_2("open_for_business")
    private boolean mOpenForBusiness;

    @b_2("manually_closed")
    private boolean mManuallyClosed;

    @SuppressWarnings("unused")
    @b_2("app_update_recommended")
    private boolean mAppUpdateRecommended;

    @SuppressWarnings("unused")
    @b_2("app_update_required")
    private boolean mAppUpdateRequired;

    @SuppressWarnings("unused")
    @b_2("recommended_app_version")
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
