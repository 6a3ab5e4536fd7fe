/*
 * Keeps one SoundPool, lazily created as a singleton, that holds sounds by asset name. SoundPool
 * loads from file paths, so each asset is first copied into the cache directory. play loads a name
 * on demand and records the stream it starts, so stop can halt every stream played so far.
 */
package jp.obdelor.webqroom;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the game's sound assets by name.
 */
public class SoundPlayer {
    private static SoundPlayer instance;

    /**
     * Up to 8 sounds play at once on the music stream.
     */
    private final SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    /**
     * A name whose asset could not be copied is not stored, so the next load tries it again.
     */
    private final Map<String, Integer> soundIds = new HashMap<String, Integer>();
    /**
     * Grows with each play until stop clears it.
     */
    private final List<Integer> streamIds = new ArrayList<Integer>();

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Loads the assets of the given names; a name with no asset is passed over.
     */
    public void load(Context context, String[] names) {
        for (String name : names) {
            // Names already loaded are skipped, so repeated calls reuse the sound id.
            if (!soundIds.containsKey(name)) {
                try {
                    // SoundPool loads asynchronously, so the id is stored before the sound is
                    // ready to play.
                    soundIds.put(name, pool.load(copyAsset(context, name).getPath(), 1));
                } catch (IOException e) {
                    // no such sound
                }
            }
        }
    }

    public void play(Context context, String name, float volume) {
        // A null name plays nothing.
        if (name == null) {
            return;
        }
        load(context, new String[] {name});
        final Integer soundId = soundIds.get(name);
        if (soundId != null) {
            // Same volume on both channels, priority 1, no loop, normal rate.
            streamIds.add(pool.play(soundId, volume, volume, 1, 0, 1.0f));
        }
    }

    public void stop() {
        for (int streamId : streamIds) {
            pool.stop(streamId);
        }
        streamIds.clear();
    }

    /**
     * SoundPool reads files, not assets: the asset is copied to the cache once.
     */
    private static File copyAsset(Context context, String name) throws IOException {
        // The name may contain directories, e.g. "se/hit.ogg" becomes cache/sound/se/hit.ogg;
        // mkdirs creates them.
        final File file = new File(context.getCacheDir(), "sound/" + name);
        // A copy already in the cache is reused and never refreshed from the asset.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            final InputStream in = context.getAssets().open(name);
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        }
        return file;
    }
}
