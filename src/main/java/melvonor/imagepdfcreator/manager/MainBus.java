package melvonor.imagepdfcreator.manager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Process-wide event bus for screen-to-screen events (printer search text, promotion loop,
 * sticker editing). It is separate from the bus in the service locator. Events are posted and
 * delivered on the main thread.
 */
public class MainBus extends Bus {
    private static final MainBus ourInstance = new MainBus();

    public static MainBus getInstance() {
        return ourInstance;
    }

    private MainBus() {
        super(ThreadEnforcer.MAIN);
    }
}
