// Stand-in for Forge's FMLPaths (host: Forge): the run folder and its config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir;
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public static void loadAbsolutePaths(Path gameDirectory) { gameDir = gameDirectory.toAbsolutePath().normalize(); }

    public Path get() { return gameDir.resolve(relative); }
}
