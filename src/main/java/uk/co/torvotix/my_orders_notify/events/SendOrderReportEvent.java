package uk.co.torvotix.my_orders_notify.events;

/**
 * Request event that holds the email address and report type to use when sending an order summary.
 */
public class SendOrderReportEvent {

    private String mEmail;
    private String mReportType;

    public SendOrderReportEvent(String email, String reportType) {
        mEmail = email;
        mReportType = reportType;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getReportType() {
        return mReportType;
    }
}
