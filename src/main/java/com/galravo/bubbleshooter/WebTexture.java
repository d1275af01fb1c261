/*
 * Holds a texture region that starts as the given placeholder and is replaced by a profile picture
 * loaded on a background thread. That thread first looks for a cached file in external storage and
 * then in local storage. If neither exists, it downloads the picture from the Graph API and writes
 * it to the cache. Either way the Texture is built inside a runnable posted with postRunnable,
 * because libGDX textures must be created on the render thread. getTexture returns whatever region
 * is current, so callers see the placeholder until loading finishes.
 */
package com.galravo.bubbleshooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebTexture {
    private final String userId;
    private TextureRegion texture;

    /**
     * Requests a 60 by 60 picture when no size is given.
     */
    public WebTexture(String id, TextureRegion tempTexture) {
        this.userId = id;
        this.texture = tempTexture;
        downloadTextureAsync(60, 60);
    }

    public WebTexture(String id, TextureRegion tempTexture, int width, int height) {
        this.userId = id;
        this.texture = tempTexture;
        downloadTextureAsync(width, height);
    }

    private void downloadTextureAsync(final int width, final int height) {
        new Thread(new Runnable() {
            public void run() {
                // An empty id starts no lookup or download, so the placeholder is kept.
                if (!userId.equals(""))
                    downloadTextureBytes(width, height);
            }
        }).start();
    }

    private void downloadTextureBytes(int width, int height) {
        // The cached file name depends only on the id, so a later request with a different size
        // still reuses an older cached picture.
        String path = "BubbleDragonCache/facebook/fb" + userId + ".jpg";
        FileHandle cacheFile = Gdx.files.external(path);
        if (!cacheFile.exists()) {
            cacheFile = Gdx.files.local("fb" + userId + ".jpg");
        }
        // A file in external storage takes priority over the local one.
        if (cacheFile.exists()) {
            final FileHandle finalCacheFile = cacheFile;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    try {
                        // The file is checked again because the runnable runs later, on the render
                        // thread.
                        if (finalCacheFile.exists()) {
                            Texture tmpTexture = new Texture(finalCacheFile);
                            tmpTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                            texture = new TextureRegion(tmpTexture);
                            // Each loaded region is flipped vertically before it replaces the
                            // placeholder.
                            texture.flip(false, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // On any failure the stack trace is printed, the streams are closed, the partial file is
            // deleted and the placeholder stays.
            FileHandle targetFile = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(
                        "https://graph.facebook.com/" + userId + "/picture?width=" + width + "&height=" + height).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setUseCaches(true);
                conn.connect();
                final InputStream in = conn.getInputStream();
                // The target location follows the same order as the lookup above, so the next
                // lookup finds this file.
                if (Gdx.files.isExternalStorageAvailable()) {
                    targetFile = Gdx.files.external(path);
                } else {
                    targetFile = Gdx.files.local("fb" + userId + ".jpg");
                }
                // Passing false overwrites any existing file instead of appending to it.
                bos = new BufferedOutputStream(targetFile.write(false));
                bis = new BufferedInputStream(in);
                byte[] buffer = new byte[16384];
                int len = 0;
                // read returns -1 at the end of the stream, which ends the loop; with a non-empty
                // buffer it never returns 0.
                while ((len = bis.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                // The streams are flushed and closed before the texture load is posted, so the
                // render thread reads a complete file.
                bos.flush();
                bos.close();
                bis.close();
                final FileHandle finalCacheFile = targetFile;
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        try {
                            if (finalCacheFile.exists()) {
                                Texture tmpTexture = new Texture(finalCacheFile);
                                tmpTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                texture = new TextureRegion(tmpTexture);
                                texture.flip(false, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                StreamUtils.closeQuietly(bos);
                StreamUtils.closeQuietly(bis);
                if (targetFile != null)
                    targetFile.delete();
            }
        }
    }

    /**
     * The field is written from the render thread, so a call from another thread may still see the
     * placeholder.
     */
    public TextureRegion getTexture() {
        return texture;
    }
}
