/*
 * Captures the position, rotation, offset, scale, extra quaternion and visibility of each part
 * reachable from the given roots, and can replay that pose around a draw. run first records the
 * parts' live values, then applies the captured ones, runs the draw and writes the live values
 * back in a finally block, so the model is left as it was found even if drawing throws.
 */
package com.torsatra.taczpip.client;

import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.joml.Quaternionf;

public final class GunPoseSnapshot {
    private final List<State> states = new ArrayList<>();

    public GunPoseSnapshot(Iterable<BedrockPart> roots) {
        // Parts are matched by identity, so a part reached from several roots or twice in one tree
        // is captured once, and a cycle cannot recurse forever.
        IdentityHashMap<BedrockPart, Boolean> seen = new IdentityHashMap<>();
        for (var root : roots) {
            capture(root, seen);
        }
    }

    private void capture(BedrockPart part, IdentityHashMap<BedrockPart, Boolean> seen) {
        if (part == null || seen.put(part, Boolean.TRUE) != null) {
            return;
        }

        // States are stored parent first in depth-first order, and run applies them in that order.
        states.add(new State(part));
        for (var child : part.children) {
            capture(child, seen);
        }
    }

    public void run(Runnable draw) {
        // The restore list is taken fresh on every call, so changes made to the parts after
        // construction survive the draw.
        List<State> restore = new ArrayList<>(states.size());
        for (var state : states) {
            restore.add(new State(state.part));
        }

        try {
            for (var state : states) {
                state.apply();
            }
            draw.run();
        } finally {
            for (var state : restore) {
                state.apply();
            }
        }
    }

    private static final class State {
        private final BedrockPart part;
        private final float x;
        private final float y;
        private final float z;
        private final float xr;
        private final float yr;
        private final float zr;
        private final float ox;
        private final float oy;
        private final float oz;
        private final float sx;
        private final float sy;
        private final float sz;
        private final Quaternionf rotation;
        private final boolean visible;

        State(BedrockPart part) {
            this.part = part;
            this.x = part.x;
            this.y = part.y;
            this.z = part.z;
            this.xr = part.xRot;
            this.yr = part.yRot;
            this.zr = part.zRot;
            this.ox = part.offsetX;
            this.oy = part.offsetY;
            this.oz = part.offsetZ;
            this.sx = part.xScale;
            this.sy = part.yScale;
            this.sz = part.zScale;
            // A new quaternion is made so the snapshot keeps its own copy; apply writes it back
            // into the part's existing quaternion with set.
            this.rotation = new Quaternionf(part.additionalQuaternion);
            this.visible = part.visible;
        }

        void apply() {
            this.part.x = x;
            this.part.y = y;
            this.part.z = z;
            this.part.xRot = xr;
            this.part.yRot = yr;
            this.part.zRot = zr;
            this.part.offsetX = ox;
            this.part.offsetY = oy;
            this.part.offsetZ = oz;
            this.part.xScale = sx;
            this.part.yScale = sy;
            this.part.zScale = sz;
            this.part.additionalQuaternion.set(this.rotation);
            this.part.visible = visible;
        }
    }
}
