/*
 * Draws a set of sprite pieces at a position, each taken from an AnimationSet frame with its own
 * offset and transform. The three draw methods differ: one turns pieces by a layout index, one can
 * mirror them, and one resolves pieces by name for a character, with weapon pieces.
 */
package unnamed;

import java.util.Vector;

public class SpriteLayout {
    /**
     * Each row holds [frameIndex, offsetX, offsetY, transform].
     */
    short[][] spriteEntries;

    public void drawIndexedSprites(Graphics g, int x, int y, int layoutIndex, AnimationSet data) {
        for (int idx = 0; idx < spriteEntries.length; ++idx) {
            Image frame = data.getFrame(spriteEntries[idx][0]);
            if (frame != null) {
                short offsetX = spriteEntries[idx][1];
                // The layout index selects both a row of AnimationSet.permutations for the piece's
                // transform and how ImageUtil turns the offset.
                ImageUtil.drawAt(g, frame, AnimationSet.permutations[layoutIndex][spriteEntries[idx][3]], ImageUtil.transformX(layoutIndex, offsetX, spriteEntries[idx][2]) + x, y + ImageUtil.transformY(layoutIndex, offsetX, spriteEntries[idx][2]), 3);
            }
        }

    }

    public void drawSprites(Graphics g, int x, int y, boolean flip, AnimationSet data) {
        for (int idx = 0; idx < spriteEntries.length; ++idx) {
            Image frame = data.getFrame(spriteEntries[idx][0]);
            if (frame != null) {
                // Mirroring negates the x offset plus the frame's width parity, so offset 4 on a
                // frame 7 wide gives -5. It also maps the transform through swapPairs.
                ImageUtil.drawRegion(g, frame, 0, 0, frame.getWidth(), frame.getHeight(), flip ? AnimationSet.swapPairs[spriteEntries[idx][3]] : spriteEntries[idx][3], x + (flip ? -(spriteEntries[idx][1] + frame.getWidth() % 2) : spriteEntries[idx][1]), y + spriteEntries[idx][2], 3);
            }
        }

    }

    public void drawCharacterSprites(Graphics g, Vector frames, int x, int y, boolean flip, byte[] animParams, AnimationSet data) {
        for (int idx = 0; idx < spriteEntries.length; ++idx) {
            String ref = (String) frames.elementAt(spriteEntries[idx][0]);
            // Names starting with 2001 always draw a weapon, and names starting with 2015 only
            // when animParams[0] is 2. The weapon id is (animParams[0]+1)*100 + animParams[2] + 1
            // when animParams[2] is below 6, so 1 and 3 give 204; otherwise it is animParams[2] +
            // 1.
            if (ref.startsWith("2001")) {
                AnimationLoader.drawWeapon((animParams[2] < 6 ? (animParams[0] + 1) * 100 + animParams[2] : animParams[2]) + 1, x + (flip ? -spriteEntries[idx][1] : spriteEntries[idx][1]), y + spriteEntries[idx][2], animParams[4], flip ? AnimationSet.swapPairs[spriteEntries[idx][3]] : spriteEntries[idx][3]);
            } else if (ref.startsWith("2015")) {
                if (animParams[0] == 2) {
                    AnimationLoader.drawWeapon((animParams[2] < 6 ? (animParams[0] + 1) * 100 + animParams[2] : animParams[2]) + 1, x + (flip ? -spriteEntries[idx][1] : spriteEntries[idx][1]), y + spriteEntries[idx][2], animParams[4], flip ? AnimationSet.swapPairs[spriteEntries[idx][3]] : spriteEntries[idx][3]);
                }
            } else {
                Image frame = data.findFrame(ref, animParams);
                if (frame != null) {
                    ImageUtil.drawAt(g, frame, flip ? AnimationSet.swapPairs[spriteEntries[idx][3]] : spriteEntries[idx][3], x + (flip ? -(spriteEntries[idx][1] + frame.getWidth() % 2) : spriteEntries[idx][1]), y + spriteEntries[idx][2], 3);
                }
            }
        }

    }
}
