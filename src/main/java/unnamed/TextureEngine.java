package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The glue-creation engine: replaces one Texture2D, found by name, inside a Unity asset bundle
 * (UnityFS) with the editor's texture, keeping the bundle byte-for-byte the same size.
 *
 * Supported: UnityFS format 6 to 8; block-info and data blocks stored plain or LZ4/LZ4HC
 * (LZMA is refused); little-endian serialized files; the texture's pixels stored inline or in
 * the bundle's .resS resource; formats Alpha8, ARGB4444, RGB24, RGBA32, ARGB32, RGB565, RGBA4444,
 * BGRA32, ETC_RGB4, ETC2_RGB and ETC2_RGBA8, with all mip levels. A changed LZ4 block is
 * re-encoded to exactly its old stored size; if that is impossible the patch fails.
 */
public final class TextureEngine {
    /** Largest total of decompressed bundle data the engine handles (256 MiB). */
    static final long MAX_DATA_BYTES = 256L * 1024L * 1024L;

    private TextureEngine() {
    }

    /** What a patch did; GlueEditorUtils.buildGlueSkin checks every field. */
    public static final class PatchResult {
        /** Length of the written output file. */
        public final long outputLength;
        /** The name of the texture object that was replaced, as stored in the source bundle. */
        public final String sourceDigest;
        /** How many texture objects were replaced. */
        public final int replacedCount;
        /** Number of data blocks in the bundle. */
        public final int blockCount;
        /** Number of data blocks whose stored bytes are unchanged. */
        public final int untouchedCount;

        public PatchResult(long outputLength, String sourceDigest, int replacedCount, int blockCount, int untouchedCount) {
            this.outputLength = outputLength;
            this.sourceDigest = sourceDigest;
            this.replacedCount = replacedCount;
            this.blockCount = blockCount;
            this.untouchedCount = untouchedCount;
        }
    }

    /** One located texture: where its pixel bytes live in the decompressed data and how they are stored. */
    static final class TextureSlot {
        String name;
        int width;
        int height;
        int format;
        int mipCount;
        int imageSize;
        long dataOffset;
    }

    /** The parsed UnityFS container. */
    static final class UnityBundle {
        byte[] file;
        int[] blockUncompressed;
        int[] blockCompressed;
        int[] blockFlags;
        long[] blockFileOffset;
        long[] blockDataOffset;
        long[] nodeOffset;
        long[] nodeSize;
        int[] nodeFlags;
        String[] nodePath;
        byte[] data;
    }

    public static PatchResult patchBundle(Context context, File source, File texture, File output, String textureName) throws Exception {
        if (textureName == null || textureName.isEmpty()) {
            throw new Exception("Mẫu chưa khai báo texture cần thay");
        }
        if (source == null || !source.isFile() || source.length() <= 0L || source.length() > 64L * 1024L * 1024L) {
            throw new Exception("Bundle nguồn không hợp lệ");
        }
        UnityBundle bundle = readBundle(readFile(source));
        byte[] original = bundle.data.clone();
        ArrayList<TextureSlot> slots = findTextures(bundle, textureName);
        if (slots.isEmpty()) {
            throw new Exception("Không tìm thấy texture " + textureName + " trong bundle");
        }
        Bitmap image = decodeTexture(texture);
        try {
            for (TextureSlot slot : slots) {
                byte[] encoded = encodeTexture(image, slot.width, slot.height, slot.format, slot.mipCount, slot.imageSize);
                System.arraycopy(encoded, 0, bundle.data, (int) slot.dataOffset, encoded.length);
            }
        } finally {
            image.recycle();
        }
        byte[] out = bundle.file.clone();
        int blocks = bundle.blockUncompressed.length;
        int untouched = 0;
        for (int i = 0; i < blocks; i++) {
            int start = (int) bundle.blockDataOffset[i];
            int length = bundle.blockUncompressed[i];
            if (rangeEquals(original, bundle.data, start, length)) {
                untouched++;
                continue;
            }
            int fileOffset = (int) bundle.blockFileOffset[i];
            int stored = bundle.blockCompressed[i];
            int compression = bundle.blockFlags[i] & 0x3F;
            if (compression == 0) {
                if (stored != length) {
                    throw new Exception("Khối dữ liệu bundle sai kích thước");
                }
                System.arraycopy(bundle.data, start, out, fileOffset, length);
            } else if (compression == 2 || compression == 3) {
                byte[] block = Arrays.copyOfRange(bundle.data, start, start + length);
                byte[] packed = lz4CompressExact(block, stored);
                System.arraycopy(packed, 0, out, fileOffset, stored);
            } else {
                throw new Exception("Kiểu nén khối bundle chưa được hỗ trợ");
            }
        }
        writeFile(output, out);
        return new PatchResult(output.length(), slots.get(0).name, slots.size(), blocks, untouched);
    }

    // ---------------------------------------------------------------- container

    static UnityBundle readBundle(byte[] file) throws Exception {
        int[] pos = {0};
        if (!"UnityFS".equals(readCString(file, pos, 32))) {
            throw new Exception("Bundle không phải định dạng UnityFS");
        }
        int format = readIntBE(file, pos);
        if (format < 6 || format > 8) {
            throw new Exception("Phiên bản UnityFS chưa được hỗ trợ");
        }
        readCString(file, pos, 64);
        readCString(file, pos, 64);
        long declaredSize = readLongBE(file, pos);
        int infoCompressed = readIntBE(file, pos);
        int infoUncompressed = readIntBE(file, pos);
        int flags = readIntBE(file, pos);
        if (declaredSize != file.length || infoCompressed <= 0 || infoUncompressed <= 0 || infoUncompressed > 16 * 1024 * 1024) {
            throw new Exception("Header bundle không hợp lệ");
        }
        if (format >= 7) {
            pos[0] = align(pos[0], 16);
        }
        int infoStart;
        long dataStart;
        if ((flags & 0x80) != 0) {
            infoStart = file.length - infoCompressed;
            dataStart = pos[0];
        } else {
            infoStart = pos[0];
            dataStart = (long) pos[0] + infoCompressed;
        }
        if ((flags & 0x200) != 0) {
            dataStart = align((int) dataStart, 16);
        }
        if (infoStart < pos[0] || (long) infoStart + infoCompressed > file.length) {
            throw new Exception("Header bundle không hợp lệ");
        }
        byte[] info = decompress(file, infoStart, infoCompressed, infoUncompressed, flags & 0x3F);
        UnityBundle bundle = new UnityBundle();
        bundle.file = file;
        int[] p = {16};
        int blockCount = readIntBE(info, p);
        if (blockCount <= 0 || blockCount > 100000) {
            throw new Exception("Danh sách khối bundle không hợp lệ");
        }
        bundle.blockUncompressed = new int[blockCount];
        bundle.blockCompressed = new int[blockCount];
        bundle.blockFlags = new int[blockCount];
        bundle.blockFileOffset = new long[blockCount];
        bundle.blockDataOffset = new long[blockCount];
        long fileOffset = dataStart;
        long dataOffset = 0L;
        for (int i = 0; i < blockCount; i++) {
            int uncompressed = readIntBE(info, p);
            int compressed = readIntBE(info, p);
            int blockFlags = readShortBE(info, p);
            if (uncompressed < 0 || compressed < 0) {
                throw new Exception("Danh sách khối bundle không hợp lệ");
            }
            bundle.blockUncompressed[i] = uncompressed;
            bundle.blockCompressed[i] = compressed;
            bundle.blockFlags[i] = blockFlags;
            bundle.blockFileOffset[i] = fileOffset;
            bundle.blockDataOffset[i] = dataOffset;
            fileOffset += compressed;
            dataOffset += uncompressed;
        }
        if (fileOffset > ((flags & 0x80) != 0 ? infoStart : file.length) || dataOffset > MAX_DATA_BYTES) {
            throw new Exception("Danh sách khối bundle không hợp lệ");
        }
        int nodeCount = readIntBE(info, p);
        if (nodeCount <= 0 || nodeCount > 100000) {
            throw new Exception("Danh sách file trong bundle không hợp lệ");
        }
        bundle.nodeOffset = new long[nodeCount];
        bundle.nodeSize = new long[nodeCount];
        bundle.nodeFlags = new int[nodeCount];
        bundle.nodePath = new String[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            bundle.nodeOffset[i] = readLongBE(info, p);
            bundle.nodeSize[i] = readLongBE(info, p);
            bundle.nodeFlags[i] = readIntBE(info, p);
            bundle.nodePath[i] = readCString(info, p, 1024);
            if (bundle.nodeOffset[i] < 0L || bundle.nodeSize[i] < 0L || bundle.nodeOffset[i] + bundle.nodeSize[i] > dataOffset) {
                throw new Exception("Danh sách file trong bundle không hợp lệ");
            }
        }
        bundle.data = new byte[(int) dataOffset];
        for (int i = 0; i < blockCount; i++) {
            byte[] block = decompress(file, (int) bundle.blockFileOffset[i], bundle.blockCompressed[i],
                    bundle.blockUncompressed[i], bundle.blockFlags[i] & 0x3F);
            System.arraycopy(block, 0, bundle.data, (int) bundle.blockDataOffset[i], block.length);
        }
        return bundle;
    }

    static byte[] decompress(byte[] src, int offset, int length, int uncompressed, int compression) throws Exception {
        if (compression == 0) {
            if (length != uncompressed) {
                throw new Exception("Khối dữ liệu bundle sai kích thước");
            }
            return Arrays.copyOfRange(src, offset, offset + length);
        }
        if (compression == 2 || compression == 3) {
            byte[] out = new byte[uncompressed];
            lz4Decompress(src, offset, length, out);
            return out;
        }
        if (compression == 1) {
            throw new Exception("Bundle nén LZMA chưa được hỗ trợ");
        }
        throw new Exception("Kiểu nén bundle chưa được hỗ trợ");
    }

    // ---------------------------------------------------------------- finding the texture

    static ArrayList<TextureSlot> findTextures(UnityBundle bundle, String textureName) throws Exception {
        ArrayList<TextureSlot> slots = new ArrayList<>();
        byte[] name = textureName.getBytes(StandardCharsets.UTF_8);
        boolean anyFlagged = false;
        for (int flags : bundle.nodeFlags) {
            anyFlagged |= (flags & 4) != 0;
        }
        for (int n = 0; n < bundle.nodePath.length; n++) {
            String path = bundle.nodePath[n];
            boolean serialized = anyFlagged ? (bundle.nodeFlags[n] & 4) != 0
                    : !(path.endsWith(".resS") || path.endsWith(".resource"));
            if (serialized && bundle.nodeSize[n] >= 20) {
                scanSerializedFile(bundle, n, name, slots);
            }
        }
        return slots;
    }

    static void scanSerializedFile(UnityBundle bundle, int node, byte[] name, ArrayList<TextureSlot> slots) throws Exception {
        byte[] data = bundle.data;
        int start = (int) bundle.nodeOffset[node];
        int end = start + (int) bundle.nodeSize[node];
        int[] pos = {start};
        readIntBE(data, pos);
        readIntBE(data, pos);
        int version = readIntBE(data, pos);
        long objectsOffset = readIntBE(data, pos) & 0xFFFFFFFFL;
        if (version < 9 || version > 50) {
            return;
        }
        int endian = data[pos[0]] & 0xFF;
        pos[0] += 4;
        if (version >= 22) {
            readIntBE(data, pos);
            readLongBE(data, pos);
            objectsOffset = readLongBE(data, pos);
        }
        if (objectsOffset <= 0L || objectsOffset >= end - start) {
            return;
        }
        int objects = start + (int) objectsOffset;
        for (int at = objects; at + 4 + name.length <= end; at += 4) {
            if (readIntLE(data, at) != name.length || !rangeMatches(data, at + 4, name)) {
                continue;
            }
            if (endian != 0) {
                throw new Exception("Bundle big-endian chưa được hỗ trợ");
            }
            TextureSlot slot = readTexture(bundle, data, align(at + 4 + name.length, 4), end);
            if (slot != null) {
                slot.name = new String(data, at + 4, name.length, StandardCharsets.UTF_8);
                slots.add(slot);
            }
        }
    }

    /**
     * Reads the Texture2D fields after m_Name. Unity versions differ in a few fields before the
     * size, so the engine looks for width, height and complete image size followed by format and
     * mip count (with or without m_MipsStripped) that agree with each other, then for the image
     * data: inline bytes of that size, or an empty array followed by stream data pointing into a
     * resource file of the bundle.
     */
    static TextureSlot readTexture(UnityBundle bundle, byte[] data, int fieldsStart, int end) {
        for (int at = fieldsStart; at <= fieldsStart + 16 && at + 20 <= end; at += 4) {
            int width = readIntLE(data, at);
            int height = readIntLE(data, at + 4);
            int imageSize = readIntLE(data, at + 8);
            if (width < 1 || width > 8192 || height < 1 || height > 8192 || imageSize <= 0) {
                continue;
            }
            for (int skip = 0; skip <= 4; skip += 4) {
                int formatAt = at + 12 + skip;
                if (formatAt + 8 > end) {
                    continue;
                }
                int format = readIntLE(data, formatAt);
                int mipCount = readIntLE(data, formatAt + 4);
                if (mipCount < 1 || mipCount > 14 || (Math.max(width, height) >> (mipCount - 1)) < 1
                        || imageByteSize(width, height, format, mipCount) != imageSize) {
                    continue;
                }
                long location = findImageData(bundle, data, formatAt + 8, end, imageSize);
                if (location >= 0L) {
                    TextureSlot slot = new TextureSlot();
                    slot.width = width;
                    slot.height = height;
                    slot.format = format;
                    slot.mipCount = mipCount;
                    slot.imageSize = imageSize;
                    slot.dataOffset = location;
                    return slot;
                }
            }
        }
        return null;
    }

    static long findImageData(UnityBundle bundle, byte[] data, int from, int end, int imageSize) {
        for (int at = from; at <= from + 160 && at + 4 <= end; at += 4) {
            int value = readIntLE(data, at);
            if (value == imageSize && (long) at + 4 + imageSize <= end) {
                return at + 4;
            }
            if (value == 0) {
                long streamed = findStreamData(bundle, data, at + 4, end, imageSize);
                if (streamed >= 0L) {
                    return streamed;
                }
            }
        }
        return -1L;
    }

    /** Stream data is offset (4 or 8 bytes), size, then the resource path "archive:/.../name". */
    static long findStreamData(UnityBundle bundle, byte[] data, int at, int end, int imageSize) {
        for (int offsetBytes = 4; offsetBytes <= 8; offsetBytes += 4) {
            int sizeAt = at + offsetBytes;
            if (sizeAt + 8 > end || readIntLE(data, sizeAt) != imageSize) {
                continue;
            }
            int pathLength = readIntLE(data, sizeAt + 4);
            if (pathLength <= 0 || pathLength > 512 || sizeAt + 8 + pathLength > end) {
                continue;
            }
            String path = new String(data, sizeAt + 8, pathLength, StandardCharsets.UTF_8);
            long offset = offsetBytes == 8 ? readLongLE(data, at) : (readIntLE(data, at) & 0xFFFFFFFFL);
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            for (int n = 0; n < bundle.nodePath.length; n++) {
                if (bundle.nodePath[n].equals(fileName) || bundle.nodePath[n].equals(path)) {
                    if (offset >= 0L && offset + imageSize <= bundle.nodeSize[n]) {
                        return bundle.nodeOffset[n] + offset;
                    }
                }
            }
        }
        return -1L;
    }

    /** Bytes of all mip levels of one image, or -1 for a format the engine does not know. */
    static int imageByteSize(int width, int height, int format, int mipCount) {
        long total = 0L;
        for (int level = 0; level < mipCount; level++) {
            int w = Math.max(1, width >> level);
            int h = Math.max(1, height >> level);
            long size;
            switch (format) {
                case 1:
                    size = (long) w * h;
                    break;
                case 2:
                case 7:
                case 13:
                    size = (long) w * h * 2;
                    break;
                case 3:
                    size = (long) w * h * 3;
                    break;
                case 4:
                case 5:
                case 14:
                    size = (long) w * h * 4;
                    break;
                case 34:
                case 45:
                case 46:
                    size = (long) ((w + 3) / 4) * ((h + 3) / 4) * 8;
                    break;
                case 47:
                    size = (long) ((w + 3) / 4) * ((h + 3) / 4) * 16;
                    break;
                default:
                    int block = astcBlockSize(format);
                    if (block <= 0) {
                        return -1;
                    }
                    size = (long) ((w + block - 1) / block) * ((h + block - 1) / block) * 16;
                    break;
            }
            total += size;
        }
        return total > Integer.MAX_VALUE ? -1 : (int) total;
    }

    static int astcBlockSize(int format) {
        if (format >= 48 && format <= 59) {
            return new int[]{4, 5, 6, 8, 10, 12}[(format - 48) % 6];
        }
        return 0;
    }

    // ---------------------------------------------------------------- encoding the texture

    static Bitmap decodeTexture(File texture) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = texture == null ? null : BitmapFactory.decodeFile(texture.getAbsolutePath(), options);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            throw new Exception("Không đọc được texture đã dựng");
        }
        return bitmap;
    }

    /** Scales the image to every mip level and encodes each one (Unity stores the bottom row first). */
    static byte[] encodeTexture(Bitmap image, int width, int height, int format, int mipCount, int imageSize) throws Exception {
        if (!(format >= 1 && format <= 5 || format == 7 || format == 13 || format == 14 || format == 34 || format == 45 || format == 47)) {
            throw new Exception("Định dạng texture " + format + " chưa được hỗ trợ");
        }
        byte[] out = new byte[imageSize];
        int offset = 0;
        Bitmap previous = image;
        for (int level = 0; level < mipCount; level++) {
            int w = Math.max(1, width >> level);
            int h = Math.max(1, height >> level);
            Bitmap scaled = previous.getWidth() == w && previous.getHeight() == h ? previous
                    : Bitmap.createScaledBitmap(previous, w, h, true);
            int[] pixels = new int[w * h];
            scaled.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] flipped = new int[w * h];
            for (int y = 0; y < h; y++) {
                System.arraycopy(pixels, (h - 1 - y) * w, flipped, y * w, w);
            }
            offset = encodeLevel(flipped, w, h, format, out, offset);
            if (previous != image && previous != scaled) {
                previous.recycle();
            }
            previous = scaled;
        }
        if (previous != image) {
            previous.recycle();
        }
        if (offset != imageSize) {
            throw new Exception("Kích thước texture mã hóa không khớp");
        }
        return out;
    }

    static int encodeLevel(int[] px, int w, int h, int format, byte[] out, int offset) {
        if (format == 34 || format == 45 || format == 47) {
            int[] block = new int[16];
            for (int by = 0; by < h; by += 4) {
                for (int bx = 0; bx < w; bx += 4) {
                    for (int y = 0; y < 4; y++) {
                        for (int x = 0; x < 4; x++) {
                            block[y * 4 + x] = px[Math.min(by + y, h - 1) * w + Math.min(bx + x, w - 1)];
                        }
                    }
                    if (format == 47) {
                        encodeEacAlpha(block, out, offset);
                        offset += 8;
                    }
                    encodeEtc1Block(block, out, offset);
                    offset += 8;
                }
            }
            return offset;
        }
        for (int color : px) {
            int a = color >>> 24;
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            switch (format) {
                case 1:
                    out[offset++] = (byte) a;
                    break;
                case 2:
                    offset = putShortLE(out, offset, (a >> 4) << 12 | (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4));
                    break;
                case 3:
                    out[offset++] = (byte) r;
                    out[offset++] = (byte) g;
                    out[offset++] = (byte) b;
                    break;
                case 4:
                    out[offset++] = (byte) r;
                    out[offset++] = (byte) g;
                    out[offset++] = (byte) b;
                    out[offset++] = (byte) a;
                    break;
                case 5:
                    out[offset++] = (byte) a;
                    out[offset++] = (byte) r;
                    out[offset++] = (byte) g;
                    out[offset++] = (byte) b;
                    break;
                case 7:
                    offset = putShortLE(out, offset, (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3));
                    break;
                case 13:
                    offset = putShortLE(out, offset, (r >> 4) << 12 | (g >> 4) << 8 | (b >> 4) << 4 | (a >> 4));
                    break;
                default:
                    out[offset++] = (byte) b;
                    out[offset++] = (byte) g;
                    out[offset++] = (byte) r;
                    out[offset++] = (byte) a;
                    break;
            }
        }
        return offset;
    }

    static final int[][] ETC1_MODIFIERS = {
            {2, 8}, {5, 17}, {9, 29}, {13, 42}, {18, 60}, {24, 80}, {33, 106}, {47, 183}
    };

    /**
     * Encodes 16 pixels (row by row) as one ETC1 block, which is also a valid ETC2 RGB block: it
     * tries both sub-block orientations in differential mode (when the two colours are close
     * enough) and individual mode, and keeps the one with the smallest error.
     */
    static void encodeEtc1Block(int[] block, byte[] out, int offset) {
        long bestError = Long.MAX_VALUE;
        long bestBits = 0L;
        for (int flip = 0; flip < 2; flip++) {
            float[][] averages = new float[2][3];
            for (int i = 0; i < 16; i++) {
                int sub = subBlock(i % 4, i / 4, flip);
                averages[sub][0] += ((block[i] >> 16) & 0xFF) / 8.0f;
                averages[sub][1] += ((block[i] >> 8) & 0xFF) / 8.0f;
                averages[sub][2] += (block[i] & 0xFF) / 8.0f;
            }
            for (int differential = 1; differential >= 0; differential--) {
                int[][] base = new int[2][3];
                int[][] expanded = new int[2][3];
                boolean usable = true;
                for (int s = 0; s < 2; s++) {
                    for (int c = 0; c < 3; c++) {
                        if (differential == 1) {
                            base[s][c] = Math.min(31, Math.round(averages[s][c] * 31.0f / 255.0f));
                            expanded[s][c] = (base[s][c] << 3) | (base[s][c] >> 2);
                        } else {
                            base[s][c] = Math.min(15, Math.round(averages[s][c] * 15.0f / 255.0f));
                            expanded[s][c] = base[s][c] * 17;
                        }
                    }
                }
                if (differential == 1) {
                    for (int c = 0; c < 3; c++) {
                        int delta = base[1][c] - base[0][c];
                        usable &= delta >= -4 && delta <= 3;
                    }
                }
                if (!usable) {
                    continue;
                }
                long error = 0L;
                int[] tables = new int[2];
                int[] indices = new int[16];
                for (int s = 0; s < 2; s++) {
                    long subBest = Long.MAX_VALUE;
                    for (int t = 0; t < 8; t++) {
                        long subError = 0L;
                        int[] subIndices = new int[16];
                        for (int i = 0; i < 16; i++) {
                            if (subBlock(i % 4, i / 4, flip) != s) {
                                continue;
                            }
                            long pixelBest = Long.MAX_VALUE;
                            for (int index = 0; index < 4; index++) {
                                int modifier = (index & 1) == 0 ? ETC1_MODIFIERS[t][0] : ETC1_MODIFIERS[t][1];
                                if (index >= 2) {
                                    modifier = -modifier;
                                }
                                long e = 0L;
                                for (int c = 0; c < 3; c++) {
                                    int value = clampByte(expanded[s][c] + modifier);
                                    int d = value - ((block[i] >> (16 - 8 * c)) & 0xFF);
                                    e += (long) d * d;
                                }
                                if (e < pixelBest) {
                                    pixelBest = e;
                                    subIndices[i] = index;
                                }
                            }
                            subError += pixelBest;
                        }
                        if (subError < subBest) {
                            subBest = subError;
                            tables[s] = t;
                            for (int i = 0; i < 16; i++) {
                                if (subBlock(i % 4, i / 4, flip) == s) {
                                    indices[i] = subIndices[i];
                                }
                            }
                        }
                    }
                    error += subBest;
                }
                if (error < bestError) {
                    bestError = error;
                    long high = 0L;
                    for (int c = 0; c < 3; c++) {
                        int value = differential == 1
                                ? (base[0][c] << 3) | ((base[1][c] - base[0][c]) & 7)
                                : (base[0][c] << 4) | base[1][c];
                        high |= (long) value << (24 - 8 * c);
                    }
                    high |= (long) ((tables[0] << 5) | (tables[1] << 2) | (differential << 1) | flip);
                    long low = 0L;
                    for (int i = 0; i < 16; i++) {
                        int bit = (i % 4) * 4 + i / 4;
                        low |= (long) (indices[i] & 1) << bit;
                        low |= (long) (indices[i] >> 1) << (bit + 16);
                    }
                    bestBits = (high << 32) | low;
                }
            }
        }
        for (int i = 0; i < 8; i++) {
            out[offset + i] = (byte) (bestBits >>> (56 - 8 * i));
        }
    }

    static int subBlock(int x, int y, int flip) {
        return flip == 0 ? (x < 2 ? 0 : 1) : (y < 2 ? 0 : 1);
    }

    static final int[][] EAC_MODIFIERS = {
            {-3, -6, -9, -15, 2, 5, 8, 14}, {-3, -7, -10, -13, 2, 6, 9, 12},
            {-2, -5, -8, -13, 1, 4, 7, 12}, {-2, -4, -6, -13, 1, 3, 5, 12},
            {-3, -6, -8, -12, 2, 5, 7, 11}, {-3, -7, -9, -11, 2, 6, 8, 10},
            {-4, -7, -8, -11, 3, 6, 7, 10}, {-3, -5, -8, -11, 2, 4, 7, 10},
            {-2, -6, -8, -10, 1, 5, 7, 9}, {-2, -5, -8, -10, 1, 4, 7, 9},
            {-2, -4, -8, -10, 1, 3, 7, 9}, {-2, -5, -7, -10, 1, 4, 6, 9},
            {-3, -4, -7, -10, 2, 3, 6, 9}, {-1, -2, -3, -10, 0, 1, 2, 9},
            {-4, -6, -8, -9, 3, 5, 7, 8}, {-3, -5, -7, -9, 2, 4, 6, 8}
    };

    /** Encodes the alpha of 16 pixels (row by row) as one EAC block of an ETC2_RGBA8 texture. */
    static void encodeEacAlpha(int[] block, byte[] out, int offset) {
        int min = 255;
        int max = 0;
        for (int color : block) {
            min = Math.min(min, color >>> 24);
            max = Math.max(max, color >>> 24);
        }
        int base = (min + max + 1) / 2;
        long bestError = Long.MAX_VALUE;
        int bestTable = 13;
        int bestMultiplier = 1;
        int[] bestIndices = new int[16];
        int[] indices = new int[16];
        for (int t = 0; t < 16; t++) {
            int[] table = EAC_MODIFIERS[t];
            int span = table[7] - table[3];
            int guess = Math.max(1, Math.round((max - min) / (float) span));
            for (int multiplier = Math.max(1, guess - 1); multiplier <= Math.min(15, guess + 1); multiplier++) {
                long error = 0L;
                for (int i = 0; i < 16; i++) {
                    int alpha = block[i] >>> 24;
                    long pixelBest = Long.MAX_VALUE;
                    for (int index = 0; index < 8; index++) {
                        int d = clampByte(base + table[index] * multiplier) - alpha;
                        if ((long) d * d < pixelBest) {
                            pixelBest = (long) d * d;
                            indices[i] = index;
                        }
                    }
                    error += pixelBest;
                }
                if (error < bestError) {
                    bestError = error;
                    bestTable = t;
                    bestMultiplier = multiplier;
                    System.arraycopy(indices, 0, bestIndices, 0, 16);
                }
            }
        }
        long bits = 0L;
        for (int i = 0; i < 16; i++) {
            int order = (i % 4) * 4 + i / 4;
            bits |= (long) bestIndices[i] << (45 - 3 * order);
        }
        out[offset] = (byte) base;
        out[offset + 1] = (byte) ((bestMultiplier << 4) | bestTable);
        for (int i = 0; i < 6; i++) {
            out[offset + 2 + i] = (byte) (bits >>> (40 - 8 * i));
        }
    }

    // ---------------------------------------------------------------- LZ4

    static void lz4Decompress(byte[] src, int offset, int length, byte[] dst) throws Exception {
        int sp = offset;
        int sEnd = offset + length;
        int dp = 0;
        while (sp < sEnd) {
            int token = src[sp++] & 0xFF;
            int literals = token >>> 4;
            if (literals == 15) {
                int b;
                do {
                    if (sp >= sEnd) {
                        throw new Exception("Dữ liệu LZ4 hỏng");
                    }
                    b = src[sp++] & 0xFF;
                    literals += b;
                } while (b == 255);
            }
            if (literals > sEnd - sp || literals > dst.length - dp) {
                throw new Exception("Dữ liệu LZ4 hỏng");
            }
            System.arraycopy(src, sp, dst, dp, literals);
            sp += literals;
            dp += literals;
            if (sp >= sEnd) {
                break;
            }
            if (sEnd - sp < 2) {
                throw new Exception("Dữ liệu LZ4 hỏng");
            }
            int distance = (src[sp] & 0xFF) | (src[sp + 1] & 0xFF) << 8;
            sp += 2;
            int matchLength = token & 15;
            if (matchLength == 15) {
                int b;
                do {
                    if (sp >= sEnd) {
                        throw new Exception("Dữ liệu LZ4 hỏng");
                    }
                    b = src[sp++] & 0xFF;
                    matchLength += b;
                } while (b == 255);
            }
            matchLength += 4;
            if (distance == 0 || distance > dp || matchLength > dst.length - dp) {
                throw new Exception("Dữ liệu LZ4 hỏng");
            }
            for (int i = 0; i < matchLength; i++) {
                dst[dp + i] = dst[dp - distance + i];
            }
            dp += matchLength;
        }
        if (dp != dst.length) {
            throw new Exception("Dữ liệu LZ4 hỏng");
        }
    }

    /** Extra length bytes LZ4 needs for a 4-bit length field holding n. */
    static int lengthExtra(int n) {
        return n >= 15 ? (n - 15) / 255 + 1 : 0;
    }

    /** One LZ4 sequence: literals, then a match (matchLength 0 for the final sequence). */
    static final class Sequence {
        int literalStart;
        int literalLength;
        int distance;
        int matchLength;

        int size() {
            int size = 1 + lengthExtra(literalLength) + literalLength;
            if (matchLength > 0) {
                size += 2 + lengthExtra(matchLength - 4);
            }
            return size;
        }
    }

    /**
     * LZ4-compresses a block to exactly target bytes: it compresses, then turns match bytes back
     * into literals (from the end) until the size is exact. Fails when the block does not fit.
     */
    static byte[] lz4CompressExact(byte[] block, int target) throws Exception {
        ArrayList<Sequence> sequences = lz4Parse(block);
        int size = 0;
        for (Sequence s : sequences) {
            size += s.size();
        }
        if (size > target) {
            throw new Exception("Khối dữ liệu sau khi sửa không nén vừa kích thước cũ");
        }
        int missing = target - size;
        for (int i = sequences.size() - 2; i >= 0 && missing > 0; i--) {
            Sequence current = sequences.get(i);
            Sequence next = sequences.get(i + 1);
            int before = current.size() + next.size();
            int merged = 1 + lengthExtra(current.literalLength + current.matchLength + next.literalLength)
                    + current.literalLength + current.matchLength + next.literalLength
                    + (next.matchLength > 0 ? 2 + lengthExtra(next.matchLength - 4) : 0);
            if (merged - before <= missing) {
                missing -= merged - before;
                next.literalStart = current.literalStart;
                next.literalLength += current.literalLength + current.matchLength;
                sequences.remove(i);
                continue;
            }
            int chosen = 0;
            int chosenGain = 0;
            for (int k = 1; k <= current.matchLength - 4; k++) {
                int gain = 1 + lengthExtra(current.literalLength + k) + current.literalLength + k
                        + 2 + lengthExtra(current.matchLength - k - 4) - current.size();
                if (gain == missing) {
                    chosen = k;
                    chosenGain = gain;
                    break;
                }
                if (gain < missing && gain > chosenGain) {
                    chosen = k;
                    chosenGain = gain;
                }
            }
            if (chosen > 0) {
                current.literalLength += chosen;
                current.matchLength -= chosen;
                missing -= chosenGain;
            }
        }
        if (missing != 0) {
            throw new Exception("Khối dữ liệu sau khi sửa không nén vừa kích thước cũ");
        }
        byte[] out = new byte[target];
        int op = 0;
        for (Sequence s : sequences) {
            int literalNibble = Math.min(15, s.literalLength);
            int matchNibble = s.matchLength > 0 ? Math.min(15, s.matchLength - 4) : 0;
            out[op++] = (byte) (literalNibble << 4 | matchNibble);
            op = putLengthExtra(out, op, s.literalLength);
            System.arraycopy(block, s.literalStart, out, op, s.literalLength);
            op += s.literalLength;
            if (s.matchLength > 0) {
                out[op++] = (byte) s.distance;
                out[op++] = (byte) (s.distance >> 8);
                op = putLengthExtra(out, op, s.matchLength - 4);
            }
        }
        byte[] check = new byte[block.length];
        lz4Decompress(out, 0, op, check);
        if (op != target || !Arrays.equals(check, block)) {
            throw new Exception("Nén lại khối dữ liệu bundle thất bại");
        }
        return out;
    }

    static int putLengthExtra(byte[] out, int op, int n) {
        if (n >= 15) {
            n -= 15;
            while (n >= 255) {
                out[op++] = (byte) 255;
                n -= 255;
            }
            out[op++] = (byte) n;
        }
        return op;
    }

    /** Greedy LZ4 parse with a hash chain; the last match ends 5 bytes before the block end. */
    static ArrayList<Sequence> lz4Parse(byte[] block) {
        ArrayList<Sequence> sequences = new ArrayList<>();
        int n = block.length;
        int[] head = new int[1 << 16];
        Arrays.fill(head, -1);
        int[] chain = new int[Math.max(1, n)];
        int literalStart = 0;
        int i = 0;
        int matchLimit = n - 5;
        while (i + 12 <= n) {
            int hash = hash4(block, i);
            int bestLength = 0;
            int bestDistance = 0;
            int candidate = head[hash];
            for (int depth = 0; depth < 32 && candidate >= 0 && i - candidate <= 65535; depth++) {
                int length = 0;
                while (i + length < matchLimit && block[candidate + length] == block[i + length]) {
                    length++;
                }
                if (length > bestLength) {
                    bestLength = length;
                    bestDistance = i - candidate;
                }
                candidate = chain[candidate];
            }
            chain[i] = head[hash];
            head[hash] = i;
            if (bestLength >= 4) {
                Sequence s = new Sequence();
                s.literalStart = literalStart;
                s.literalLength = i - literalStart;
                s.distance = bestDistance;
                s.matchLength = bestLength;
                sequences.add(s);
                int end = i + bestLength;
                for (int j = i + 1; j < end && j + 4 <= n; j++) {
                    int h = hash4(block, j);
                    chain[j] = head[h];
                    head[h] = j;
                }
                i = end;
                literalStart = i;
            } else {
                i++;
            }
        }
        Sequence last = new Sequence();
        last.literalStart = literalStart;
        last.literalLength = n - literalStart;
        sequences.add(last);
        return sequences;
    }

    static int hash4(byte[] b, int i) {
        int v = (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
        return (v * -1640531535) >>> 16;
    }

    // ---------------------------------------------------------------- bytes

    static byte[] readFile(File file) throws Exception {
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream input = new FileInputStream(file)) {
            int done = 0;
            while (done < bytes.length) {
                int read = input.read(bytes, done, bytes.length - done);
                if (read < 0) {
                    throw new Exception("Đọc bundle nguồn chưa hết");
                }
                done += read;
            }
        }
        return bytes;
    }

    static void writeFile(File file, byte[] bytes) throws Exception {
        if (file.exists() && !file.delete()) {
            throw new Exception("Không ghi đè được bundle đích");
        }
        try (FileOutputStream output = new FileOutputStream(file, false)) {
            output.write(bytes);
            output.flush();
            output.getFD().sync();
        }
    }

    static boolean rangeEquals(byte[] a, byte[] b, int start, int length) {
        for (int i = start; i < start + length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    static boolean rangeMatches(byte[] data, int at, byte[] expected) {
        for (int i = 0; i < expected.length; i++) {
            if (data[at + i] != expected[i]) {
                return false;
            }
        }
        return true;
    }

    static int align(int value, int alignment) {
        return (value + alignment - 1) / alignment * alignment;
    }

    static int clampByte(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }

    static int putShortLE(byte[] out, int offset, int value) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
        return offset + 2;
    }

    static String readCString(byte[] data, int[] pos, int max) throws Exception {
        int start = pos[0];
        int end = start;
        while (end < data.length && data[end] != 0) {
            if (end - start >= max) {
                throw new Exception("Chuỗi trong bundle quá dài");
            }
            end++;
        }
        if (end >= data.length) {
            throw new Exception("Bundle bị cắt cụt");
        }
        pos[0] = end + 1;
        return new String(data, start, end - start, StandardCharsets.UTF_8);
    }

    static int readIntBE(byte[] data, int[] pos) throws Exception {
        int at = pos[0];
        if (at < 0 || at + 4 > data.length) {
            throw new Exception("Bundle bị cắt cụt");
        }
        pos[0] = at + 4;
        return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF);
    }

    static int readShortBE(byte[] data, int[] pos) throws Exception {
        int at = pos[0];
        if (at < 0 || at + 2 > data.length) {
            throw new Exception("Bundle bị cắt cụt");
        }
        pos[0] = at + 2;
        return (data[at] & 0xFF) << 8 | (data[at + 1] & 0xFF);
    }

    static long readLongBE(byte[] data, int[] pos) throws Exception {
        long high = readIntBE(data, pos) & 0xFFFFFFFFL;
        long low = readIntBE(data, pos) & 0xFFFFFFFFL;
        return high << 32 | low;
    }

    static int readIntLE(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | (data[at + 3] & 0xFF) << 24;
    }

    static long readLongLE(byte[] data, int at) {
        return (readIntLE(data, at) & 0xFFFFFFFFL) | (long) readIntLE(data, at + 4) << 32;
    }
}
