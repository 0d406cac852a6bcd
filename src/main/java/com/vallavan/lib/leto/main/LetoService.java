package com.vallavan.lib.leto.main;

/**
 * Runtime-wide state: whether the runtime logs, which LetoActivity sets from the host app's
 * debuggable flag.
 */
public class LetoService {
    private static final LetoService instance = new LetoService();
    private boolean debug;

    public static LetoService getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
