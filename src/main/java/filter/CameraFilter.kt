/*
 * A pass-through filter: the fragment shader samples the external texture at the interpolated
 * coordinate and writes the colour unchanged.
 */
package filter

import android.opengl.GLES11Ext
import app.filter.base.BaseFilter

/** Draws the camera's external (OES) texture as it is. */
class CameraFilter : BaseFilter(
    NO_FILTER_VERTEX_SHADER,
    """#extension GL_OES_EGL_image_external : require
varying highp vec2 textureCoordinate;

uniform samplerExternalOES inputImageTexture;

void main()
{
    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}"""
) {
    /**
     * An external OES texture needs this target, because a plain 2D sampler cannot read it.
     */
    override val textureTarget: Int = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
}
