package app.fulfilment.callbacks;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.v_2;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsException;

import java.io.IOException;
import java.util.Objects;

import installations.ClockSource;
import installations.InstallationManager;
import listeners.InstallationIdListener;
import persistence.InstallationEntry;
import persistence.InstallationStatus;
import persistence.PersistedInstallation;
import uk.co.torvotix.my_orders_notify.OrdersActivity;

/**
 * Mode picks the job: 0 and 1 toggle the open and closed banners on OrdersActivity, any other
 * value refreshes the installation held by InstallationManager.
 */
public final class InstallationTaskRunnable implements Runnable {

    private final int mode;
    private final boolean force;
    private final Object target;

    /**
     * Mode must be 0 or 1 here; any other value casts the activity to InstallationManager and
     * throws.
     */
    public InstallationTaskRunnable(OrdersActivity activity, boolean visible, int i) {
        mode = i;
        target = activity;
        force = visible;
    }

    /**
     * Always mode 2, the installation branch; force skips the still-valid-token shortcut.
     */
    public InstallationTaskRunnable(InstallationManager installationManager, boolean force) {
        mode = 2;
        target = installationManager;
        this.force = force;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (force) {
                    ((OrdersActivity) target).openBanner.setVisibility(View.VISIBLE);
                    return;
                }
                ((OrdersActivity) target).openBanner.setVisibility(View.GONE);
                return;
            case 1:
                if (force) {
                    ((OrdersActivity) target).closedBanner.setVisibility(View.VISIBLE);
                    return;
                }
                ((OrdersActivity) target).closedBanner.setVisibility(View.GONE);
                return;
            default:
                InstallationManager installationManager = (InstallationManager) target;
                boolean forceRefresh = force;
                Object lock = InstallationManager.LOCK;
                InstallationEntry persistedInstallationEntry;
                // The stored entry is read under both the in-process LOCK and the file lock; the
                // file lock is released even if the read throws.
                synchronized (lock) {
                    FirebaseApp firebaseApp = installationManager.firebaseApp;
                    firebaseApp.a();
                    // cross-process file lock around the stored entry
                    v_2 fileLock = v_2.j(firebaseApp.a, "generatefid.lock");
                    try {
                        persistedInstallationEntry = installationManager.persistence.readEntry();
                    } finally {
                        if (fileLock != null) {
                            fileLock.o();
                        }
                    }
                }
                InstallationEntry registerInstallation;
                try {
                    // Entries that are neither registered nor UNREGISTERED get a new auth token;
                    // all others go through registration.
                    if (!persistedInstallationEntry.isRegistered() && ((PersistedInstallation) persistedInstallationEntry).status != InstallationStatus.Status.UNREGISTERED) {
                        if (!forceRefresh) {
                            ClockSource clockSource = installationManager.clock;
                            Objects.requireNonNull(clockSource);
                            // Valid means a non-empty token where creation time plus lifetime is
                            // at least now plus the buffer. Example: created 1000, lifetime 3600,
                            // so it stays valid while now ≤ 4600 minus the buffer.
                            boolean tokenValid = !TextUtils.isEmpty(((PersistedInstallation) persistedInstallationEntry).authToken) && ((PersistedInstallation) persistedInstallationEntry).expiresIn + ((PersistedInstallation) persistedInstallationEntry).tokenCreationTime >= clockSource.now() + ClockSource.TOKEN_EXPIRATION_BUFFER;
                            // a token that is still valid needs no refresh
                            if (tokenValid) {
                                // Returning here sends no notification and leaves the stored entry
                                // unchanged.
                                return;
                            }
                        }
                        registerInstallation = installationManager.generateAuthToken(persistedInstallationEntry);
                    } else {
                        registerInstallation = installationManager.registerInstallation(persistedInstallationEntry);
                    }
                } catch (FirebaseInstallationsException e) {
                    installationManager.notifyException(e);
                    return;
                }
                // The result is written back under the same two locks before anyone is notified.
                synchronized (lock) {
                    FirebaseApp firebaseApp = installationManager.firebaseApp;
                    firebaseApp.a();
                    v_2 fileLock = v_2.j(firebaseApp.a, "generatefid.lock");
                    try {
                        installationManager.persistence.insertOrUpdate(registerInstallation);
                    } finally {
                        if (fileLock != null) {
                            fileLock.o();
                        }
                    }
                }
                synchronized (installationManager) {
                    // Listeners hear only about a changed fid, and only when any are registered.
                    if (installationManager.listeners.size() != 0 && !((PersistedInstallation) persistedInstallationEntry).fid.equals(((PersistedInstallation) registerInstallation).fid)) {
                        for (InstallationIdListener listener : installationManager.listeners) {
                            listener.onIdChanged(((PersistedInstallation) registerInstallation).fid);
                        }
                    }
                }
                // Only a REGISTERED result updates the cached fid.
                if (((PersistedInstallation) registerInstallation).status == InstallationStatus.Status.REGISTERED) {
                    String str = ((PersistedInstallation) registerInstallation).fid;
                    synchronized (installationManager) {
                        installationManager.cachedFid = str;
                    }
                }
                // Each run that reaches here notifies exactly once: an isRegistered result as an
                // error, a not-generated one as an IOException asking for a retry, otherwise
                // success.
                if (registerInstallation.isRegistered()) {
                    installationManager.notifyException(new FirebaseInstallationsException(1));
                } else if (registerInstallation.isNotGenerated()) {
                    installationManager.notifyException(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                } else {
                    installationManager.notifySuccess(registerInstallation);
                }
                return;
        }
    }
}
