/*
 * Plays frame-based animations from a shared AnimData and draws each frame's parts on a MIDP
 * Graphics. setAnimation picks an animation and seekFrame resolves a frame to its entry, which
 * draw and findAnchor then read. advance counts hold ticks, steps frames, loops or ends, and
 * reports per-frame movement. Subclasses supply the base position and flip that every drawing and
 * anchor lookup applies, and receive the start, end and move callbacks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimPlayer {
    public AnimData data;
    public int animation;
    public int frame;
    public int frameCount;
    /**
     * Frame to return to after the last one; a negative value stops on the last frame instead.
     * setAnimation never resets it, and as an int field it starts at 0, so a new player loops to
     * the first frame.
     */
    public int loopTarget;
    private int holdTicks;
    /**
     * Entry in frameRanges for the current frame, cached by seekFrame for draw and findAnchor.
     */
    private int entryIndex;
    /**
     * Shared result of findAnchor holding x, y, width and height; each call overwrites it.
     */
    private int[] anchorBuffer = new int[4];

    public AnimPlayer(AnimData data) {
        this.data = data;
    }

    public void setAnimation(int index) {
        animation = index;
        // animRanges holds the first and last global frame index per animation, so a range of 12
        // to 15 gives frameCount 4.
        int base = animation << 1;
        frameCount = data.animRanges[base + 1] - data.animRanges[base] + 1;
        seekFrame(0);
        onFrameStart();
    }

    public final void seekFrame(int frame) {
        this.frame = frame;
        this.holdTicks = 0;
        // animFrames stores four values per global frame: entry index, hold ticks, dx and dy.
        int base = data.animRanges[animation << 1] + frame;
        entryIndex = data.animFrames[base << 2];
    }

    public abstract void onFrameStart();

    public abstract void onAnimationEnd();

    public abstract void onMove(int dx, int dy);

    public abstract int getBaseX();

    public abstract int getBaseY();

    public abstract byte getFlip();

    /**
     * type is the position of the wanted anchor among the frame's type 15 parts, counting from 0;
     * null means the frame has fewer anchors. Coordinates are relative to the base position, with
     * flip applied.
     */
    public final int[] findAnchor(int type) {
        int index = -1;
        // frameRanges holds a start and end pair per entry into frameParts, where each part takes
        // four ints: id, x, y and type.
        int compIndex = data.frameRanges[entryIndex << 1];
        int compEnd = data.frameRanges[(entryIndex << 1) + 1];

        while (compIndex < compEnd) {
            int id = data.frameParts[compIndex++];
            int x = data.frameParts[compIndex++];
            int y = data.frameParts[compIndex++];
            int t = data.frameParts[compIndex++] & 0xFF;

            // parts of type 15 are anchor boxes
            if (t == 15 && ++index == type) {
                anchorBuffer[2] = data.anchorSizes[id << 1];
                anchorBuffer[3] = data.anchorSizes[(id << 1) + 1];
                byte flip = getFlip();
                if (flip == 1) {
                    // Mirroring keeps the box's extent: x 10 with width 20 spans 10 to 30 and
                    // becomes -30, spanning -30 to -10.
                    x = -x - anchorBuffer[2];
                } else if (flip == 2) {
                    y = -y - anchorBuffer[3];
                }
                anchorBuffer[0] = x;
                anchorBuffer[1] = y;
                return anchorBuffer;
            }
        }
        return null;
    }

    public final void advance() {
        int index = data.animRanges[animation << 1] + frame;
        // holdTicks starts at 0 after seekFrame but at 1 after a step here. With a nonzero hold,
        // the first frame after setAnimation therefore stays one advance longer.
        if (holdTicks < data.animFrames[(index << 2) + 1]) {
            holdTicks++;
            return;
        }

        if (frame >= frameCount - 1) {
            // With no loop target the player stays on the last frame. It then calls onAnimationEnd
            // on every later advance until a new setAnimation.
            if (loopTarget < 0) {
                onAnimationEnd();
                return;
            }
            // One below loopTarget, so the seekFrame(frame + 1) below lands on loopTarget itself.
            frame = loopTarget - 1;
        }

        seekFrame(frame + 1);

        // dx and dy come from the frame just entered, so each is applied once on reaching it,
        // negated on the flipped axis.
        int base = data.animRanges[animation << 1] + frame;
        short dx = data.animFrames[(base << 2) + 2];
        short dy = data.animFrames[(base << 2) + 3];
        onMove(getFlip() == 1 ? -dx : dx, getFlip() == 2 ? -dy : dy);

        holdTicks++;
    }

    public final void draw(Graphics g) {
        int compIndex = data.frameRanges[entryIndex << 1];
        int compEnd = data.frameRanges[(entryIndex << 1) + 1];

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        for (; compIndex < compEnd; ) {
            int id = data.frameParts[compIndex++];
            int x = data.frameParts[compIndex++];
            int y = data.frameParts[compIndex++];
            byte type = (byte) data.frameParts[compIndex++];
            drawPart(g, x, y, id, type);
            // drawTile narrows the clip with clipRect, so the caller's clip is restored after
            // every part, or later parts would be cut to the previous tile.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * tileRects keeps four values per tile: source x, y, width and height.
     */
    public final void drawTile(Graphics g, int px, int py, byte moduleId, int tileIndex, byte flipType) {
        int offset = tileIndex << 2;
        short mx = data.tileRects[offset++];
        short my = data.tileRects[offset++];
        short tileWidth = data.tileRects[offset++];
        short tileHeight = data.tileRects[offset];

        byte flip = getFlip();
        // Flip values are 0 none, 1 horizontal, 2 vertical. Equal part and player flips cancel to
        // 0, a single nonzero flip is kept, and a horizontal plus vertical pair draws nothing.
        if (flipType == flip) {
            flipType = 0;
        } else if (flipType != 0 && flip != 0) {
            System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
            return;
        } else {
            flipType = (byte) (flipType + flip);
        }

        // Position mirrors by the player's flip only; the combined flipType sets image
        // orientation.
        if (flip == 1) {
            px = -px - tileWidth;
        } else if (flip == 2) {
            py = -py - tileHeight;
        }

        // Prerendered modules hold one image per flip for each tile, indexed from the module's
        // imageOffsets entry, so no clip or transform is needed.
        if (data.prerendered) {
            g.drawImage(((Image[][]) data.images.elementAt(moduleId))[tileIndex - data.imageOffsets[moduleId]][flipType], px + getBaseX(), py + getBaseY(),
                    Graphics.TOP | Graphics.LEFT);
            return;
        }

        Image[] images = (Image[]) data.images.elementAt(moduleId);
        int drawX = px + getBaseX();
        int drawY = py + getBaseY();
        g.clipRect(drawX, drawY, tileWidth, tileHeight);

        if (flipType == 0) {
            g.drawRegion(images[0], mx, my, tileWidth, tileHeight, javax.microedition.lcdui.game.Sprite.TRANS_NONE, drawX, drawY, 0);
            return;
        } else if (flipType == 1) {
            g.drawRegion(images[0], mx, my, tileWidth, tileHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, drawX, drawY, 0);
            return;
        } else if (flipType == 2) {
            // Mirroring plus a 180 degree turn gives the vertical flip.
            g.drawRegion(images[0], mx, my, tileWidth, tileHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
            return;
        }

    }

    public final void drawPart(Graphics g, int px, int py, int id, byte type) {
        // An even type is a tile: bits 3 to 7 give the module and bits 1 and 2 the flip, so 0x1A
        // gives module 3 and flip 1. Odd types pick a shape table; unlisted odd types such as
        // anchor type 15 draw nothing.
        if ((type & 0x01) == 0) {
            byte moduleId = (byte) ((type & 0xF8) >> 3);
            byte flip = (byte) (type & 0x07);
            flip = (byte) (flip >> 1);
            drawTile(g, px, py, moduleId, id, flip);
        } else {
            int offset;
            if (type == 1 || type == 3) {
                // Five arc values per id: width, height, start angle, arc angle, color; type 3
                // fills.
                offset = id * 5;
                drawArcShape(g, px, py, data.arcs[offset + 0], data.arcs[offset + 1],
                        data.arcs[offset + 2], data.arcs[offset + 3], data.arcs[offset + 4], type == 3);
            } else if (type == 5) {
                offset = id * 3;
                // Three values per id: second endpoint x and y, then color.
                drawLineSegment(g, px, py, data.lines[offset + 0], data.lines[offset + 1], data.lines[offset + 2]);
            } else if (type == 7 || type == 9) {
                offset = id * 3;
                // Width, height and color per id; type 9 fills.
                drawRectShape(g, px, py, data.rects[offset + 0], data.rects[offset + 1], data.rects[offset + 2],
                        type == 9);
            } else if (type == 11 || type == 13) {
                // Width, height, arc width, arc height and color per id; type 13 fills.
                offset = id * 5;
                drawRoundRectShape(g, px, py, data.roundRects[offset + 0], data.roundRects[offset + 1], data.roundRects[offset + 2],
                        data.roundRects[offset + 3], data.roundRects[offset + 4], type == 13);
            }
        }
    }


    public final void drawLineSegment(Graphics g, int px, int py, int px2, int py2, int color) {
        byte flip = getFlip();
        // A line has no width, so flipping just negates both endpoints around the base.
        if (flip == 1) {
            px = -px;
            px2 = -px2;
        } else if (flip == 2) {
            py = -py;
            py2 = -py2;
        }

        px = px + getBaseX();
        px2 = px2 + getBaseX();
        py = py + getBaseY();
        py2 = py2 + getBaseY();

        g.setColor(color);
        g.drawLine(px, py, px2, py2);
    }

    public final void drawRectShape(Graphics g, int px, int py, int width, int height, int color, boolean filled) {
        g.setColor(color);

        byte flip = getFlip();
        if (flip == 1) {
            px = -px - width;
        } else if (flip == 2) {
            py = -py - height;
        }

        px = px + getBaseX();
        py = py + getBaseY();

        if (filled) {
            g.fillRect(px, py, width, height);
        } else {
            g.drawRect(px, py, width, height);
        }
    }

    public final void drawArcShape(Graphics g, int px, int py, int width, int height, int startAngle, int arcAngle, int color, boolean filled) {
        byte flip = getFlip();
        if (flip == 1) {
            px = -px - width;
        } else if (flip == 2) {
            py = -py - height;
        }

        px = px + getBaseX();
        py = py + getBaseY();

        g.setColor(color);
        if (filled) {
            g.fillArc(px, py, width, height, startAngle, arcAngle);
        } else {
            g.drawArc(px, py, width, height, startAngle, arcAngle);
        }
    }

    public final void drawRoundRectShape(Graphics g, int px, int py, int width, int height, int arcWidth, int arcHeight, int color, boolean filled) {
        byte flip = getFlip();
        if (flip == 1) {
            px = -px - width;
        } else if (flip == 2) {
            py = -py - height;
        }

        px = px + getBaseX();
        py = py + getBaseY();

        g.setColor(color);
        if (filled) {
            g.fillRoundRect(px, py, width, height, arcWidth, arcHeight);
        } else {
            g.drawRoundRect(px, py, width, height, arcWidth, arcHeight);
        }
    }
}
