/*
 * Draws a rectangular tile map from a byte array, plus up to 20 sprite entries, into a clipped
 * viewport. addLayer records the map and tile size in slot layerCount, setView clamps the scroll
 * offset to the map, and draw walks the visible tiles row by row, clipping each tile cell and
 * shifting the tileset bitmap so the wanted tile lands in it. drawTiles wraps these three calls
 * for a one-off draw.
 */
package unnamed;

public class TileLayer
{
	private int viewX;
	private int viewY;
	private int destX;
	private int destY;
	private int viewW;
	private int viewH;
	private int layerWidth;
	private int layerHeight;
	private byte tiles[][];
	private Bitmap tileset[];
	private int layerCount;
	private int layerData[][];
	private static final int outputBuffer[] = new int[1];
	private int spriteData[][];
	private int spriteFrames[][];
	private Bitmap spriteSet[];
	private int lastSprite;
	private int batch[];

	public TileLayer()
	{
		viewX = viewY = 0;
		tileset = new Bitmap[1];
		layerCount = 0;
		tiles = new byte[1][];
		layerData = new int[1][4];
		// Entry layout: [0] nonzero means drawn, [2]/[3] size, [5] frame, [6]/[7] map position;
		// new arrays are zero, so nothing is drawn.
		spriteData = new int[20][14];
		spriteFrames = new int[20][];
		spriteSet = new Bitmap[20];
		lastSprite = -1;
		batch = null;
	}

	private final void setLayer(int tilesAcross, int tilesDown, Bitmap layerTileset, int tileWidth, int tileHeight)
	{
		int w = tilesAcross * tileWidth;
		int h = tilesDown * tileHeight;
		layerWidth = w;
		layerHeight = h;
		// Per-layer info: [0] tile width, [1] tile height, [2] tiles across, [3] tiles down.
		int ar1[] = layerData[layerCount];
		ar1[2] = tilesAcross;
		ar1[3] = tilesDown;
		ar1[0] = tileWidth;
		ar1[1] = tileHeight;
		tileset[layerCount] = layerTileset;
	}

	public final void addLayer(byte bytes[], int tileCols, int tileRows, Bitmap layerTileset, int tileWidth, int tileHeight)
	{
		setLayer(tileCols, tileRows, layerTileset, tileWidth, tileHeight);
		tiles[layerCount] = bytes;
	}

	public final void setView(int viewX, int viewY, int destX, int destY, int viewW, int viewH)
	{
		this.destX = destX;
		this.destY = destY;
		this.viewW = viewW;
		this.viewH = viewH;
		if (viewX < 0)
			viewX = 0;
		if (viewY < 0)
			viewY = 0;
		// Keeps the view on the map, e.g. map 320 wide, view 176, viewX 200 becomes 144.
		if (viewX + viewW >= layerWidth)
			viewX -= viewX + viewW - layerWidth;
		if (viewY + viewH > layerHeight)
			viewY -= viewY + viewH - layerHeight;
		this.viewX = viewX;
		this.viewY = viewY;
	}

	public final void draw(Painter g)
	{
		int destX = this.destX;
		int destY = this.destY;
		int vw = viewW;
		int vh = viewH;
		int viewX = this.viewX;
		int viewY = this.viewY;

		for (int layer = 0; layer < 1; layer++)
		{
			int info[] = layerData[layer];
			int tw = info[0];
			// First visible tile column; tx starts left of destX by the pixel remainder, e.g.
			// viewX 12 and tw 8 give column 1 and tx = destX - 4.
			int tulx = viewX / tw;
			int th = info[1];
			int tuly = viewY / th;
			int tx = destX - viewX % tw;
			int hend = destX + vw;
			int vend = destY + vh;
			int tsize = info[2];
			int opos = tulx + tuly * tsize;
			Bitmap tset = tileset[layer];
			int tilesPerRow = tset.getWidth() / tw;
			int hlim = hend;
			int vlim = vend;
			byte ldata[] = tiles[layer];

			for (int y = destY - viewY % th; y < vlim; y += th)
			{
				int pos = opos;
				for (int x = tx; x < hlim; x += tw)
				{
					int tindex = ldata[pos];
					// Index 0 is empty; others are 1-based at column (n - 1) % tilesPerRow, and
					// only x is offset, so tiles come from the tileset's top row.
					if (tindex != 0)
					{
						g.setClip(x, y, tw, th);
						g.drawImage(tset, x - (tindex - 1) % tilesPerRow * tw, y);
					}
					pos++;
				}
				// The next map row starts tsize bytes on.
				opos += tsize;
			}
		}

		for (int layer = 0; layer < 20; layer++)
		{
			int info[] = spriteData[layer];
			if (info[0] != 0)
			{
				int sx = info[6];
				int sy = info[7];
				int tw = info[2];
				int th = info[3];
				int frame = info[5];
				// The frame's column comes from spriteFrames; fy is 0, so frames lie in one row.
				int fx = spriteFrames[layer][frame] * tw;
				int fy = 0;
				g.setClip(destX + sx - viewX, destY + sy - viewY, tw, th);
				g.drawImage(spriteSet[layer], (destX + sx - viewX) - fx, destY + sy - viewY - fy);
			}
		}

		// Leaves the clip set to the viewport.
		g.setClip(destX, destY, vw, vh);
	}

	public static final void drawTiles(Painter g, int x, int y, int w, int h, int viewX, int viewY, byte tileData[], int columns, int rows,
	                                   Bitmap tiles, int singleW, int singleH)
	{
		TileLayer layer = new TileLayer();
		layer.addLayer(tileData, columns, rows, tiles, singleW, singleH);
		layer.setView(viewX, viewY, x, y, w, h);
		layer.draw(g);
	}
}
