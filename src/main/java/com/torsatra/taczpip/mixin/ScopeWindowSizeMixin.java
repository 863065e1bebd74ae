/*
 * Makes Window.getWidth and getHeight report the scope framebuffer size while
 * ScopeFramebufferPrototype supplies a positive one, so code that sizes itself from the window
 * renders at the scope's resolution.
 */
package com.torsatra.taczpip.mixin;

import com.mojang.blaze3d.platform.Window;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Window.class)
public abstract class ScopeWindowSizeMixin {
    @Inject(method = {"getWidth", "m_85441_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void taczpip$width(CallbackInfoReturnable<Integer> ci) {
        int width = ScopeFramebufferPrototype.renderWidth();
        // Zero or less means no scope size is set, so the real width is returned, while a
        // renderWidth of 512 makes getWidth return 512 even on a 1920-wide window.
        if (width > 0) ci.setReturnValue(width);
    }

    @Inject(method = {"getHeight", "m_85442_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void taczpip$height(CallbackInfoReturnable<Integer> ci) {
        int height = ScopeFramebufferPrototype.renderHeight();
        // The height follows the same rule independently of the width.
        if (height > 0) ci.setReturnValue(height);
    }
}
