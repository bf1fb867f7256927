/*
 * Checks that a request the engine cannot take is reported through onGameRuntimeException rather
 * than thrown. The bound binder throws DeadObjectException from every transaction, and the
 * manager's RemoteCallback collects what it gets.
 */
package com.vivo.game.os.manger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffscreenRenderMangerTest {

    @Test
    public void failedSendGoesToOnGameRuntimeException() {
        Application app = RuntimeEnvironment.getApplication();
        Binder deadEngine = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        // Robolectric answers a bind to this component with the failing binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("engine", "engine.Render"), deadEngine);
        final List<Exception> failures = new ArrayList<>();
        OffscreenRenderManger manager = new OffscreenRenderManger(app, false, "engine", "engine.RENDER", "engine.Render");
        manager.setCallback(new OffscreenContract.RemoteCallback() {
            @Override
            public void onSnapshotCb() {
            }

            @Override
            public void onGameCreated() {
            }

            @Override
            public void onGameDestroy() {
            }

            @Override
            public void onGameRuntimeException(Exception e) {
                failures.add(e);
            }
        });

        // initGame queues MSG_INIT until the connection exists. Idling delivers the connection,
        // the flush sends MSG_INIT, and its failure must be reported exactly once.
        manager.initGame(new FrameLayout(app), "com.demo.runner", "home", "ch", false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures.size());
        // The exception type has to come through from onTransact unchanged.
        assertTrue(failures.get(0) instanceof DeadObjectException);
    }
}
