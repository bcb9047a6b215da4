package com.sun.image.codec.jpeg;

/*
 * Stand-in (stubs/): the JDK 6 JPEG encoder type, gone since JDK 7. Only the member that
 * ImageResult and Pic call; JPEGCodec makes one that encodes through javax.imageio.
 */

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

    void encode(BufferedImage image) throws IOException;
}
