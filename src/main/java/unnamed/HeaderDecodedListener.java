/*
 * ImageDecoder calls this after reading the image header and before decoding pixels, the only
 * point where the sample size and allocator can still be set.
 */
package unnamed;

import android.graphics.ImageDecoder;
import android.util.Size;

import androidx.annotation.RequiresApi;

/**
 * Decoding options for StorageInstaller.loadBitmap on Android 9 and up, the same as its older
 * path: the image is halved until its longer side is at most 1024 px, and decoded into ordinary
 * (software) memory so its pixels can be read and copied.
 */
@RequiresApi(28)
public class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Size size = info.getSize();
        // Example: a 4000×3000 image gives 4000, then 2000, then 1000 at sample size 4, so it
        // decodes at about 1000×750.
        int sampleSize = 1;
        while (Math.max(size.getWidth() / sampleSize, size.getHeight() / sampleSize) > 1024) sampleSize *= 2;
        if (sampleSize > 1) decoder.setTargetSampleSize(sampleSize);
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
