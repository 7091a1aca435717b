/*
 * Runs the cleaner's boost for the owning binder's service off the caller's thread.
 */
package com.teltario.quickclean;

final class BoostStartRunnable implements Runnable {
    final BoostServiceBinder owner;

    BoostStartRunnable(BoostServiceBinder binder) {
        owner = binder;
    }

    @Override
    public final void run() {
        owner.service.taskManager.boost(owner.service);
    }
}
