// Stand-in for Forge's TickEvent (host: Forge): only the render tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public final Phase phase;

    /**
     * Forge's TickEvent also has type and side, missing here.
     */
    protected TickEvent(Phase phase) { this.phase = phase; }

    public enum Phase { START, END }

    public static class RenderTickEvent extends TickEvent {
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime) {
            super(phase);
            this.renderTickTime = renderTickTime;
        }
    }
}
