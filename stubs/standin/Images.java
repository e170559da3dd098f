/*
 * STAND-IN part: the images the server hands out: the reachability probe (a 1x1 GIF) and the
 * login's image code, drawn as seven-segment digits (no font needed).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

class Images {
    // segments a..g of each digit
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static byte[] probe() {
        return Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
    }

    static byte[] digits(String code) throws Exception {
        BufferedImage img = new BufferedImage(20 * code.length() + 10, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1565C0));
        for (int i = 0; i < code.length(); i++) {
            int s = SEGMENTS[code.charAt(i) - '0'];
            int x = 5 + 20 * i;
            int[][] r = {{x + 3, 4, 10, 3}, {x + 13, 6, 3, 13}, {x + 13, 21, 3, 13}, {x + 3, 33, 10, 3},
                    {x, 21, 3, 13}, {x, 6, 3, 13}, {x + 3, 18, 10, 3}};
            for (int k = 0; k < 7; k++) {
                if ((s & (1 << k)) != 0) {
                    g.fillRect(r[k][0], r[k][1], r[k][2], r[k][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
