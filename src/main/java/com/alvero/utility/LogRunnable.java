package com.alvero.utility;

/**
 * Writes one message to a PapertrailLogger; run on the logger's executor.
 */
public final class LogRunnable implements Runnable {

    private final PapertrailLogger logger;
    private final String message;

    public LogRunnable(PapertrailLogger logger, String message) {
        this.logger = logger;
        this.message = message;
    }

    @Override
    public void run() {
        logger.log(message);
    }
}
