/*
 * Static helpers for a MIDP game: loading resources as bytes, little-endian UTF-16 text or PNG
 * images, playing MIDI through one shared Player, integer maths and random numbers, per-pixel
 * image filters, text drawing and line intersection tests. Most filters copy the source's ARGB
 * pixels with getRGB, rewrite the array and build a new image with createRGBImage, leaving the
 * source untouched. The music helpers share player, currentMusic and musicOn: playMusic loads a
 * player only when none exists, and stopMusic closes and clears it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Helper methods for the game.
 */
public class GameUtils {
    static final GameUtils INSTANCE = new GameUtils();
    static Random random = new Random();
    static boolean musicOn = true;
    public static String currentMusic = null;
    /**
     * Shared MIDI player; null until loadMusic succeeds and again after stopMusic.
     */
    static Player player = null;

    private GameUtils() {}

    /**
     * Copies the resource one byte at a time; any exception, including the NullPointerException
     * from a missing resource's null stream, is swallowed and null is returned.
     */
    public byte[] readResourceBytes(String path) {
        byte[] result = null;
        try {
            InputStream is = getClass().getResourceAsStream(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int i = is.read(); i >= 0; i = is.read()) {
                baos.write(i);
            }
            is.close();
            result = baos.toByteArray();
        }
        catch (Exception e) {
        }
        return result;
    }

    /**
     * Decodes a little-endian UTF-16 resource in passes of up to 1024 bytes, appending each pass's
     * characters. Only IOException is caught, after which the text decoded so far is returned.
     */
    public static final String readUtf16Resource(String filename) {


        String strAll = "";
        byte[] byteTmp = new byte[1024];
        InputStream in = null;
        int count;
        try{
            in = GameUtils.INSTANCE.getClass().getResourceAsStream(filename);
            
            while ((count = in.read(byteTmp)) != -1){
                StringBuffer sb = new StringBuffer("");
                // An odd count is at most 1023, so the extra byte fits in the buffer and every
                // pair stays whole.
                if (count % 2 != 0) {
                    // a character's high byte comes with the next read
                    byteTmp[count++] = (byte) in.read();
                }
                // Each character is two bytes, low byte first
                for (int i = 0; i < count; ){
                    // Bytes are signed, so adding 256 maps -128..-1 to 128..255; bytes 0x41 then
                    // 0x00 give character 0x0041.
                    int tmp = byteTmp[i++];
                    if (tmp < 0)
                        tmp += 256;

                    int tmp2 = byteTmp[i++];
                    if (tmp2 < 0)
                        tmp2 += 256;
                    sb.append((char)(tmp + (tmp2 << 8)));
                }
               byteTmp = new byte[1024];
               strAll = strAll + sb.toString();
           }
            in.close();
            in = null;
       }
       catch (IOException ex){
           ex.printStackTrace();
           in = null;
       }
       finally{
           in = null;
       }
        return strAll;
        
    }


    /**
     * For end above start the result runs from start to end - 1: the remainder lies strictly
     * between -(end - start) and end - start, and a negative one is subtracted instead of added.
     * With start 5, end 10 and remainder -3 the result is 8; equal bounds throw
     * ArithmeticException.
     */
    public static final int randomRange(int start, int end) {
        int diff = random.nextInt() % (end - start);
        if (diff >= 0)
            return start + diff;
        else
            return start - diff;
    }

    /**
     * Takes the sign of nextInt(), so range 10 yields -9 to 9.
     */
    public static final int randomInt(int range) {
        return random.nextInt() % range;
    }

    /**
     * Newton's iteration from (A / 2 + 2) / 2, stopping once successive estimates differ by at
     * most one. For A = 100 the estimates run 26, 14, 10, 10 and 10 is returned.
     */
    public static final int isqrt(int A) {
        int PrevEst, Est, NewEst;
        NewEst = ((A / 2) + 2) / 2;
        Est = NewEst;
        PrevEst = 10;
        while ((PrevEst > 1) || (PrevEst < -1)) {
            NewEst = (Est + (A / Est)) / 2;
            PrevEst = Est - NewEst;
            Est = NewEst;
        }
        return Est;
    }


    /**
     * Starts the shared player, loading it first only when none exists; an existing player is
     * started as is, so switching tracks takes stopMusic first. A player that is already running
     * is not restarted.
     */
    static void playMusic(String name){
        if(!musicOn)
            return;
        else{

            currentMusic = name;
            if(player == null)
                loadMusic(currentMusic);
            if(player != null && player.getState() != Player.STARTED){
                try{
                    player.start();
                }
                catch(Exception e){}
            }
        }
    }

    /**
     * Clearing player makes the next playMusic load a fresh one; errors are ignored.
     */
    static void stopMusic(){
        try{
            if(player != null){
                player.stop();
                player.close();
                player = null;
    
            }
        }
        catch(Exception e){}
    }

    /**
     * Builds the player from /Music/<name>.mid, realizing and prefetching it before any start.
     * Only sound1 plays once; every other track loops indefinitely. Failures are swallowed.
     */
    static void loadMusic(String currentMusic){
        InputStream in = GameUtils.INSTANCE.getClass().getResourceAsStream("/Music/" + currentMusic + ".mid");

        try{
            player = Manager.createPlayer(in, "audio/midi");

            player.realize();
            player.prefetch();
            if(!"sound1".equals(currentMusic))
                player.setLoopCount(-1);
        }
        catch(Exception e){}


    }

    /**
     * Convert an array of bounding boxes into a 2D array for easy referencing
     * by grid coordinates.
     */
    static int[][] fillRects(int[][] rects, int tileRow, int tileCol, int index, int numValues) {
        // Rects are {left, top, right, bottom} in cells, both ends inclusive, and covered cells
        // become 1: {1, 0, 2, 1} marks grid[0][1], grid[0][2], grid[1][1] and grid[1][2]. A rect
        // outside tileRow by tileCol throws ArrayIndexOutOfBoundsException.
        int[][] grid = new int[tileRow][tileCol];
        for (int y = 0; y < tileRow; y++) {
            for (int x = 0; x < tileCol; x++) {
                grid[y][x] = 0;
            }
        }
        for (int i = 0; i < rects.length; i++) {
            int left = rects[i][0];
            int top = rects[i][1];
            int right = rects[i][2];
            int bottom = rects[i][3];
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    grid[y][x] = 1;
                }
            }
        }
        return grid;
    }

    /**
     * Build a single-color image whose alpha comes from the source image's
     * low channel, lowered by minval and cut to zero below maxval.
     */
    static Image adjustAlpha(Image image, int rgb, int minval, int maxval) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Compute luminance.
            int value = pixels[i] & 0xffffff;
            int r = value & 0xff;

            // Alpha is the lowest (blue) byte minus minval, zeroed below maxval: 200 with minval
            // 60 and maxval 0 gives 140. rgb is ORed in unmasked, so its own top-byte bits mix
            // into that alpha.
            int luminance = r - minval;
            if (luminance < maxval) {
                luminance = 0;
            }
            pixels[i] = rgb | (luminance << 24);
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * The lowest (blue) byte minus minval gives a level L used as alpha; L below maxval makes the
     * pixel transparent. Each channel c of rgb becomes L - L*c/255 + c, running from c at L = 0 to
     * 255 at L = 255; L = 140 with c = 128 gives 140 - 70 + 128 = 198.
     */
    static Image tintImage(Image image, int rgb, int minval, int maxval) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int b = rgb & 0xff;
        int g = (rgb >> 8) & 0xff;
        int r = (rgb >> 16) & 0xff;
        for (int i = 0; i < pixels.length; i++) {
            // Compute luminance.
            int luminance = pixels[i] & 0xffffff;
            int luminance_r = luminance & 0xff;

            luminance = luminance_r;
            luminance -= minval;
            if (luminance < maxval) {
                luminance = 0;
                pixels[i] = 0;
            } else {
                pixels[i] = ((luminance - (luminance * b) / 255 + b) + ((luminance - (luminance * g) / 255 + g) << 8) + ((luminance - (luminance * r) / 255 + r) << 16)) | (luminance << 24);
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Maps the lowest (blue) byte onto shades of rgb: 0 and 255 become transparent, 127 gives rgb
     * at the given alpha, lower values scale toward black and higher ones toward white.
     */
    static Image recolorImage(Image image, int rgb, int alpha) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];

        int b = rgb & 0xff;
        int g = (rgb >> 8) & 0xff;
        int r = (rgb >> 16) & 0xff;

        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int luminance = pixels[i] & 0xff;

            if ((luminance == 255 ) || (luminance == 0)) {
                pixels[i] = 0;
            } else if (luminance == 127) {
                pixels[i] = (b + (g << 8) + (r << 16)) | (alpha << 24);
            } else if (luminance < 127) {
                int luminance_r = (luminance * r) / 127;
                int luminance_g = (luminance * g) / 127;
                int luminance_b = (luminance * b) / 127;
                pixels[i] = (luminance_b + (luminance_g << 8) + (luminance_r << 16)) | (alpha << 24);
            } else if (luminance > 127) {
                // Above 127 the alpha becomes 255 - luminance: luminance 191 with a channel of 100
                // gives 64*155/128 + 100 = 177 at alpha 64.
                int luminance_r = (luminance - 127) * (255 - r) / 128 + r;
                int luminance_g = (luminance - 127) * (255 - g) / 128 + g;
                int luminance_b = (luminance - 127) * (255 - b) / 128 + b;
                pixels[i] = (luminance_b + (luminance_g << 8) + (luminance_r << 16)) | ((255 - luminance) << 24);
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    static Image setRgbKeepAlpha(Image image, int rgb) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];

        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int a = (pixels[i] >> 24) & 0xff;
            if (a == 0) {
                continue;
            }
            // For non-transparent pixels the two shifts clear the alpha byte and keep the colour
            // bits, then rgb is ORed in, so the alpha comes only from rgb's top byte.
            pixels[i] <<= 8;
            pixels[i] >>>= 8;
            pixels[i] |= rgb;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    static Image replaceBackground(Image img, int rgb) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels equal to GameCanvas.referencePixel or 0 become transparent; all others become
            // rgb exactly, alpha byte included.
            if (pixels[i] == GameCanvas.referencePixel || pixels[i] == 0) {
                pixels[i] = 0;
            } else {
                pixels[i] = 0 | rgb;
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * Keeps each colour but sets alpha to the channel average plus alpha, skipping transparent
     * pixels and clearing opaque black. Channels 30, 60, 90 with alpha 100 give alpha 160; sums
     * above 255 keep only their low eight bits.
     */
    static Image desaturateImage(Image image, int alpha) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] rgb = new int[3];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = (pixels[i] >> 24) & 0xff;
            if (p == 0) {
                continue;
            }
            if(pixels[i] == 0xff000000){
                pixels[i] = 0;
                continue;
            }

            rgb = unpackRgb(pixels[i] & 0xffffff);
            pixels[i] <<= 8;
            pixels[i] >>= 8;
            int average = (rgb[0] + rgb[1] + rgb[2]) / 3;
            pixels[i] = ((rgb[0] + (rgb[1] << 8) + (rgb[2] << 16)) | ((average + alpha) << 24));
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    static Image negativeGrayscale(Image image, int alpha) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] rgb = new int[3];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = (pixels[i] >> 24) & 0xff;
            if (p == 0) {
                continue;
            }
            if(pixels[i] == 0xff000000){
                pixels[i] = 0;
                continue;
            }

            rgb = unpackRgb(pixels[i] & 0xffffff);
            pixels[i] <<= 8;
            pixels[i] >>= 8;
            int average = (rgb[0] + rgb[1] + rgb[2]) / 3;
            // As in desaturateImage, but brighter pixels get less alpha: average 60 with alpha 0
            // gives 195.
            pixels[i] = ((rgb[0] + (rgb[1] << 8) + (rgb[2] << 16)) | (((255 - average) + alpha) << 24));
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static final int[] unpackRgb(int rgb) {
        int[] result = new int[3];
        result[0] = rgb & 0xff;
        result[1] = (rgb >> 8) & 0xff;
        result[2] = (rgb >> 16) & 0xff;
        return result;
    }

    /**
     * shiftX is the drawRegion transform. A new mutable image starts white, so transparent source
     * pixels become opaque white before pixels equal to GameCanvas.blankPixel are replaced by rgb.
     */
    static Image replaceMarkerColor(Image image, int rgb, int shiftX) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image newImage = Image.createImage(width, height);
        newImage.getGraphics().drawRegion(image, 0, 0, width, height, shiftX, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] pixels = new int[width * height];
        newImage.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == GameCanvas.blankPixel) {
                pixels[i] = rgb;
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Draw the image with the given transform into a copy that is one
     * column narrower.
     */
    static Image trimRightColumn(Image image, int x) {
        int width = image.getWidth() - 1;
        int height = image.getHeight();
        Image newImage = Image.createImage(width, height);
        // x is the transform; the full width is drawn, so the transformed image's last column
        // falls outside the narrower target and is clipped.
        newImage.getGraphics().drawRegion(image, 0, 0, width + 1, height, x, 0, 0, Graphics.TOP | Graphics.LEFT);


        return newImage;
    }

    /**
     * On IOException prints the path and returns null.
     */
    static Image loadImage(String packageName) {
        Image image = null;
        try {
            image = Image.createImage("/" + packageName + ".png");
        } catch (IOException e) {
            System.out.println("/" + packageName + ".png");
            e.printStackTrace();
        }
        return image;
    }

    static void drawWrappedText(Graphics g, String message, int left, int index, int top, int width) {
        if (message == null)
            return;
        Vector vector = wrapText(message, width);
        for (int i = 0; i < vector.size(); i++) {
            g.drawString((String) vector.elementAt(i), left, top + 14 * i, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Split text into lines of at most numChars characters. This only splits
     * lines by their length.
     */
    static Vector wrapText(String text, int numChars) {
        Vector result = new Vector();
        // Cuts fixed-size pieces from the front: "abcdefg" with 3 gives "abc", "def", "g".
        // numChars must be positive for the loop to end.
        while (!text.equals("")) {
            if (text.length() > numChars) {
                result.addElement(text.substring(0, numChars));
                text = text.substring(numChars);
            } else {
                result.addElement(text);
                text = "";
            }
        }
        return result;
    }

    /**
     * Black copies one and two pixels left and up form the outline; needClipping is the drawString
     * anchor, and the colour is left yellow.
     */
    static void drawOutlinedText(Graphics g, String message, int left, int top, int needClipping) {
        g.setColor(0, 0, 0);
        g.drawString(message, left - 2, top, needClipping);
        g.drawString(message, left - 1, top, needClipping);
        g.drawString(message, left, top - 2, needClipping);
        g.drawString(message, left, top - 1, needClipping);
        g.setColor(255, 255, 0);
        g.drawString(message, left, top, needClipping);
    }

    static int[] intersectHorizontal(int[] beam, int x1, int x2, int y) {
        if (y < beam[1] || y > beam[3]) {
            return null;
        }
        // beam is {startX, startY, endX, endY}, with startY <= endY for any hit; x is interpolated
        // at row y, so {0, 0, 30, 60} at y 20 gives x 10. Bounds are inclusive.
        int x = (y - beam[1]) * (beam[2] - beam[0]) / (beam[3] - beam[1]) + beam[0];
        if (x < x1 || x > x2) {
            return null;
        }
        return new int[] {
            x, y
        };
    }

    /**
     * Here beam[0] and beam[1] bound x in either order and beam[2] offsets a fixed slope of -2/3,
     * or 2/3 when beam[0] >= beam[1]: {0, 90, 100} at x 30 gives y 80. The y bounds are exclusive.
     */
    static int[] intersectVertical(int[] beam, int y1, int y2, int x) {
        if ((x > beam[0] && x > beam[1]) || x < beam[0] && x < beam[1]) {
            return null;
        }
        int y = 0;
        if (beam[0] < beam[1]) {
            y = -2 * x / 3 + beam[2];
        } else {
            y = 2 * x / 3 + beam[2];
        }
        if (y <= y1 || y >= y2) {
            return null;
        }
        return new int[] {
            x, y
        };
    }

    /**
     * Setting v to null changes only the parameter; the caller keeps the emptied Vector.
     */
    static void clearVector(Vector v) {
        if (v != null) {
            v.removeAllElements();
            v = null;
        }
    }

    /**
     * Compute a color between two given colors for drawing gradients.
     */
    static int blendColor(int startColor, int endColor, int currentStep, int maxSteps) {
        int rs = startColor & 0xff;
        int gs = (startColor >> 8) & 0xff;
        int bs = (startColor >> 16) & 0xff;
        int re = endColor & 0xff;
        int ge = (endColor >> 8) & 0xff;
        int be = (endColor >> 16) & 0xff;
        // Each low byte is interpolated separately in place: 0x000000 to 0x0000FF at step 1 of 4
        // gives 0x00003F; maxSteps must be nonzero.
        int b = ((re - rs) * currentStep / maxSteps) + rs;
        int g = (((ge - gs) * currentStep / maxSteps) + gs) << 8;
        int r = (((be - bs) * currentStep / maxSteps) + bs) << 16;
        return b + g + r;
    }

    /**
     * Type 1 scales channels toward black by alpha/limit, any other type toward white;
     * non-transparent pixels come out opaque. Channel 200 with alpha 1 and limit 4 gives 50 or
     * 213.
     */
    static Image fadeImage(Image image, int alpha, int limit, int type) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        if (type == 1) {
            for (int i = 0; i < pixels.length; i++) {
                if (((pixels[i] >> 24) & 0xff) == 0) {
                    continue;
                }
                int luminance_r = pixels[i] & 0xff;
                int luminance_g = (pixels[i] >> 8) & 0xff;
                int luminance_b = (pixels[i] >> 16) & 0xff;
                luminance_r = luminance_r * alpha / limit;

                luminance_g = luminance_g * alpha / limit;
                luminance_b = luminance_b * alpha / limit;
                pixels[i] = (luminance_r + (luminance_g << 8) + (luminance_b << 16)) | 0xff000000;
            }
        } else {
            for (int i = 0; i < pixels.length; i++) {
                if (((pixels[i] >> 24) & 0xff) == 0) {
                    continue;
                }
                int luminance_r = pixels[i] & 0xff;
                int luminance_g = (pixels[i] >> 8) & 0xff;
                int luminance_b = (pixels[i] >> 16) & 0xff;
                luminance_r = luminance_r + ((255 - luminance_r) * alpha / limit);

                luminance_g = luminance_g + ((255 - luminance_g) * alpha / limit);
                luminance_b = luminance_b + ((255 - luminance_b) * alpha / limit);
                pixels[i] = (luminance_r + (luminance_g << 8) + (luminance_b << 16)) | 0xff000000;
            }
        }
        return Image.createRGBImage(pixels, width, height, true);

    }

    /**
     * Alpha grows across the four: a low byte of 100 gives transparent, then 40, 70 and 100.
     */
    static Image[] createVariants(Image image, int color) {
        return new Image[] {
            tintImage(image, color, 160, 0),
            tintImage(image, color, 60, 0),
            tintImage(image, color, 30, 0),
            tintImage(image, color, 0, 0)
        };
    }

    /**
     * Frame 0 is a tint at minval 160; frames 1 to 3 are flat rgb with alpha from minval 60, 30
     * and 0.
     */
    static Image[] createShadedFrames(Image image, int color) {
        return new Image[] {
            tintImage(image, color, 160, 0),
            adjustAlpha(image, color, 60, 0),
            adjustAlpha(image, color, 30, 0),
            adjustAlpha(image, color, 0, 0)
        };
    }
}
