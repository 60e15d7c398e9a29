import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Build tool, run by Maven on the JDK: packs a source folder into the bundle that
 * ResourceUtil.loadObjects reads. The bundle holds an entry count (short), then for each entry its
 * name (UTF), its length (int) and its bytes.
 * <ul>
 * <li>*.txt: copied as they are;</li>
 * <li>images.list: one line an image, "name width height RRGGBB", drawn as a blank placeholder
 * PNG of that colour; a trailing "frame" keeps only a 1-pixel border and leaves the inside
 * transparent;</li>
 * <li>any other file (*.map, *.ott): whitespace-separated numbers, one byte each.</li>
 * </ul>
 * Usage: java BundleMaker.java sourceFolder bundleFile
 */
public class BundleMaker {
	public static void main(String[] args) throws Exception {
		Map<String, byte[]> entries = new TreeMap<>();
		for (File file : new File(args[0]).listFiles()) {
			String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
			if (file.getName().endsWith(".txt")) {
				entries.put(file.getName(), Files.readAllBytes(file.toPath()));
			} else if (file.getName().equals("images.list")) {
				for (String line : text.split("\n")) {
					String[] words = line.trim().split("\\s+");
					if (words.length >= 4 && !words[0].startsWith("#"))
						entries.put(words[0], image(words));
				}
			} else {
				String[] numbers = text.trim().split("\\s+");
				byte[] data = new byte[numbers.length];
				for (int i = 0; i < numbers.length; i++)
					data[i] = (byte) Integer.parseInt(numbers[i]);
				entries.put(file.getName(), data);
			}
		}
		new File(args[1]).getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]))) {
			out.writeShort(entries.size());
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.writeUTF(entry.getKey());
				out.writeInt(entry.getValue().length);
				out.write(entry.getValue());
			}
		}
	}

	private static byte[] image(String[] words) throws Exception {
		int width = Integer.parseInt(words[1]);
		int height = Integer.parseInt(words[2]);
		int rgb = Integer.parseInt(words[3], 16) | 0xff000000;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		boolean frame = words.length > 4 && words[4].equals("frame");
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (!frame || x == 0 || y == 0 || x == width - 1 || y == height - 1)
					image.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
