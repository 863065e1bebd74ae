// Stand-in for Oculus's CapturedRenderingState (host: Oculus): the matrices and tick delta Iris captures at each level render.
package net.irisshaders.iris.uniforms;

import org.joml.Matrix4f;

public class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();
    private Matrix4f gbufferModelView;
    private Matrix4f gbufferProjection;
    private float tickDelta;

    public void setGbufferModelView(Matrix4f matrix) { gbufferModelView = new Matrix4f(matrix); }

    public void setGbufferProjection(Matrix4f matrix) { gbufferProjection = new Matrix4f(matrix); }

    public void setTickDelta(float tickDelta) { this.tickDelta = tickDelta; }
}
