/*
 * Loads images out of packed resource files and keeps them in a shared, size-bounded cache that
 * evicts the least recently used entry first. getImage stamps the entry with a rising counter on
 * every call, loads through loadImage on a miss, and registers the loaded entry so its estimated
 * byte size counts toward cacheBytes. Before each load, trimCache evicts the entries with the
 * lowest stamps until the new image fits under memoryLimit. Eviction drops the Image reference, so
 * the next getImage on that entry reloads it. Static helpers also test pixel opacity, build flip
 * transforms and make semi-transparent copies.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CachedImage {

    public String fileName;
    /**
     * Recency of the last getImage call; lower values are evicted first, and resetStamps renumbers
     * them densely when the counter runs out.
     */
    private int stamp;
    /**
     * Estimated decoded size in bytes from setDimensions; it is added to cacheBytes on register
     * and subtracted on removal, so it has to stay unchanged while the entry is cached.
     */
    public int knownSize = 0;
    public Image image;
    /**
     * Byte budget for all cached images together; getImage lowers it to just above current usage
     * after a failed load so that the retry evicts.
     */
    public static int memoryLimit = 5000000;
    
    /**
     * Shared by all instances; each getImage call takes the next value.
     */
    private static int stampCounter;

    /**
     * Scratch space for getRGB in isOpaquePixel: 4096 ints on an emulator so a whole row can be
     * read, otherwise a single int.
     */
    private static int[] pixelBuffer;

    private static boolean isEmulator;
    static {
        boolean sdk = false;
        try {
            String platform = System.getProperty("microedition.platform");
            System.out.println("Starting DARE v. 1.2 platform is \"" + platform + "\"");
            if (platform != null) {
                platform = platform.toLowerCase();
                sdk |= platform.indexOf("wtk") != -1;
                sdk |= platform.indexOf("emu") != -1;
                sdk |= platform.indexOf("sdk") != -1;
            }
            
            if (sdk) {
                isEmulator = true;
                pixelBuffer = new int [4096];
            } else {
                pixelBuffer = new int [1];
            }
        } catch (Exception e) {
            pixelBuffer = new int [1];
        }
    }

    public CachedImage() {
    }

    /**
     * Rejects null because the name is what loadImage opens on every reload.
     */
    public CachedImage(String fileName) {
        if (fileName != null) {
            this.fileName = fileName;
        } else {
            throw new IllegalArgumentException("Empty file name");
        }
    }

    public final Image getImage() {
        return getImage(0, 0);
    }

    public final Image getImage(int colour) {
        return getImage(0, colour);
    }

    /**
     * Stamps this entry as most recent, then returns the held image or loads record index of the
     * packed file. On OutOfMemoryError or IOException with at least 100000 bytes cached, it sets
     * memoryLimit to cacheBytes + 1000 and retries. For example, with 2000000 cached and a
     * 20000-byte image, trimCache then evicts while 2000000 > 1981000. An IOException also evicts
     * the oldest entry directly. With less cached, or on any other error, it logs and throws
     * RuntimeException.
     */
    public final Image getImage(int index, int colour) {
        // Renumbering before the increment keeps the counter from wrapping to a negative value,
        // which would make new entries look oldest.
        if (stampCounter == Integer.MAX_VALUE) {
            resetStamps();
        }
        
        stamp = stampCounter++;
        if (image != null) {
            return image;
        }
        
        try {
            while (true) {
                try {
                    if (image == null) {
                        image = loadImage(index, 0, colour);
                        break;
                    }
                    break;
                }
                catch (OutOfMemoryError e) {
                    if (cacheBytes < 100000) {
                        throw e;
                    }
                    CachedImage.memoryLimit = cacheBytes + 1000;
                    Log.warn("Processing out of memory error", null);
                } catch (IOException e) {
                    if (CachedImage.cacheBytes < 100000) {
                        throw e;
                    }
                    CachedImage.memoryLimit = cacheBytes + 1000;
                    evictOldest();
                    Log.warn("Processing IOexception", e);
                }
            }
            // Only reached on a fresh load, because cache hits return above, so an entry is
            // registered once per load.
            register(this);
            return image;
        } catch (Throwable e) {
            Log.error("Can't load image from file: " + fileName + "(" + e.getClass() +
                    " with message " + e.getMessage() + ")", (e instanceof Exception) ? (Exception)e : null);
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Reads a header of three skipped bytes and a count byte, then count 13-byte records: 16-bit
     * width and height, a bits-per-pixel byte, a 32-bit offset and a 32-bit size, all big-endian.
     * Record index supplies the dimensions. The stream is then advanced by that offset past the
     * table, and the rest is decoded as one image. An imageSize of 0 means the size derived from
     * the record is used.
     */
    public Image loadImage(int index, int imageSize, int colour) throws IOException {
        InputStream in;
        if ((in = getClass().getResourceAsStream(fileName)) == null) {
            throw new IOException("File not found: " + fileName);
        }

        // List images in packet
        for (int pos = 0; pos < 3; pos++) {
            in.read();
        }
        int count = in.read();
        int found = -1;
        int expectedSize = 0;
        int width = 0;
        int height = 0;
        int bitsPerPixel = 0;

        // Every record is read even after a match, so the stream ends just past the table, where
        // offsets are counted from.
        for (int i = 0; i < count; i++) {
            int image_width = in.read() << 8 | in.read();
            int image_height = in.read() << 8 | in.read();
            int bits = in.read();
            int pos = in.read() << 24 | in.read() << 16 | in.read() << 8 | in.read();
            int size = in.read() << 24 | in.read() << 16 | in.read() << 8 | in.read();
            if (i == index) {
                found = pos;
                expectedSize = size;
                width = image_width;
                height = image_height;
                bitsPerPixel = bits;
            }
        }

        // A zero size means no record matched index, including an index at or beyond count.
        if (expectedSize == 0) {
            in.close();
            throw new IOException("Bad image index");
        }

        setDimensions(width, height, bitsPerPixel);
        if (imageSize == 0)
            imageSize = knownSize;
        // Evicting before decoding makes room for this image within memoryLimit.
        trimCache(imageSize, CachedImage.memoryLimit);
        // skip may advance fewer bytes than asked, so it loops until the whole offset is consumed.
        while (found > 0) {
            found -= in.skip(found);
        }

        Image image = null;
        try {
            image = Image.createImage(in);
        } catch (IOException e) {
            throw new IOException("Can't load image from file " + fileName);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return image;
    }

    /**
     * Estimates decoded size at 4 bytes per pixel, or 1 byte per pixel at 8 bits or fewer; 100x50
     * gives 20000 at 24 bits and 5000 at 8 bits.
     */
    public final void setDimensions(int width, int height, int bitsPerPixel) {
        // Calculate knownSize image size in bytes:
        knownSize = (4 * width * height);
        if (bitsPerPixel <= 8) {
            knownSize = width * height;
        }
    }

    /**
     * Both flips together equal a half turn; a vertical flip alone is a mirror followed by a half
     * turn.
     */
    public static int getTransform(boolean flipX, boolean flipY) {
        if (flipX) {
            if (flipY) {
                return Sprite.TRANS_ROT180;
            }
            return Sprite.TRANS_MIRROR;
        }
        if (flipY) {
            return Sprite.TRANS_MIRROR_ROT180;
        }
        return Sprite.TRANS_NONE;
    }

    /**
     * Maps the coordinate through any flips back to the unflipped image, then reads that pixel;
     * returns false for a null image or a point outside it. On an emulator the whole row is
     * fetched and indexed by x, elsewhere only the single pixel is fetched.
     */
    public static boolean isOpaquePixel(Image image, int x, int y, boolean flipX, boolean flipY) {
        if (image == null) {
            return false;
        }

        if (flipX) {
            x = image.getWidth() - 1 - x;
        }
        if (flipY) {
            y = image.getHeight() - 1 - y;
        }

        if (x >= 0 && x < image.getWidth() && y >= 0 && y < image.getHeight()) {
            if (isEmulator) {
                image.getRGB(pixelBuffer, 0, image.getWidth(), 0, y, image.getWidth(), 1);
                return !Painter.isTransparent(pixelBuffer[x]);
            } else {
                image.getRGB(pixelBuffer, 0, image.getWidth(), x, y, 1, 1);
                return !Painter.isTransparent(pixelBuffer[0]);
            }
        }
        return false;
    }

    /**
     * Copies the image with every non-transparent pixel set to alpha 0x9f and its RGB kept, e.g.
     * 0xff336699 becomes 0x9f336699, and every transparent pixel set to 0.
     */
    public static Image applyAlphaMask(final Image original) {
        int[] rgb = new int[original.getWidth() * original.getHeight()];
        original.getRGB(rgb, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        int index = 0;
        for (int y = 0; y < original.getHeight(); y++) {
            for (int x = 0; x < original.getWidth(); x++) {
                int clr = rgb[index];
                if (!Painter.isTransparent(clr)) {
                    rgb[index] = 0x9f000000 | (clr & 0xffffff);
                } else {
                    rgb[index] = 0;
                }
                index++;
            }
        }
        return Image.createRGBImage(rgb, original.getWidth(), original.getHeight(), true);
    }

    /**
     * Drops this entry from the cache; removeAt also nulls the image, so a later getImage reloads
     * it.
     */
    public final void release() {
        for (int i = 0; i < this.cacheCount; i++) {
            if (cache[i] == this) {
                removeAt(i);
                break;
            }
        }
    }

    public String toString() {
        return "Picture from file " + fileName + " stamp " + stamp + ", known size " + knownSize + ", image is " + image;
    }



    /**
     * Shared by all instances: the first cacheCount slots hold live entries in insertion order,
     * and the array grows 32 slots at a time. It also serves as the lock.
     */
    private static CachedImage[] cache = new CachedImage[32];

    private static int cacheCount = 0;
    /**
     * Sum of knownSize over the cached entries.
     */
    private static int cacheBytes = 0;

    
    /**
     * Sorting first keeps the relative age order while shrinking stamps to 0..cacheCount-1; the
     * counter resumes right after them.
     */
    private static void resetStamps() {
        synchronized (cache) {
            sortByStamp();
            for (int i = 0; i < cacheCount ; i++) {
                cache [i].stamp = i;
            }
            stampCounter = cacheCount;
        }
    }                    
                    
    private static void register(CachedImage entry) {
        synchronized (cache) {
            if (cacheCount >= cache.length) {
                // Expand cache
                CachedImage[] temp = new CachedImage[cache.length + 32];
                for (int i = 0; i < cache.length; i++) {
                    temp[i] = cache[i];
                }
                cache = temp;
            }
            cache [cacheCount++] = entry;
            cacheBytes += entry.knownSize;
        }
    }

    /**
     * Index of the smallest stamp, the first one on ties, or -1 when the cache is empty.
     */
    private static int findOldest() {
        if (cacheCount > 0) {
            int result = 0;
            int oldest = cache[0].stamp;
            for (int i = 1; i < cacheCount ; i++) {
                int currentStamp = cache [i].stamp;
                if (currentStamp < oldest) {
                    result = i;
                    oldest = currentStamp;
                }
            }
            return result;
        }
        return -1;
    }

    private static void evictOldest() {
        synchronized (cache) {
            int index;
            if ((index = findOldest()) != -1) {
                removeAt(index);
            }
        }
    }

    /**
     * Shifts later entries down one slot so age order is kept, and ignores an out-of-range index.
     */
    private static void removeAt(int index) {
        synchronized (cache) {
            if (cacheCount > 0 && index < cacheCount) {
                CachedImage entry = cache[index];
                int last = cacheCount - 1;
                for (int i = index; i < last; i++) {
                    cache[i] = cache[i + 1];
                }
                cacheBytes -= entry.knownSize;
                entry.image = null;
                cache [--cacheCount] = null;
            }
        }
    }

    /**
     * Bubble sort by ascending stamp, repeated until a pass makes no swap.
     */
    private static void sortByStamp() {
        synchronized (cache) {
            int last = cacheCount - 1;
            boolean dirty = true;
            while (dirty) {
                dirty = false;
                for (int i = 0; i < last; i++) {
                    CachedImage a = cache [i];
                    CachedImage b = cache [i + 1];
                    if (a.stamp > b.stamp) {
                        dirty = true;
                        cache [i] = b;
                        cache [i + 1] = a; // Swap
                    }
                }
            }
        }
    }

    /**
     * Evicts the oldest entries until cacheBytes + size fits within maxMemory or the cache is
     * empty. For example, with a limit of 5000000, 4990000 cached and a size of 20000, it evicts
     * since 4990000 > 4980000. A garbage collection follows only if eviction ran.
     */
    public static void trimCache(int size, int maxMemory) {
        if (cacheBytes > 0 && cacheBytes > maxMemory - size) {
            while (cacheBytes > 0 && cacheBytes > maxMemory - size) {
                // Should evict at least 1 cached image !!!
                evictOldest();
            }
            System.gc();
        }
    }

    public static int getCacheBytes() {
        return cacheBytes;
    }

    /**
     * Empties the cache, nulls every cached image and resets the counter and byte total; the
     * entries' own stamps are left as they are.
     */
    public static void clearAll() {
        synchronized (cache) {
            for (int i = 0; i < cacheCount; i++) {
                if (cache [i] != null)
                    cache [i].image = null;
                cache [i] = null;
            }
            cacheCount = 0;
            stampCounter = 0;
            cacheBytes = 0;
        }
    }
}
