// Stand-in for Minecraft's ShaderInstance with Forge's namespaced names (host: Minecraft, Forge):
// reads shaders/core/<name>.json, compiles and links its GLSL through OpenGL, binds the vertex
// format's attributes in order, and answers only the uniforms the JSON declares and the program
// keeps.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiling and linking happen in the constructor, so it needs a current GL context, and it throws
 * IOException when either source fails to compile or the program fails to link. Samplers and
 * uniforms that the JSON names but the linked program lacks are warned about and dropped, so
 * m_173356_ returns DUMMY for them. Beyond Minecraft's class, it records the uniforms callers set
 * outside AUTOMATIC through markChanged; takeChangedUniforms reports that set and then empties it.
 */
public class ShaderInstance implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private static final Set<String> AUTOMATIC = Set.of("ModelViewMat", "ProjMat", "ColorModulator");
    private final String name;
    private final int program;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final List<String> samplers = new ArrayList<>();
    private final Map<String, Integer> samplerTextures = new HashMap<>();
    private final Map<String, Integer> samplerLocations = new HashMap<>();
    private final Set<String> changed = new LinkedHashSet<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        JsonObject json;
        try (InputStream input = provider.m_215595_(new ResourceLocation(location.m_135827_(),
                "shaders/core/" + location.m_135815_() + ".json"))) {
            json = new JsonParser().parse(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        int vertex = compile(provider, json.get("vertex").getAsString(), GL20.GL_VERTEX_SHADER, ".vsh");
        int fragment = compile(provider, json.get("fragment").getAsString(), GL20.GL_FRAGMENT_SHADER, ".fsh");
        program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        int attribute = 0;
        for (String element : format.getElementAttributeNames()) GL20.glBindAttribLocation(program, attribute++, element);
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Could not link shader " + name + ": " + GL20.glGetProgramInfoLog(program));
        }
        if (json.has("samplers")) {
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                String samplerName = sampler.getAsJsonObject().get("name").getAsString();
                int samplerLocation = GL20.glGetUniformLocation(program, samplerName);
                if (samplerLocation == -1) {
                    LOG.warn("Shader {} could not find sampler named {} in the specified shader program.", name, samplerName);
                    continue;
                }
                samplers.add(samplerName);
                samplerLocations.put(samplerName, samplerLocation);
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                String uniformName = uniform.get("name").getAsString();
                float[] values = new float[uniform.get("count").getAsInt()];
                int i = 0;
                for (JsonElement value : uniform.getAsJsonArray("values")) if (i < values.length) values[i++] = value.getAsFloat();
                int uniformLocation = GL20.glGetUniformLocation(program, uniformName);
                if (uniformLocation == -1) {
                    LOG.warn("Shader {} could not find uniform named {} in the specified shader program.", name, uniformName);
                    continue;
                }
                uniforms.put(uniformName, new Uniform(uniformName, uniform.get("type").getAsString(), values, uniformLocation,
                        this::markChanged));
            }
        }
        changed.clear();
        LOG.info("shader {} linked: {} uniforms, samplers {}", name, uniforms.size(), samplers);
    }

    private static int compile(ResourceProvider provider, String file, int type, String extension) throws IOException {
        ResourceLocation source = new ResourceLocation(file);
        String text;
        try (InputStream input = provider.m_215595_(new ResourceLocation(source.m_135827_(),
                "shaders/core/" + source.m_135815_() + extension))) {
            text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, text);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IOException("Couldn't compile " + source + extension + ": " + GL20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private void markChanged(String uniform) {
        if (!AUTOMATIC.contains(uniform)) changed.add(uniform);
    }

    public String getName() { return name; }

    /** Readable name: safeGetUniform; an undeclared name gets a uniform that ignores every set. */
    public AbstractUniform m_173356_(String uniform) {
        Uniform found = uniforms.get(uniform);
        return found == null ? DUMMY : found;
    }

    /** Readable name: setSampler. */
    public void m_173350_(String sampler, Object texture) {
        // Only an Integer id is stored, and a RenderTarget or AbstractTexture is silently ignored,
        // unlike Minecraft, whose apply resolves both to their texture ids.
        if (texture instanceof Integer id) samplerTextures.put(sampler, id);
    }

    /** Sets a uniform the renderer fills in itself before each draw, without counting it as set by the caller. */
    public void setAutomatic(String uniform, Object value) {
        Uniform found = uniforms.get(uniform);
        if (found == null) return;
        if (value instanceof Matrix4f matrix) found.m_5679_(matrix);
        else found.setValues((float[]) value);
    }

    /** The uniforms set since the previous draw with this shader, with their values; array entries only counted. */
    public List<String> takeChangedUniforms() {
        List<String> result = new ArrayList<>();
        Map<String, Integer> entries = new LinkedHashMap<>();
        for (String uniform : changed) {
            int bracket = uniform.indexOf('[');
            if (bracket < 0) result.add(uniforms.get(uniform).toString());
            else entries.merge(uniform.substring(0, bracket), 1, Integer::sum);
        }
        entries.forEach((array, count) -> result.add(array + "[" + count + " entries]"));
        changed.clear();
        return result;
    }

    /** Readable name: apply. */
    public void m_173363_() {
        GL20.glUseProgram(program);
        for (int unit = 0; unit < samplers.size(); unit++) {
            String sampler = samplers.get(unit);
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, samplerTextures.getOrDefault(sampler, 0));
            GL20.glUniform1i(samplerLocations.get(sampler), unit);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        for (Uniform uniform : uniforms.values()) uniform.upload();
    }

    /** Readable name: clear. */
    public void m_173362_() {
        GL20.glUseProgram(0);
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(program);
    }
}
