/*
 * Tests DhAbi.detect with ASM class nodes built in memory, not with loaded classes. A LodRenderer
 * whose setup method calls the viewport-width method of the render wrapper is detected as LEGACY,
 * and the same class without that call gives NONE.
 */
package com.torsatra.taczpip.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

class DhAbiTest {
    /**
     * The node has the cachedWidth field, cleanup, and setupGLStateAndRenderObjects(I)Z. Only the
     * hook flag decides whether setup holds the interface call.
     */
    private static ClassNode lodRenderer(boolean hook) {
        ClassNode lod = new ClassNode();
        lod.name = "com/seibel/distanthorizons/core/render/renderer/LodRenderer";
        lod.fields.add(new FieldNode(Opcodes.ACC_PRIVATE, "cachedWidth", "I", null, null));
        lod.methods.add(new MethodNode(Opcodes.ACC_PUBLIC, "cleanup", "()V", null, null));
        MethodNode setup = new MethodNode(Opcodes.ACC_PUBLIC, "setupGLStateAndRenderObjects", "(I)Z", null, null);
        if (hook) {
            setup.instructions.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE,
                    "com/seibel/distanthorizons/core/wrapperInterfaces/minecraft/IMinecraftRenderWrapper",
                    "getTargetFrameBufferViewportWidth", "()I", true));
        }
        lod.methods.add(setup);
        return lod;
    }

    @Test
    void legacyLayoutNeedsTheViewportHookElseNothingMatches() {
        // The lookup answers only for the LodRenderer name. Any other class detect asks for throws
        // ClassNotFoundException, and the expected results must hold anyway.
        assertEquals(DhAbi.Kind.LEGACY, DhAbi.detect(name -> {
            if (name.endsWith(".LodRenderer")) return lodRenderer(true);
            throw new ClassNotFoundException(name);
        }));
        assertEquals(DhAbi.Kind.NONE, DhAbi.detect(name -> {
            if (name.endsWith(".LodRenderer")) return lodRenderer(false);
            throw new ClassNotFoundException(name);
        }));
    }
}
