/*
 * Plays a short frame sequence in reverse: reset sets the position and the count of frames left,
 * and each draw decrements that count and draws frames[left], so a count of 4 shows frames 3, 2, 1
 * and 0, then nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short frame animation that draws one frame per call, counting down
 * from the last frame to the first.
 */
class FrameAnimation {
    Image[] frames;
    int left;
    int x;
    int y;
    int anchor;

    public FrameAnimation(int anchor) {
        this.anchor = anchor;
    }

    public FrameAnimation(int anchor, Image image, int color) {
        this.anchor = anchor;
        this.frames = GameUtils.createShadedFrames(image, color);
    }

    public void clearFrames() {
        frames = null;
    }

    public void draw(Graphics g) {
        if (left <= 0) {
            return;
        }
        left--;
        g.drawImage(frames[left], x, y, anchor);
    }

    public void move(int x, int y) {
        this.x += x;
        this.y += y;
    }

    public void reset(int left, int x, int y) {
        this.left = left;
        this.x = x;
        this.y = y;
    }

    /**
     * Returns {left, top, right, bottom}: frame 0's width centred on x, and its height running
     * down from y.
     */
    public int[] getBounds() {
        int w = frames[0].getWidth() / 2;
        int h = frames[0].getHeight();
        return new int[] {
            x - w, y, x + w, y + h
        };
    }

    public void setFrames(Image[] frames) {
        this.frames = frames;
    }
}
