/*
 * Caches loaded graphics in four static maps so that each font, atlas and texture is built once
 * per key. Each load method returns the cached object or builds, stores and returns a new one.
 * Only textures are activated when built. The unLoad methods drop one texture entry, so the next
 * load builds and activates a fresh texture. onDestory empties all four maps at once.
 */
package com.branevel.ballpool;

import com.privalor.basket.resources.AssetsLocation;
import com.privalor.basket.resources.ResourceLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.branevel.ballpool.sprite.BitmapFont;

import java.util.HashMap;

public class PoolHelper {

    /**
     * Fonts are keyed by name alone, so a later call with the same name but another texture region
     * returns the font built first.
     */
    private static HashMap<String, BitmapFont> _bitmap_font_manager = new HashMap<String, BitmapFont>();
    private static HashMap<String, Texture> _texture_asset = new HashMap<String, Texture>();
    private static HashMap<String, TextureAtlas> _texture_atlas_manager = new HashMap<String, TextureAtlas>();
    /**
     * Keyed by Android resource ID, kept apart from the asset-name texture map, so the same image
     * can be cached under both keys.
     */
    private static HashMap<Integer, Texture> _texture_resource = new HashMap<Integer, Texture>();

    public static BitmapFont loadBitmapFont(String url_name, TextureRegion texture) {
        if (_bitmap_font_manager.containsKey(url_name)) {
            return _bitmap_font_manager.get(url_name);
        } else {
            BitmapFont instance = new BitmapFont(url_name, texture, true);
            _bitmap_font_manager.put(url_name, instance);
            return instance;
        }

    }

    public static Texture loadTexture(int texture_name) {
        if (_texture_resource.containsKey(texture_name)) {
            return _texture_resource.get(texture_name);
        } else {
            Texture texture = new Texture(new ResourceLocation(texture_name));
            // active runs only when the texture is first built; cache hits return it without
            // calling active again.
            texture.active();
            _texture_resource.put(texture_name, texture);
            return texture;
        }
    }

    public static TextureAtlas loadTextureAtlas(String texture_atlas_name) {
        if (_texture_atlas_manager.containsKey(texture_atlas_name)) {
            return _texture_atlas_manager.get(texture_atlas_name);
        } else {
            // Unlike the texture loaders, the atlas is cached without any activation call.
            TextureAtlas atlas = new TextureAtlas(new AssetsLocation(texture_atlas_name));
            _texture_atlas_manager.put(texture_atlas_name, atlas);
            return atlas;
        }

    }

    public static Texture loadTextureFromAsset(String texture_name) {
        if (_texture_asset.containsKey(texture_name)) {
            return _texture_asset.get(texture_name);
        } else {
            Texture texture = new Texture(new AssetsLocation(texture_name));
            texture.active();
            _texture_asset.put(texture_name, texture);
            return texture;
        }
    }

    /**
     * Only the map references are dropped; nothing is called on the cached objects themselves.
     */
    public static void onDestory() {
        _texture_atlas_manager.clear();
        _texture_resource.clear();
        _texture_asset.clear();
        _bitmap_font_manager.clear();
    }

    public static void unLoadTexture(int texture_name) {
        if (_texture_resource.containsKey(texture_name)) {
            // Removes only the cache entry; the texture object is left untouched.
            _texture_resource.remove(texture_name);
        }
    }

    public static void unLoadTextureAsset(String texture_name) {
        if (_texture_asset.containsKey(texture_name)) {
            _texture_asset.remove(texture_name);
        }
    }
}
