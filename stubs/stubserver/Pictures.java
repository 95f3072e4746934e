/*
 * Stand-in test server for the com.bririria.financeapp app (not the app's real backend): the
 * pictures and files it draws in code: captcha PNGs, placeholder banner PNGs and the update file.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Draws the server's images and the update file in memory with Java2D and returns them as raw
 * bytes. captchaText picks four characters from a fixed set, and captcha draws them at jittered
 * heights over eight random lines. banner fills the whole image with one colour chosen by id
 * modulo four, and updateFile zips a single README. Images are encoded through png, and the static
 * block switches AWT to headless mode unless that property is already set.
 */
final class Pictures {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private Pictures() {
    }

    static String captchaText(Random random) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        return sb.toString();
    }

    /** A 120x44 PNG with the text drawn in it over noise lines. */
    static byte[] captcha(String text, Random random) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(236, 242, 250));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)));
            g.drawString(String.valueOf(text.charAt(i)), 10 + i * 26, 32 + random.nextInt(6) - 3);
        }
        g.dispose();
        return png(img);
    }

    /** A 720x300 placeholder banner: one solid colour a banner. */
    static byte[] banner(int id) throws IOException {
        Color[] colors = {new Color(255, 97, 69), new Color(52, 152, 219), new Color(46, 204, 113),
            new Color(155, 89, 182)};
        BufferedImage img = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colors[id % colors.length]);
        g.fillRect(0, 0, 720, 300);
        g.dispose();
        return png(img);
    }

    /**
     * The update file of the newer version: a small archive made here. It is not signed like the
     * installed app, so MoreFragment.hasSameSignature refuses it on a real device.
     */
    static byte[] updateFile(String versionName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(("Stand-in update package of com.bririria.financeapp, version " + versionName
                + ", served by the test server.\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
