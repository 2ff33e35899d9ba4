/*
 * Reads a byte range from data split over numbered chunk files, each named dataSource plus its
 * index and each holding sourceIndex bytes. readBytes finds the chunk that holds start and skips
 * to the offset inside it. It then reads from that chunk and, if the range runs past its end, from
 * following chunks. Any exception yields null.
 */
package cn.braverex.gridgis.geodatabase;

import java.io.File;
import java.io.FileInputStream;

/**
 * 从分块存储的数据文件中读取数据
 */
final class ChunkReader {
    private DataProvider provider;


    ChunkReader(DataProvider provider) {
        this.provider = provider;

    }

    // 加载数据
    byte[] readBytes(final int start, final int length) {
        byte[] data = null;
        FileInputStream fis = null;
        try {

            // Example: sourceIndex 1000, start 2500 gives chunk 2 and offset 500.
            int chunkIndex = start / provider.sourceIndex;
            File file = new File(provider.dataSource + chunkIndex);
            fis = new FileInputStream(file);
            int offset = start - chunkIndex * provider.sourceIndex;
            // Skipping in 200000-byte reads keeps each temporary buffer at most that size.
            while (offset > 200000) {
                fis.read(new byte[200000]);
                offset -= 200000;
                System.gc();
            }
            fis.read(new byte[offset]);
            System.gc();
            // offset now holds the global end position of the current chunk; in the example,
            // (2+1)*1000 = 3000.
            offset = (chunkIndex + 1) * provider.sourceIndex;
            data = new byte[length];
            if (start + length > offset) {
                fis.read(data, 0, offset - start);
                // Example: start 2500, length 2000: 500 bytes come from chunk 2 and 1500 remain,
                // so fullChunks is 1 (all of chunk 3) and 500 bytes are left.
                int fullChunks = (length - (offset - start)) / provider.sourceIndex;
                int i, len = offset - start;
                for (i = 0; i < fullChunks; i++, chunkIndex++) {
                    fis.close();
                    file = new File(provider.dataSource + (chunkIndex + 1));
                    fis = new FileInputStream(file);

                    fis.read(data, len, provider.sourceIndex);
                    len += provider.sourceIndex;
                }
                fis.close();

                // The leftover tail comes from the chunk after the last full one; chunkIndex was
                // advanced once per full chunk in the loop.
                if (len < length) {
                    file = new File(provider.dataSource + (chunkIndex + 1));
                    fis = new FileInputStream(file);

                    fis.read(data, len, length - len);
                }
            } else {
                fis.read(data);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null on any failure, not a partly filled array.
            data = null;
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return data;
    }


}
