// Stand-in for Forge's IEventBus (host: Forge).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type the consumer takes. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Registers the @SubscribeEvent methods of a class (static) or an object (instance). */
    void register(Object target);

    /** Sends the event to every listener of its type or a supertype; true when it ends cancelled. */
    boolean post(Event event);
}
