package uk.co.torvotix.my_orders_notify.events;

import uk.co.torvotix.my_orders_notify.models.Login;

/**
 * Event that carries the Login result of a successful login attempt.
 */
public class SendLoginEvent {

    private Login mLogin;

    public SendLoginEvent(Login login) {
        mLogin = login;
    }

    public Login getLoginDetails() {
        return mLogin;
    }
}
