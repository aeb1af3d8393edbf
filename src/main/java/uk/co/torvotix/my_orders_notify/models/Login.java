package uk.co.torvotix.my_orders_notify.models;

import g4.b_2;

/**
 * Read-only: there are no setters or constructor here. Unset strings return null and the boolean
 * returns false.
 */
public class Login {

    @b_2("token")
    private String mUserAuthToken;
    @b_2("business_name")
    private String mBusinessName;
    @b_2("pusher_key")
    private String mPusherKey;
    @b_2("pusher_channel_id")
    private String mPusherChannelId;
    @b_2("delivery_by_stuart")
    private boolean mDeliveryByStuart;

    public String getUserAuthToken() {

        return mUserAuthToken;
    }

    public String getBusinessName() {

        return mBusinessName;
    }

    public String getPusherKey() {

        return mPusherKey;
    }

    public String getPusherChannelId() {

        return mPusherChannelId;
    }

    public boolean deliveryByStuart() {

        return mDeliveryByStuart;
    }
}
