// Stand-in for TensorFlow Lite's Interpreter (no JVM build of its native runtime runs here). It does
// not run the model it is given: it scores the input image itself, as its one caller
// (app.media.ImageClassifier) feeds it: a buffer of 4-byte floats in the buffer's byte order, RGB per
// pixel, each channel (v / 255 - mean) / std with that caller's ImageNet mean and std. The output is
// float[batch][2]: [0] the share of pixels whose blue channel is above both red and green (the sky
// probability the caller reads), [1] the rest.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter {
    private static final float[] MEAN = {0.486f, 0.456f, 0.406f};
    private static final float[] STD = {0.229f, 0.224f, 0.225f};

    /**
     * The model buffer is neither kept nor checked, unlike TensorFlow Lite, which throws for a
     * buffer that isn't a valid model.
     */
    public Interpreter(ByteBuffer model) {
    }

    public void run(Object input, Object output) {
        ByteBuffer in = (ByteBuffer) input;
        float[][] out = (float[][]) output;
        // Read by absolute index from 0, whatever position the caller's writes left.
        int pixels = in.limit() / 4 / 3 / out.length;
        for (int row = 0; row < out.length; row++) {
            int blueLeads = 0;
            for (int p = 0; p < pixels; p++) {
                int at = ((row * pixels) + p) * 3 * 4;
                int r = channel(in.getFloat(at), 0);
                int g = channel(in.getFloat(at + 4), 1);
                int b = channel(in.getFloat(at + 8), 2);
                if (b > r && b > g) blueLeads++;
            }
            float share = pixels == 0 ? 0f : (float) blueLeads / pixels;
            out[row][0] = share;
            out[row][1] = 1f - share;
        }
    }

    /** Undoes the caller's normalisation, back to the 0..255 channel value. */
    private static int channel(float normalised, int c) {
        return Math.round((normalised * STD[c] + MEAN[c]) * 255f);
    }
}
