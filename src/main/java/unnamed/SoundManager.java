/*
 * Holds two separate sets of static state. The first is isometric view geometry: scaled tile
 * sizes, eased zoom, tile-to-screen conversion, tile picking, visible ranges, and gathering
 * controllers in draw order. It also keeps a hit list that is double-buffered, so one frame's hits
 * are read while the next frame's are written. The second is background music: loadSounds reads a
 * track index from resources, and playNextSound plays each track its listed number of times before
 * picking another at random. soundListener chains the tracks on end of media.
 */
package unnamed;

import dare.mobile.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager {

    private static int tileWidth = 128;
    private static int tileHeight = 64;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static Float viewportScale = new Float(1.0f);
    private static double targetZoom = 1.0;
    private static double currentZoom = targetZoom;
    /**
     * Column and row steps to the eight neighbours that pickTile tries when its first guess
     * misses.
     */
    private static int[][] neighborOffsets = {{-1, 1}, {-1, 0}, {-1, -1},{1, 1}, {1, 0}, {1, -1},{0, 1}, {0, -1}};
    /**
     * Reused result of visibleRange, overwritten on every call.
     */
    private static int[][] boundsCache = new int[2][2];
    private static int activeWriteIndex = 0;
    /**
     * Always the row opposite activeWriteIndex: they start at 0 and 1, and swapHitBuffers keeps
     * them apart.
     */
    private static int activeReadIndex = 1;
    private static int currentHitCount = 0;
    private static int previousHitCount = 0;
    private static ControllerContext[][] hitMatrix = null;
    public static ControllerContext[][] visibles = null;
    public static int visibleCount = 0;

	private static Player activeSoundPlayer = null;
	private static String[] trackNames;
	private static String[] trackMimeTypes;
	private static int[] trackPlayCounts;
	private static int currentTrackIndex = 0;
	/**
	 * Counts plays of the current track so far. playNextSound switches tracks once this reaches
	 * that track's entry in trackPlayCounts.
	 */
	private static int currentTrackPlaysLeft = 1;
	/**
	 * Bytes of the current track, kept so repeats do not reread the resource.
	 */
	private static byte[] musicCache;
	private static Random soundRng = new Random(System.currentTimeMillis() * System.currentTimeMillis()); 
	private static PlayerListener soundListener = new PlayerListener() {
		public final void playerUpdate(Player player, String event, Object eventData) {
			if (event == PlayerListener.END_OF_MEDIA) {
				SoundManager.playNextSound();
			}
		}
	};

    public static void setZoom(double value) {
        targetZoom = value;
        // The target is clamped to 0.3..3.0. currentZoom then moves a tenth of the gap per call
        // and snaps to the target within 0.1; going from 1.0 toward 2.0, one call gives 1.1.
        if (targetZoom > 3.0) targetZoom = 3.0;
        if (targetZoom < 0.3) targetZoom = 0.3;
        double dif = targetZoom - currentZoom;
        if (Math.abs(dif) < 0.1) {
            currentZoom = targetZoom;
            return;
        }
        currentZoom += dif / 10.0;
    }

    public static double getZoom() {
        return currentZoom;
    }

    public static Float getScale() {
        return viewportScale;
    }

    public static void setScale(float scale) {
		viewportScale = new Float(scale);
		// Products are truncated, so a setting of 128 at scale 0.5 gives 64.
		tileWidth = (int)(GameSettings.getInstance().tileWidth * scale);
    	tileHeight = (int)(GameSettings.getInstance().tileHeight * scale);
    }

    public static int getMapHeight(TileMap map) {
        // Rows sit half a tile apart, so h rows span (h-1)/2 tile heights.
        return getTileHeight() * (map.height - 1) / 2;
    }

    public static int getMapWidth(TileMap map) {
        // Alternate rows shift by half a tile, so w columns span (2w-1)/2 tile widths; 10 columns
        // of 128 give 1216.
        return getTileWidth() * (2 * map.width - 1) / 2;
    }

    public static int getTileWidth() {
        return tileWidth;
    }

    public static int getTileHeight() {
        return tileHeight;
    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    public static int toScreenX(int col, int row) {
        // The test reduces to row parity. Odd rows place a column at col*tileWidth and even rows
        // place it half a tile further left; with tileWidth 128, col 3 gives 384 on row 5 and 320
        // on row 4.
        if (((col % 2 != 0) || (row % 2 != 0)) && (!((col % 2 != 0) && (row % 2 == 0)))) {
            return (getOffsetX() + getTileWidth() * col);
        }
        return (getOffsetX() + getTileWidth() * (2 * col - 1) / 2);
    }

    public static int toScreenY(int col, int row) {
        // Both branches give the same y, with each row half a tile below the last: row 5 at
        // tileHeight 64 lies 128 below offsetY.
        if (((col % 2 != 0) || (row % 2 != 0)) && (!((col % 2 != 0) && (row % 2 == 0)))) {
            return (getOffsetY() + getTileHeight() * ((row - 1)) / 2);
        }
        return (getOffsetY() + getTileHeight() * (row - 1) / 2);
    }

    public static ResourceSet pickTile(TileMap map, int screenX, int screenY, int[] resultCoords) {
        // The first guess is an even row, rounding to the nearest column. With offset 0, 128x64
        // tiles and point (200,100), this gives col 2, row 4. If that is off the map, the odd row
        // under the point is tried with floor division.
        int col = (screenX - getOffsetX() + getTileWidth() / 2) / getTileWidth();
        int row = (screenY - getOffsetY() + getTileHeight() / 2) / getTileHeight() * 2;
        if (!map.isValid(col, row)) {
            col = (screenX - getOffsetX()) / getTileWidth();
            row = (screenY - getOffsetY()) / getTileHeight() * 2 + 1;
            if (!map.isValid(col, row)) {
                return null;
            }
        }

        ResourceSet tile = map.getTile(col, row);
        // isPointInside decides the final hit. If it fails, the eight neighbours are tested in
        // neighborOffsets order. Coordinates are written only on a hit and only into a non-null
        // array.
        if (tile.isPointInside(col, row, screenX, screenY)) {
            if (resultCoords != null) {
                resultCoords[0] = col;
                resultCoords[1] = row;
            }
            return tile;
        }
        for (int i = 0; i < neighborOffsets.length; i++) {
            int nCol = col + neighborOffsets[i][0];
            int nRow = row + neighborOffsets[i][1];
            if (map.isValid(nCol, nRow)) {
                tile = map.getTile(nCol, nRow);
                if (tile.isPointInside(nCol, nRow, screenX, screenY)) {
                    if (resultCoords != null) {
                        resultCoords[0] = nCol;
                        resultCoords[1] = nRow;
                    }
                    return tile;
                }
            }
        }

        return null;
    }

    public static int[][] visibleRange(TileMap map, int minX, int minY, int maxX, int maxY) {
        // Pixels become tile columns and half-tile rows, widened by one on the low side and
        // clamped at 0. A tileHeight below 2 makes this division throw.
        minX /= getTileWidth();
        minY /= (getTileHeight() / 2);
        minX--;
        minY--;
        if (minX < 0) {
            minX = 0;
        }
        if (minY < 0) {
            minY = 0;
        }
        // maxX and maxY act as extents, not end points: minX 300 and maxX 480 at width 128 give
        // columns 1 to 7 before clamping to the map.
        maxX = minX + maxX / getTileWidth() + 3;
        maxY = minY + maxY / (getTileHeight() / 2) + 3;
        if (maxX >= map.width) {
            maxX = map.width - 1;
        }
        if (maxY >= map.height) {
            maxY = map.height - 1;
        }
        boundsCache[0][0] = minX;
        boundsCache[0][1] = minY;
        boundsCache[1][0] = maxX;
        boundsCache[1][1] = maxY;
        return boundsCache;
    }

    public static int collectInRect(ControllerContext[] result, MapLoader views, int minX, int minY, int maxX, int maxY) {
        int resultCount = 0;
        int viewsSize = views.size();
        int cntLocks = 0;
        int cntThings = 0;
        ControllerContext v;
        for (int i = 0; i < viewsSize; i++) {
            v = views.getItem(i);
            // Keeps views that overlap the rectangle, with maxX and maxY treated as extents and
            // the low edges widened by each view's own size. result must have room for every
            // match.
            if ((v.x >= minX - v.getWidth()) && (v.y >= minY - v.getHeight()) && (v.x <= (minX + maxX)) && (v.y <= (minY + maxY))) {
                // Priority below -1 counts toward cntLocks and exactly -1 counts toward cntThings.
                // The sort treats the first cntLocks entries as fixed.
                if (v.priority < -1) {
                    cntLocks++;
                }
                else {
                    if (v.priority == -1) {
                        cntThings++;
                    }
                }
                result[resultCount++] = v;
            }
        }
        int realResultCount = resultCount;
        // Trailing entries with priority 100 or more are left out of the sort, though at least one
        // entry stays in range. The returned count still includes them.
        while ((resultCount > 1) && (result[resultCount - 1].priority >= 100)) {
            resultCount--;
        }
        for (int i = cntLocks; i < (cntLocks + cntThings); i++) {
            for (int j = resultCount - 1; j >= cntLocks; j--) {
                if (i != j) {
                    int cmp = MathUtil.compareDrawOrder(result[i], result[j]);
                    // Moves result[i] to position j and shifts the entries in between down by one:
                    // [A,B,C] with i 0 and j 2 becomes [B,C,A].
                    if ((cmp == 1) && (j > i)) {
                        v = result[i];
                        for (int k = i; k < j; k++) {
                            result[k] = result[k + 1];
                        }
                        result[j] = v;
                    }
                }
            }
        }
        return (realResultCount);
    }

    public static void addHit(ControllerContext controller) {
        // At most eight hits are kept per frame, and each controller is stored only once.
        if (currentHitCount >= 8) {
            return;
        }
        if (hitMatrix == null) {
            hitMatrix = new ControllerContext[2][8];
        }
        for (int i = 0; i < currentHitCount; i++) {
            if (hitMatrix[activeWriteIndex][i] == controller) {
                return;
            }
        }
        hitMatrix[activeWriteIndex][currentHitCount++] = controller;
    }

    public static int getLastHitCount() {
        return previousHitCount;
    }

    public static ControllerContext getHit(int index) {
        return hitMatrix[activeReadIndex][index];
    }

    public static synchronized void swapHitBuffers() {
        activeWriteIndex = (activeWriteIndex + 1) % 2;
        activeReadIndex = (activeWriteIndex + 1) % 2;
        // After writing 3 hits into row 0, the swap makes row 0 readable with count 3 and starts
        // writing row 1 from 0.
        previousHitCount = currentHitCount;
        currentHitCount = 0;
    }

    public static void addVisible(ControllerContext controller) {
        if (visibles == null) {
            visibles = new ControllerContext[2][64];
        }
        // Only row 0 is used, and entries past 64 are dropped.
        if (visibleCount < 64) {
            visibles[0][visibleCount++] = controller;
        }
    }

    public static int getVisibleCount() {
        return visibleCount;
    }

    public static ControllerContext getVisible(int index) {
        return visibles[0][index];
    }

    public static void clearVisible() {
        visibleCount = 0;
    }

    public synchronized static void resetAll() {
        visibles = null;
        hitMatrix = null;
        visibleCount = 0;
        previousHitCount = 0;
        currentHitCount = 0;
    }

    public static void vibrateIfPlayer(int duration, ControllerContext controller) {
        if (controller.getControllerList() == Midlet.getPlayer()) {
            Midlet.vibrate(duration);
        }
    }
    
    public static void playNextSound()
    {
    	if (activeSoundPlayer != null)
		{
    		activeSoundPlayer.removePlayerListener(soundListener);
			activeSoundPlayer.close();
		}
		byte[] updated = null;
		// Needs the tables built by loadSounds. With a count of 3, the first play sets the counter
		// to 1. The next two end-of-media calls replay the cache, raising it to 2 and then 3. The
		// third call picks a new track.
		if (currentTrackPlaysLeft >= trackPlayCounts[currentTrackIndex] || musicCache == null)
		{
			int newSound = currentTrackIndex;
	    	// Redraws until the index differs from the current one, unless there is one track or
	    	// none.
	    	for (;newSound == currentTrackIndex;)
	    	{
	    		if (trackNames.length <= 1)
	    		{
	    			break;
	    		}
	    		newSound = Math.abs(soundRng.nextInt())%trackNames.length;
	    	}
	    	currentTrackIndex = newSound;
	    	currentTrackPlaysLeft = 1;
			String path = "/pkgs/snds" + "/" + trackNames[currentTrackIndex];
			try
			{
				musicCache = null;
				InputStream input = SoundManager.class.getResourceAsStream(path);
				// Reads the whole resource into memory so later repeats can replay it from
				// musicCache.
				ByteArrayOutputStream output = new ByteArrayOutputStream(10000);
				MathUtil.copy(input, output);
				musicCache = updated = output.toByteArray(); 
			} catch (IOException ex) 
			{
				Log.error("Can't read sound file: " + path, ex);
				musicCache = updated = null;
			}
		}
		else
		{
			updated = musicCache;
			currentTrackPlaysLeft++;
		};
		try
		{
			if (updated != null)
			{
				// Each play gets a fresh stream over the same bytes. createPlayer returns null on
				// failure, in which case no player starts and no listener chains the next track.
				activeSoundPlayer = createPlayer(new ByteArrayInputStream(updated), trackMimeTypes[currentTrackIndex]);
				if (activeSoundPlayer != null)
				{
					activeSoundPlayer.start();
					activeSoundPlayer.addPlayerListener(soundListener);
				}
			}
		} catch (Exception ex)
		{
			Log.error("WARNING: Can't play music", ex);
		}
    	
    }
    
    public static void resumeMusic()
    {
		// Restarts only a player that is not already started, and only while music is on. It
		// registers soundListener again so end-of-media chaining resumes.
		if (CareerStorage.isMusicOn() && activeSoundPlayer != null)
		{
			try
			{
				Player music = activeSoundPlayer;
				if (music.getState() != Player.STARTED){
					music.start();
					music.removePlayerListener(soundListener);
					music.addPlayerListener(soundListener);
				}
			} catch (MediaException ex)
			{
				Log.error("WARNING: Can't play music", ex);
			}
		}
    }

    public static void loadSounds() {
	    if (!CareerStorage.isMusicOn())
	    {
	    	return;
	    }
	    // Loads the index only once. releaseSounds clears trackNames, so the next call reads it
	    // again.
	    if (trackNames == null)
	    {
			String dirPath = "/pkgs/snds";
			InputStream index = SoundManager.class.getResourceAsStream(dirPath + "/index");
			if (index == null)
			{
				Log.error("WARNING: Can't read sounds directory", null);
				return;
			}
			try
			{
			    try
			    {
				    Vector fileNames = new Vector();
				    Vector loopCount = new Vector();
				    Vector mimeTypes = new Vector();
				    DataInputStream inlist = new DataInputStream(index);
				    int lpos = -1;
				    while (inlist.available() > 0)
					{
					    // Each entry is a readUTF string. After trimming, entries starting with //
					    // are skipped, and the last space splits the name from the count. For
					    // example, "theme.mp3 2" gives theme.mp3 with 2 plays and type audio/mpeg;
					    // other extensions fall back to audio/midi.
					    String line = inlist.readUTF();
					    line = line.trim();
					    if (line.startsWith("//"))
					    {
					    	continue;
					    };
					    lpos = line.lastIndexOf(' ');
					    if (lpos == -1)
					    {
					    	Log.error("Sound player: loop count is not present, line \"" + line + "\"", null);
					    	continue;
					    };
					    String loopStr = line.substring(lpos + 1);
					    int loops = 1;
					    try
					    {
						    // A bad number is logged and the entry is kept with 1 play. An entry
						    // with no space is skipped entirely.
						    loops = Integer.parseInt(loopStr);
					    } catch (NumberFormatException ex)
					    {
					    	Log.error("Sound player: loop count \"" + loopStr + "\" is not valid integer value, line \"" + line + "\"", null);
					    }
					    String fname = line.substring(0, lpos);
					    fileNames.addElement(fname);
					    loopCount.addElement(new Integer(loops));
					    String ctype = "audio/midi";
					    if (fname.endsWith(".mp3")) ctype = "audio/mpeg"; else if (fname.endsWith(".wav")) ctype = "audio/X-wav"; else if (fname.endsWith(".amr")) ctype = "audio/AMR";
					    mimeTypes.addElement(ctype);
					    Log.info("Sound file: " + fname + " loop count " + loops + " content type " + ctype);
					}
				    trackNames = new String[fileNames.size()];
				    trackPlayCounts = new int[loopCount.size()];
				    trackMimeTypes = new String[fileNames.size()];
				    for (int i = 0; i < fileNames.size(); i++)
				    {
				    	trackNames[i] = (String)fileNames.elementAt(i);
				    	trackPlayCounts[i] = ((Integer)loopCount.elementAt(i)).intValue();
				    	trackMimeTypes[i] =(String)mimeTypes.elementAt(i);
				    }
				    currentTrackIndex = Math.abs(soundRng.nextInt())%trackNames.length;
			    } finally
			    {
			    	index.close();
			    };
			    // Zero plays and, on the first load, an empty cache send playNextSound into its
			    // track-choosing branch.
			    currentTrackPlaysLeft = 0;
			    playNextSound();
			} catch (Exception ex)
			{
				Log.error("WARNING: Can't load sounds", ex);
			}
		}
    }
    
    private static Player createPlayer(InputStream inputStream, String mimeType) 
    {
        try 
        {
            return Manager.createPlayer(inputStream, mimeType);
        } catch (Exception ex)
        {
        	Log.error("Can't create player for type: " + mimeType, ex);
            return null;
        }
    }

    public static void releaseSounds() 
    {
    	if (activeSoundPlayer != null)
    	{
    		activeSoundPlayer.close();
    		activeSoundPlayer = null;
    	}
        trackNames = null;
    }
}
