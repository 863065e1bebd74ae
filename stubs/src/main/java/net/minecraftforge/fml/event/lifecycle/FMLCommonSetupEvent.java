// Stand-in for Forge's FMLCommonSetupEvent (host: Forge), sent on each mod bus.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
