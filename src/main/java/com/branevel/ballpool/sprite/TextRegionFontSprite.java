/*
 * Lays out a string as a row of quads, one per character, using as each glyph the texture region
 * at that character's position in a mapping string. setRegion builds a texture-coordinate buffer
 * for each mapped glyph. setText copies those into the sprite's buffer and writes matching vertex
 * rectangles from left to right, tracking total width and the tallest glyph. setRegion must run
 * before setText, which reads the mapping and the prebuilt buffers.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class TextRegionFontSprite extends TextSprite {
    protected TextureRegion[] font;
    protected String font_mapping;
    private ByteBuffer[] buffers;

    public TextRegionFontSprite(TileTextureFont font) {
        super(font);
    }

    public void setRegion(TextureRegion[] region, String mapping) {
        font = region;
        font_mapping = mapping;
        if (region != null) {
            // Every glyph is drawn with the texture of the first region.
            if (region != null && region[0] != null) {
                texture = region[0].getTexture();
            }
            // Region i belongs to mapping character i, so the array needs at least as many entries
            // as the mapping has characters.
            int count = mapping.length();
            buffers = new ByteBuffer[count];
            for (int i = 0; i < count; i++) {
                float left = region[i].getU();
                float top = region[i].getV();
                float right = region[i].getU2();
                float bottom = region[i].getV2();

                // Corner order left-top, left-bottom, right-top, right-bottom is the strip order
                // of each character quad.
                buffers[i] = Util.createFloatBuffer(new float[]{
                        left,
                        top,
                        left,
                        bottom,
                        right,
                        top,
                        right,
                        bottom,
                });
            }
        }
    }

    public void setText(String text) {
        // Buffers grow only when the text is longer than the previous one: after 5 characters,
        // "12" reuses them, while "123456" reallocates 48 floats each.
        if (vertexBuffer == null || count < text.length()) {
            vertexBuffer = Util.createFloatBuffer(text.length() * 8);
            texcoordBuffer = Util.createFloatBuffer(text.length() * 8);
        }
        count = text.length();
        float proposed_width = 0;

        height = 0;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                // The gap is added before each character after the first, unmapped ones included.
                proposed_width += distance;
            }
            // A character listed twice in the mapping always uses its first position.
            int index = font_mapping.indexOf(text.charAt(i));
            if (index < 0) {
                // An unmapped character still fills its 8-float slot, with a zero-size rectangle,
                // and adds no width.
                Util.writeRect2D(texcoordBuffer, i * 2 * 4, 0, 0, 0, 0);
                Util.writeRect2D(vertexBuffer, i * 2 * 4, 0, 0, 0, 0);
            } else {
                float srcWidth = font[index].getRegionSrcWidth();
                float srcHeight = font[index].getRegionSrcHeight();
                Util.copyFloatBuffer(texcoordBuffer, i * 2 * 4, buffers[index], 0, 8);
                // Glyphs 10 and 12 wide with distance 2 place the second at 12 and end with width
                // 24.
                Util.writeRect2D(vertexBuffer, i * 2 * 4, proposed_width, 0, srcWidth, srcHeight);
                proposed_width += srcWidth;
                if (height < srcHeight) {
                    height = srcHeight;
                }
            }
        }
        width = proposed_width;
    }
}
