// Stand-in for Minecraft's Options (host: Minecraft): graphics mode, camera type, FOV and hideGui.
package net.minecraft.client;

public class Options {
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    /** Readable name: hideGui. */
    public boolean f_92062_;

    /** Readable name: graphicsMode. */
    public OptionInstance<GraphicsStatus> m_232060_() { return graphicsMode; }

    /** Readable name: fov. */
    public OptionInstance<Integer> m_231837_() { return fov; }

    /** Readable name: getCameraType. */
    public CameraType m_92176_() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }
}
