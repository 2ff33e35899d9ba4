/*
 * Writes twenty bytes as two ten-byte files, named by appending 0 and 1 to a base path, and points
 * the shared DataProvider at that base path with a chunk size of 10. It then checks that a
 * ChunkReader returns a range running across both files, up to the end of the last one.
 */
package cn.braverex.gridgis.geodatabase;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Map data split into chunk files of a fixed size, read back as one range.
 */
public class ChunkReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aRangeEndingOnTheLastChunkEndIsReadWhole() throws Exception {
		byte[] data = new byte[20];
		// Values run from 1 to 20, so no byte is zero and a gap left zero-filled by a misread
		// chunk would not pass as data.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i + 1);
		File base = new File(folder.getRoot(), "chart.dat");
		Files.write(new File(base.getPath() + "0").toPath(), Arrays.copyOfRange(data, 0, 10));
		Files.write(new File(base.getPath() + "1").toPath(), Arrays.copyOfRange(data, 10, 20));
		DataProvider provider = (DataProvider) DataProvider.getDataProvider();
		provider.setDataSource(base.getPath(), 10);

		// The second argument is a length, since 15 bytes are expected. Offset 5 plus 15 ends at
		// byte 20, the exact end of the second chunk: bytes 5 to 9 come from file 0 and bytes 10
		// to 19 from file 1.
		assertArrayEquals(Arrays.copyOfRange(data, 5, 20), new ChunkReader(provider).readBytes(5, 15));
	}
}
