package com.sun.image.codec.jpeg;

/*
 * Stand-in (stubs/): the JDK 6 JPEG codec entry point, gone since JDK 7. Only the member that
 * ImageResult and Pic call; the encoding itself is done by javax.imageio.
 */

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return image -> {
            if (!javax.imageio.ImageIO.write(image, "jpeg", out)) {
                throw new java.io.IOException("no JPEG writer for this image");
            }
        };
    }
}
