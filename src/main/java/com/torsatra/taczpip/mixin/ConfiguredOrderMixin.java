/*
 * Targets the Configured mod's config screen. The target is optional: the class may be absent and
 * require = 0 lets the redirect match nothing. The List.sort calls in constructEntries and
 * getSearchResults are replaced with ConfigDisplayOrder.sort, which receives the screen, the
 * entries and the original comparator.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.ConfigDisplayOrder;

import java.util.Comparator;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.mrcrayfish.configured.client.screen.ConfigScreen", remap = false)
public abstract class ConfiguredOrderMixin {
    @Redirect(
            method = {"constructEntries", "getSearchResults"},
            require = 0,
            remap = false,
            at = @At(value = "INVOKE", target = "Ljava/util/List;sort(Ljava/util/Comparator;)V")
    )
    private void taczpip$sortOwnSettings(List<Object> entries, Comparator<Object> original) {
        ConfigDisplayOrder.sort(this, entries, original);
    }
}
