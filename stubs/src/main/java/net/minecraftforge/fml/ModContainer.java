// Stand-in for Forge's ModContainer (host: Forge): a loaded mod's info and its mod event bus.
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Forge's ModContainer is abstract, with the mod bus on its FML subclass; this one is concrete.
 */
public class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus = new EventBus();

    public ModContainer(String modId, String version) {
        ArtifactVersion parsed = new DefaultArtifactVersion(version);
        this.info = new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public ArtifactVersion getVersion() { return parsed; }
        };
    }

    public String getModId() { return info.getModId(); }

    public IModInfo getModInfo() { return info; }

    public IEventBus getEventBus() { return eventBus; }
}
