// Stand-in for Minecraft's RenderStateShard (host: Minecraft): a named setup and clear pair.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** Readable name: setupRenderState. */
    public void m_110185_() { setupState.run(); }

    /** Readable name: clearRenderState. */
    public void m_110188_() { clearState.run(); }

    @Override public String toString() { return name; }
}
