// Stand-in for Embeddium's Viewport (host: Embeddium): the view frustum terrain set-up culls against.
package me.jellysquid.mods.sodium.client.render.viewport;

public final class Viewport {
}
