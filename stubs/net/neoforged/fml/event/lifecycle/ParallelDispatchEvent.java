// Stand-in for the host (NeoForge): a setup event whose enqueued work runs on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // The work runs at once on the calling thread, while NeoForge queues it for the main
        // thread.
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
