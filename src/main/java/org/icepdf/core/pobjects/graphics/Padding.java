/*
 * Draws two horizontally centred lines of text onto a Graphics2D after flipping its y axis: one
 * line from a fixed byte table, and one from a second byte table followed by the product version.
 * Both tables are shifted once at class load, before any drawing reads them.
 */
package org.icepdf.core.pobjects.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.icepdf.core.application.ProductInfo;

public class Padding {
    private static byte[] versionPrefix = new byte[]{
            0x36, 0x30, 0x32, 0x5d, 0x51, 0x53, 0x0d
    };
    private static byte[] footerText = new byte[]{
            0x33, 0x5c, 0x5f, 0x0d, 0x32, 0x63, 0x4e, 0x59, 0x62, 0x4e, 0x61, 0x56, 0x5c, 0x5b, 0x0d,
            0x3d, 0x62, 0x5f, 0x5d, 0x5c, 0x60, 0x52, 0x60, 0x0d, 0x3c, 0x5b, 0x59, 0x66
    };

    static {
        for (int i = 0; i < versionPrefix.length; i++) {
            // Each byte is raised by 19 in place, so the arrays are only meaningful as text after
            // this block has run.
            versionPrefix[i] += 19;
        }
        // decrypt text.
        for (int i = 0; i < footerText.length; i++) {
            footerText[i] += 19;
        }
    }

    public static final void getPadding(Graphics2D g2d, Rectangle2D.Float userSpaceRectangle) {
        // The scale, colour and font set here remain on g2d after the call returns.
        g2d.scale(1, -1);
        g2d.setColor(new Color(255, 255, 255));
        // Get the version + padding text
        String version = new ProductInfo().getVersion();
        version = new String(versionPrefix) + version;
        String padding = new String(footerText);
        // create the default font with our own centering logic.
        g2d.setFont(new Font("Dialog", Font.BOLD, 14));
        FontMetrics fontMetrics = g2d.getFontMetrics();
        Rectangle2D stringBounds = fontMetrics.getStringBounds(padding.toCharArray(), 0, padding.length(), g2d);
        // Centres the text in the rectangle: with x 0, width 600 and a 200-wide string, xText is
        // (600 - 200) / 2 = 200.
        int xText = (int) (userSpaceRectangle.x + ((userSpaceRectangle.width - stringBounds.getWidth()) / 2));
        g2d.drawString(padding, xText, -5);
        stringBounds = fontMetrics.getStringBounds(version.toCharArray(), 0, version.length(), g2d);
        xText = (int) (userSpaceRectangle.x + ((userSpaceRectangle.width - stringBounds.getWidth()) / 2));
        g2d.drawString(version, xText, -1 * (int) (userSpaceRectangle.height - stringBounds.getHeight() - 5));
    }

}
