/*
 * Declares the scope renderer's client settings as Forge config values and builds them into one
 * spec in a single static initializer. Each define call creates a value handle and adds an entry
 * to the builder. The file lists entries in the order of those calls, not in the order the fields
 * are declared. SPEC is built only after every entry is defined, and entries between push and pop
 * sit in a nested performance section. Several plain Supplier fields sit beside the handles, so a
 * fixed or derived flag is read with the same get() call, but no file entry can change them.
 */
package com.torsatra.taczpip;

import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

// Client configuration.
public final class PrototypeConfig {
    /**
     * Built last in the static block from every entry defined before it. It is the object
     * registered with Forge, and the handles report file values only once Forge has loaded it.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * get() returns the value Forge loaded for enableWorldFovPrototype, with true as the default.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue LENS;
    /**
     * LENS is read inside the lambda, so this follows that setting at every call. A direct read
     * here would run before the static block assigns LENS, find it still null and throw.
     */
    public static final Supplier<Boolean> FRAMEBUFFER = () -> PrototypeConfig.LENS.get();
    /**
     * Fixed at false and not part of the spec, so no config entry can turn it on.
     */
    public static final Supplier<Boolean> PREVIEW = () -> false;
    /**
     * Range 0 to 1 second, default 0.20. A file value outside the range is replaced with the
     * default when Forge corrects the config.
     */
    public static final ForgeConfigSpec.DoubleValue ZOOM_TRANSITION_SECONDS;
    public static final ForgeConfigSpec.BooleanValue LOCK_MODEL_VIEW;
    public static final ForgeConfigSpec.BooleanValue SHOW_GUN;
    /**
     * Fixed at false, outside the spec.
     */
    public static final Supplier<Boolean> DEBUG_LENS_MASK = () -> false;
    private static final boolean PROFILE = false;
    /**
     * Fixed at false, outside the spec, like GPU_METRICS below.
     */
    public static final Supplier<Boolean> METRICS = () -> false;
    public static final Supplier<Boolean> GPU_METRICS = () -> false;
    /**
     * The only fixed supplier that yields true; it is also outside the spec.
     */
    public static final Supplier<Boolean> DEFER_RETICLE = () -> true;
    /**
     * These declarations do not follow the order of the define calls below. The file layout
     * follows the static block.
     */
    public static final ForgeConfigSpec.BooleanValue LENS_EFFECTS;
    public static final ForgeConfigSpec.BooleanValue LENS_DISTORTION;
    public static final ForgeConfigSpec.BooleanValue CHROMATIC_ABERRATION;
    public static final ForgeConfigSpec.BooleanValue LENS_VIGNETTE;
    public static final ForgeConfigSpec.BooleanValue EYEBOX_EFFECT;
    public static final ForgeConfigSpec.DoubleValue DISTORTION_STRENGTH;
    /**
     * Its range, 0 to 0.02 with default 0.0015, is much narrower than the 0 to 1 range of the
     * other strengths.
     */
    public static final ForgeConfigSpec.DoubleValue CHROMATIC_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue VIGNETTE_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue MASK_EDGE_SOFTNESS;
    public static final ForgeConfigSpec.BooleanValue LENS_COATING;
    public static final ForgeConfigSpec.BooleanValue LENS_HAZE;
    public static final ForgeConfigSpec.DoubleValue COATING_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue HAZE_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue LENS_REFLECTION;
    public static final ForgeConfigSpec.BooleanValue PERIPHERAL_BLUR;
    public static final ForgeConfigSpec.DoubleValue REFLECTION_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue PERIPHERAL_BLUR_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue LENS_DIRT;
    public static final ForgeConfigSpec.BooleanValue LENS_SCRATCHES;
    public static final ForgeConfigSpec.DoubleValue DIRT_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue SCRATCH_STRENGTH;
    /**
     * The default 4.0 equals the upper bound of its 0 to 4 range.
     */
    public static final ForgeConfigSpec.DoubleValue SCRATCH_DENSITY;
    public static final ForgeConfigSpec.DoubleValue SCRATCH_SIZE;
    /**
     * Integer from 0 to 9999, default 6.
     */
    public static final ForgeConfigSpec.IntValue SURFACE_PATTERN;
    /**
     * Integer from 0 to 3, default 2.
     */
    public static final ForgeConfigSpec.IntValue SURFACE_TEXTURE_TYPE;
    public static final ForgeConfigSpec.BooleanValue EDGE_REFRACTION;
    public static final ForgeConfigSpec.BooleanValue LENS_GHOST;
    public static final ForgeConfigSpec.BooleanValue GUN_FOCUS_BLUR;
    public static final ForgeConfigSpec.BooleanValue IDLE_GLASS;
    public static final ForgeConfigSpec.BooleanValue SURFACE_TEXTURE;
    public static final ForgeConfigSpec.DoubleValue EDGE_REFRACTION_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue GHOST_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue GUN_BLUR_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue IDLE_GLASS_STRENGTH;
    // Scope-only performance settings.
    public static final ForgeConfigSpec.IntValue PIP_RESOLUTION;
    /**
     * Defined inside the performance section, so its file key nests under that table, as do the
     * three toggles below.
     */
    public static final ForgeConfigSpec.IntValue PIP_MAX_FPS;
    public static final ForgeConfigSpec.BooleanValue PIP_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue PIP_BLOCK_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue PIP_PARTICLES;

    static {
        // Each comment and translation call applies only to the next define or push. An entry with
        // no comment call therefore gets no description line in the file.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // define returns the handle stored in the field. translation supplies the language key
        // that config screens use to label the entry.
        ENABLED = builder
                .comment("Keep the background unzoomed while aiming.")
                .translation("tacz_pip_scope.config.enableWorldFovPrototype")
                .define("enableWorldFovPrototype", true);

        LENS = builder
                .comment("Render and display the magnified scope view.")
                .translation("tacz_pip_scope.config.enableLensComposite")
                .define("enableLensComposite", true);

        ZOOM_TRANSITION_SECONDS = builder
                .comment("Zoom transition duration in seconds; zero is instant.")
                .translation("tacz_pip_scope.config.zoomTransitionSeconds")
                .defineInRange("zoomTransitionSeconds", 0.20D, 0.0D, 1.0D);

        LOCK_MODEL_VIEW = builder
                .comment("Keep the aiming position stable when switching magnification.")
                .translation("tacz_pip_scope.config.lockOpticalModelView")
                .define("lockOpticalModelView", true);

        SHOW_GUN = builder
                .comment("Show the gun through the scope.")
                .translation("tacz_pip_scope.config.showGunInsidePipLens")
                .define("showGunInsidePipLens", true);

        LENS_EFFECTS = builder
                .comment("Enable lens appearance effects.")
                .translation("tacz_pip_scope.config.lensEffects")
                .define("lensEffects", true);

        // No comment call comes before this define, so its file entry has no description, like the
        // other bare switches.
        LENS_DISTORTION = builder
                .translation("tacz_pip_scope.config.lensDistortion")
                .define("lensDistortion", true);

        // Default 0.08 within a 0 to 1 range.
        DISTORTION_STRENGTH = builder
                .comment("Lens distortion strength; high values can fold the image.")
                .translation("tacz_pip_scope.config.distortionStrength")
                .defineInRange("distortionStrength", 0.08D, 0.0D, 1.0D);

        EDGE_REFRACTION = builder
                .translation("tacz_pip_scope.config.edgeRefraction")
                .define("edgeRefraction", true);

        EDGE_REFRACTION_STRENGTH = builder
                .comment("Narrow edge refraction strength; zero disables it.")
                .translation("tacz_pip_scope.config.edgeRefractionStrength")
                .defineInRange("edgeRefractionStrength", 0.30D, 0.0D, 1.0D);

        CHROMATIC_ABERRATION = builder
                .translation("tacz_pip_scope.config.chromaticAberration")
                .define("chromaticAberration", true);

        CHROMATIC_STRENGTH = builder
                .comment("Color separation strength.")
                .translation("tacz_pip_scope.config.chromaticStrength")
                .defineInRange("chromaticStrength", 0.0015D, 0.0D, 0.02D);

        LENS_VIGNETTE = builder
                .translation("tacz_pip_scope.config.lensVignette")
                .define("lensVignette", true);

        // Its default of 0.60 ties with scratch strength as the highest default among the 0 to 1
        // effect strengths.
        VIGNETTE_STRENGTH = builder
                .comment("Darkening at the lens edge.")
                .translation("tacz_pip_scope.config.vignetteStrength")
                .defineInRange("vignetteStrength", 0.60D, 0.0D, 1.0D);

        PERIPHERAL_BLUR = builder
                .translation("tacz_pip_scope.config.peripheralBlur")
                .define("peripheralBlur", true);

        PERIPHERAL_BLUR_STRENGTH = builder
                .comment("Peripheral image softness; zero disables it.")
                .translation("tacz_pip_scope.config.peripheralBlurStrength")
                .defineInRange("peripheralBlurStrength", 0.15D, 0.0D, 1.0D);

        EYEBOX_EFFECT = builder
                .comment("Soften the aperture-shaped aiming mask edge.")
                .translation("tacz_pip_scope.config.eyeboxEffect")
                .define("eyeboxEffect", true);

        MASK_EDGE_SOFTNESS = builder
                .comment("Aiming mask feather width; zero disables feathering.")
                .translation("tacz_pip_scope.config.maskEdgeSoftness")
                .defineInRange("maskEdgeSoftness", 0.10D, 0.0D, 1.0D);

        LENS_COATING = builder
                .translation("tacz_pip_scope.config.lensCoating")
                .define("lensCoating", true);

        COATING_STRENGTH = builder
                .comment("Approximate colored lens reflection strength; zero disables it.")
                .translation("tacz_pip_scope.config.coatingStrength")
                .defineInRange("coatingStrength", 0.12D, 0.0D, 1.0D);

        LENS_REFLECTION = builder
                .translation("tacz_pip_scope.config.lensReflection")
                .define("lensReflection", true);

        REFLECTION_STRENGTH = builder
                .comment("View-dependent soft reflection; zero disables it.")
                .translation("tacz_pip_scope.config.reflectionStrength")
                .defineInRange("reflectionStrength", 0.10D, 0.0D, 1.0D);

        LENS_HAZE = builder
                .translation("tacz_pip_scope.config.lensHaze")
                .define("lensHaze", true);

        HAZE_STRENGTH = builder
                .comment("Brightness-driven lens veil strength; zero disables it.")
                .translation("tacz_pip_scope.config.hazeStrength")
                .defineInRange("hazeStrength", 0.08D, 0.0D, 1.0D);

        LENS_GHOST = builder
                .translation("tacz_pip_scope.config.lensGhost")
                .define("lensGhost", true);

        GHOST_STRENGTH = builder
                .comment("Approximate bright-scene ghost strength; zero disables it.")
                .translation("tacz_pip_scope.config.ghostStrength")
                .defineInRange("ghostStrength", 0.10D, 0.0D, 1.0D);

        SURFACE_TEXTURE = builder
                .comment("ON: image mode for dirt/scratches. OFF: procedural mode, not effects disabled.")
                .translation("tacz_pip_scope.config.surfaceTexture")
                .define("surfaceTexture", true);
        // Defined right after its mode switch and before the pattern number, so the three surface
        // entries sit together in the file.
        SURFACE_TEXTURE_TYPE = builder
                .comment("Image mode only, shared by dirt/scratches: 0 original, 1 fine wear, 2 wiping marks, 3 smudges.")
                .translation("tacz_pip_scope.config.surfaceTextureType")
                .defineInRange("surfaceTextureType", 2, 0, 3);
        SURFACE_PATTERN = builder
                .comment("Both modes: shared dirt/scratch pattern number. Rotates/shifts the image or changes procedural placement; does not select the image type.")
                .translation("tacz_pip_scope.config.surfacePattern")
                .defineInRange("surfacePattern", 6, 0, 9999);

        LENS_DIRT = builder
                .translation("tacz_pip_scope.config.lensDirt")
                .define("lensDirt", true);

        DIRT_STRENGTH = builder
                .comment("Both modes: darkening from dirt, independent of scratch opacity. Zero disables dirt.")
                .translation("tacz_pip_scope.config.dirtStrength")
                .defineInRange("dirtStrength", 0.12D, 0.0D, 1.0D);

        LENS_SCRATCHES = builder
                .translation("tacz_pip_scope.config.lensScratches")
                .define("lensScratches", true);

        SCRATCH_STRENGTH = builder
                .comment("Both modes: scratch visibility, not count or placement. Zero disables scratches.")
                .translation("tacz_pip_scope.config.scratchStrength")
                .defineInRange("scratchStrength", 0.60D, 0.0D, 1.0D);

        // The upper bound equals the default of 4.0, so this setting can only keep or lower the
        // procedural scratch count, never raise it above the default.
        SCRATCH_DENSITY = builder
                .comment("Procedural-only scratch count multiplier; ignored with surface texture enabled. Zero disables procedural scratches.")
                .translation("tacz_pip_scope.config.scratchDensity")
                .defineInRange("scratchDensity", 4.0D, 0.0D, 4.0D);

        // Same 0 to 4 range as density, but its default of 1.4 leaves room to go higher.
        SCRATCH_SIZE = builder
                .comment("Both modes: scratch image scale (may crop edges) or procedural line length/width. Does not scale dirt. Zero disables scratches.")
                .translation("tacz_pip_scope.config.scratchSize")
                .defineInRange("scratchSize", 1.4D, 0.0D, 4.0D);

        // Defined after the surface entries, so it is written after them in the file even though
        // its field is declared earlier.
        GUN_FOCUS_BLUR = builder
                .translation("tacz_pip_scope.config.gunFocusBlur")
                .define("gunFocusBlur", true);

        GUN_BLUR_STRENGTH = builder
                .comment("Inner gun layer focus softness; zero preserves the sharp path.")
                .translation("tacz_pip_scope.config.gunBlurStrength")
                .defineInRange("gunBlurStrength", 0.20D, 0.0D, 1.0D);

        IDLE_GLASS = builder
                .translation("tacz_pip_scope.config.idleGlass")
                .define("idleGlass", true);

        IDLE_GLASS_STRENGTH = builder
                .comment("Non-ADS glass highlight strength; zero disables it.")
                .translation("tacz_pip_scope.config.idleGlassStrength")
                .defineInRange("idleGlassStrength", 0.25D, 0.0D, 1.0D);

        // This comment and translation label the section itself. push opens a nested performance
        // table, so every define until pop is stored inside it.
        builder.comment("Scope-only performance settings.")
                .translation("tacz_pip_scope.config.performance")
                .push("performance");
        // Integer percent from 25 to 100, default 75.
        PIP_RESOLUTION = builder
                .comment("Scope render resolution percent. Lower values reduce detail.")
                .translation("tacz_pip_scope.config.pipResolution")
                .defineInRange("pipResolution", 75, 25, 100);
        // At the default of 30, the cap comes to about one scope world update every 33 ms. Only 0
        // removes the cap.
        PIP_MAX_FPS = builder
                .comment("Maximum scope world updates per second. Zero is unlimited; lower values cause visual lag.")
                .translation("tacz_pip_scope.config.pipMaxFps")
                .defineInRange("pipMaxFps", 30, 0, 240);
        // Defaults to true, as do the block entity and particle toggles that follow.
        PIP_ENTITIES = builder
                .comment("Render entities inside the scope. Disabling also hides players and mobs.")
                .translation("tacz_pip_scope.config.pipEntities")
                .define("pipEntities", true);
        PIP_BLOCK_ENTITIES = builder
                .comment("Render block entities such as chests inside the scope.")
                .translation("tacz_pip_scope.config.pipBlockEntities")
                .define("pipBlockEntities", true);
        PIP_PARTICLES = builder
                .comment("Render particles inside the scope.")
                .translation("tacz_pip_scope.config.pipParticles")
                .define("pipParticles", true);
        // pop closes the performance section. Without it, any entry defined later would also nest
        // there.
        builder.pop();

        // Must come after every define and after the pop, because entries added to the builder
        // after build are not part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private PrototypeConfig() {
    }
}
