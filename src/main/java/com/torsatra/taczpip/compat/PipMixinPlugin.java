package com.torsatra.taczpip.compat;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Mixin config plugin: applies no mixin whose target class is absent, and applies the Distant
 * Horizons mixins only to the DH layout they were written for.
 */
public final class PipMixinPlugin implements IMixinConfigPlugin {
    private static DhAbi.Kind dhKind;

    /**
     * The DH layout of the classes present, read once through Mixin's bytecode provider without
     * loading them.
     */
    public static DhAbi.Kind dhKind() {
        if (dhKind == null) {
            dhKind = DhAbi.detect(PipMixinPlugin::read);
        }
        return dhKind;
    }

    private static ClassNode read(String name) throws Exception {
        return MixinService.getService().getBytecodeProvider().getClassNode(name.replace('.', '/'));
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        try {
            read(targetClassName);
        } catch (Exception absent) {
            return false;
        }
        String mixin = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        if (mixin.startsWith("DhModern")) return dhKind() == DhAbi.Kind.MODERN;
        if (mixin.startsWith("DhLegacy")) return dhKind() == DhAbi.Kind.LEGACY;
        return true;
    }

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
