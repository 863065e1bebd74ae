/*
 * Builds, per texture and model part, a copy of the texture in which detected reticle exteriors
 * are made transparent, and registers it as a dynamic texture. create runs the part's cubes
 * through the Uvs consumer to get each quad's UV box and corners, scans large faces with
 * ReticleMaskRules, stores traced openings per face UV, and records single-face black cubes lying
 * outside an opening as panels. The three static maps are filled together on success; render hides
 * the panels while drawing, and clear releases everything.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.tacz.guns.client.model.bedrock.BedrockCube;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/** Separates a reticle from the rest of a part's texture. */
public final class ReticleTexture {
    private record Key(ResourceLocation texture, BedrockPart part) {}
    /**
     * Holds empty results too, so a texture that failed or yielded nothing is not retried until
     * clear.
     */
    private static final Map<Key, Optional<ResourceLocation>> CACHE = new HashMap<>();
    private static final Map<Key, Map<BedrockPart,Set<BedrockCube>>> PANELS=new HashMap<>();

    /**
     * Copies the first four UV values into a list so equal coordinates match as a map key, which
     * float arrays would not.
     */
    private static List<Float> uvKey(float[]u){return List.of(u[0],u[1],u[2],u[3]);}
    private static final Map<Key,Map<List<Float>,float[]>> OPENINGS=new HashMap<>();
    /** Opening traced for the face with the given UV; empty if none. */
    public static float[] opening(ResourceLocation texture,BedrockPart part,float[]uv){return OPENINGS.getOrDefault(new Key(texture,part),Map.of()).getOrDefault(uvKey(uv),new float[0]);}
    /** Normalized opening shape of the part, created on demand. Exactly one
     * successful extraction is required; zero is unavailable and several are
     * not selectable. */
    public static float[] openingShape(ResourceLocation texture,BedrockPart part,ItemDisplayContext context){
        get(texture,part,context);
        // The get call above fills OPENINGS as a side effect when extraction first succeeds.
        var all=OPENINGS.getOrDefault(new Key(texture,part),Map.of());
        return all.size()==1?NormalizedOpening.fit(all.values().iterator().next()):new float[0];
    }

    private ReticleTexture() {}

    public static void clear() {
        // Each generated texture id is passed to the client's texture manager before the maps are
        // emptied.
        CACHE.values().forEach(value -> value.ifPresent(id ->
            Minecraft.m_91087_().m_91097_().m_118513_(id)));
        CACHE.clear();
        PANELS.clear();
        OPENINGS.clear();
    }

    public static void render(ResourceLocation original,BedrockPart part,Runnable draw){
        // Hide the recorded panel cubes while drawing, then restore them.
        var panels=PANELS.get(new Key(original,part));
        if(panels==null||panels.isEmpty()){draw.run();return;}
        // Copies each part's original cube list so restoration keeps the original order, even if
        // draw throws.
        var saved=new IdentityHashMap<BedrockPart,List<BedrockCube>>();
        try{panels.forEach((p,cubes)->{saved.put(p,new ArrayList<>(p.cubes));p.cubes.removeIf(cubes::contains);});draw.run();}
        finally{saved.forEach((p,cubes)->{p.cubes.clear();p.cubes.addAll(cubes);});}
    }

    /** Returns the texture with the reticle exteriors cleared, or null when
     * nothing could be separated. */
    public static ResourceLocation get(
        ResourceLocation original, BedrockPart part,
        ItemDisplayContext context
    ) {
        if(original==null)return null;
        return CACHE.computeIfAbsent(new Key(original, part),
            key -> create(key, context)).orElse(null);
    }

    private static Optional<ResourceLocation> create(Key key, ItemDisplayContext context) {
        // Holds the decoded image until a DynamicTexture takes it over; the finally block closes
        // it on every other path, including the early returns.
        NativeImage reticle=null;
        try(InputStream input=Minecraft.m_91087_().m_91098_().m_215595_(key.texture)) {
            var source=NativeImage.m_85058_(input);
            reticle=source;
            if(source.m_84982_()>4096||source.m_85084_()>4096)return Optional.empty();
            var faces=new Uvs();faces.collect(key.part);
            // One bit per pixel, row-major: pixel (col,row) is bit row*width+col.
            var removed=new BitSet(source.m_84982_()*source.m_85084_());
            var openings=new ArrayList<Face>();
            var openingUvs=new HashMap<List<Float>,float[]>();
            for(var face:faces.faces){
                var uv=face.uv;
                // Example: UV 0.25,0.5,0.5,0.75 on a 64 by 64 texture gives x 16, y 32, w 16, h
                // 16, the smallest size still scanned.
                var x=Math.round(uv[0]*source.m_84982_());
                var y=Math.round(uv[1]*source.m_85084_());
                var w=Math.round((uv[2]-uv[0])*source.m_84982_());
                var h=Math.round((uv[3]-uv[1])*source.m_85084_());
                // Only faces between 16 and 1024 pixels per side inside the
                // texture are scanned.
                if(w<16||h<16||w>1024||h>1024||x<0||y<0||x+w>source.m_84982_()||y+h>source.m_85084_())continue;
                var pixels=new int[w*h];
                for(int row=0;row<h;row++)for(int col=0;col<w;col++)
                    pixels[row*w+col]=source.m_84985_(x+col,y+row);
                var marks=ReticleMaskRules.exterior(pixels,w,h);
                // A face counts as an opening only if at least one pixel was marked; its trace is
                // stored under the face's UV.
                boolean any=false;for(var marked:marks)if(marked){any=true;break;}
                if(any){openings.add(face);openingUvs.put(uvKey(uv),ReticleOpening.trace(pixels,w,h));}
                for(int row=0;row<h;row++)for(int col=0;col<w;col++)
                    if(marks[row*w+col])removed.set((y+row)*source.m_84982_()+x+col);
            }

            // A single-face cube that is solid black and lies outside a
            // reticle face of the same part is recorded as a panel.
            var panels=new IdentityHashMap<BedrockPart,Set<BedrockCube>>();
            for(var face:faces.faces){
                // Counts recorded quads from the same cube; only cubes with exactly one such face
                // can be panels.
                var cubeFaces=faces.faces.stream().filter(candidate->candidate.cube==face.cube).count();
                if(cubeFaces!=1||!blackPatch(source,face.uv))continue;
                // A cube may match several openings, but the identity set keeps it only once.
                for(var opening:openings)if(opening.owner==face.owner&&
                    ReticlePanelRules.outside(opening.xyz,face.xyz))
                    panels.computeIfAbsent(face.owner,p->Collections.newSetFromMap(new IdentityHashMap<>())).add(face.cube);
            }
            // Small faces sharing the scanned area keep their pixels.
            for(var face:faces.faces){
                // Panel cubes are skipped, so their pixels stay marked if a scanned face covered
                // them.
                if(panels.getOrDefault(face.owner,Set.of()).contains(face.cube))continue;
                var uv=face.uv;
                var x=Math.round(uv[0]*source.m_84982_());
                var y=Math.round(uv[1]*source.m_85084_());
                var w=Math.round((uv[2]-uv[0])*source.m_84982_());
                var h=Math.round((uv[3]-uv[1])*source.m_85084_());
                if(w<=0||h<=0||x<0||y<0||x+w>source.m_84982_()||
                    y+h>source.m_85084_()||(w>=16&&h>=16))continue;
                // Clears bits row by row over the face's rectangle; a 4 by 2 face at 20,10 on a
                // 64-wide texture clears bits 660 to 663 and 724 to 727.
                for(int row=0;row<h;row++)removed.clear((y+row)*source.m_84982_()+x,
                    (y+row)*source.m_84982_()+x+w);
            }
            // With nothing left to clear, no texture is registered and an empty result is cached.
            if(removed.isEmpty())return Optional.empty();

            for(int p=removed.nextSetBit(0);p>=0;p=removed.nextSetBit(p+1)) {
                // Writes zero, which also zeroes alpha, making each marked pixel fully
                // transparent.
                source.m_84988_(p%source.m_84982_(),p/source.m_84982_(),0);
            }
            // Ownership passes to the DynamicTexture here, so reticle is nulled to keep the
            // finally block from closing the image.
            var texture=new DynamicTexture(source);reticle=null;
            var id=Minecraft.m_91087_().m_91097_().m_118490_("tacz_pip_reticle", texture);
            PANELS.put(key,panels);
            OPENINGS.put(key,openingUvs);
            return Optional.of(id);
        } catch(Exception error) {
            LogUtils.getLogger().warn(
                "[TaCZ Enhanced PiP Scopes] Reticle separation skipped: {}",
                key.texture, error);
            return Optional.empty();
        } finally {
            if(reticle!=null)reticle.close();
        }
    }

    private static boolean blackPatch(NativeImage texture,float[] uv){
        int x=Math.round(uv[0]*texture.m_84982_()),y=Math.round(uv[1]*texture.m_85084_()),
            w=Math.round((uv[2]-uv[0])*texture.m_84982_()),h=Math.round((uv[3]-uv[1])*texture.m_85084_());
        // Uses the same UV-to-pixel rounding as create; faces under one pixel or reaching outside
        // the image are never black patches.
        if(w<1||h<1||x<0||y<0||x+w>texture.m_84982_()||y+h>texture.m_85084_())return false;
        // Every pixel must be nearly opaque and near-black in all channels.
        for(int r=0;r<h;r++)for(int c=0;c<w;c++){int p=texture.m_84985_(x+c,y+r);
            // Alpha is the top byte and must be at least 250; each colour byte must be at most 24.
            if(p>>>24<250||(p&255)>24||(p>>>8&255)>24||(p>>>16&255)>24)return false;}
        return true;
    }

    /**
     * xyz holds the quad's four corners as twelve coordinates, x, y and z per vertex.
     */
    private record Face(BedrockPart owner,BedrockCube cube,float[] uv,double[] xyz){}

    /**
     * Records geometry instead of drawing; only the position, UV and vertex-end callbacks do any
     * work.
     */
    private static final class Uvs implements VertexConsumer {
        final List<Face> faces=new ArrayList<>();BedrockPart owner;BedrockCube cube;
        double[] xyz=new double[12];
        void collect(BedrockPart part) {
            for(var cube:part.cubes) {
                // Per-quad counters are reset before each cube so a partial quad from one cube
                // does not leak into the next.
                this.owner=part;this.cube=cube;count=0;u0=v0=Float.POSITIVE_INFINITY;u1=v1=Float.NEGATIVE_INFINITY;
                // Compiles with a fresh, untransformed pose, so no parent transform is applied to
                // the recorded corners.
                cube.compile(new PoseStack().m_85850_(), this, 0, 0, 1, 1, 1, 1);
            }
            // Children are visited after the part's own cubes, and each face keeps its direct
            // owner.
            for(var child:part.children) collect(child);
        }
        int count;float u0=Float.POSITIVE_INFINITY;
        float v0=u0,u1=Float.NEGATIVE_INFINITY,v1=u1;
        @Override public VertexConsumer m_5483_(double x,double y,double z){
            xyz[count*3]=x;xyz[count*3+1]=y;xyz[count*3+2]=z;return this;}
        /**
         * Widens the running UV box; a face's UV is the minimum and maximum over its four
         * vertices.
         */
        @Override public VertexConsumer m_7421_(float u,float v) { u0=Math.min(u0,u);
            v0=Math.min(v0,v);u1=Math.max(u1,u);v1=Math.max(v1,v); return this; }
        /**
         * Every fourth vertex end closes a quad; zero-area quads are dropped, and a fresh xyz
         * array is allocated because the stored Face keeps the old one.
         */
        @Override public void m_5752_(){if(++count==4){
            if(QuadGeometry.hasArea(xyz))
                faces.add(new Face(owner,cube,new float[]{u0,v0,u1,v1},xyz));
            xyz=new double[12];count=0;u0=v0=Float.POSITIVE_INFINITY;u1=v1=Float.NEGATIVE_INFINITY;}}
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }
}
