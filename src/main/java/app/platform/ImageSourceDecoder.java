package app.platform;

import android.graphics.ImageDecoder;

import load.TransformationOptions;

/**
 * Asks the decoder for the target size once the header is read. A target that is not positive in
 * both dimensions keeps the source size.
 */
public final class ImageSourceDecoder implements ImageDecoder.OnHeaderDecodedListener {
    public final int targetWidth;
    public final int targetHeight;
    public final TransformationOptions options;

    public ImageSourceDecoder(int targetWidth, int targetHeight, TransformationOptions options) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.options = options;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        if (targetWidth > 0 && targetHeight > 0) {
            decoder.setTargetSize(targetWidth, targetHeight);
        }
    }
}
