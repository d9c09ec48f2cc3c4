/*
 * Writes a channel string into the APK Signing Block that sits between a ZIP's entries and its
 * central directory, and reads it back from there. Both directions start with findEocd, take the
 * central directory offset from the EOCD, and call findApkSigningBlock to load the block that ends
 * just before that offset. writeChannel appends one ID-value pair through addChannelToSigningBlock
 * and rebuilds the file as entries, new block, central directory, then an EOCD with a patched
 * offset. readChannel walks the pairs and decodes the first one carrying CHANNEL_BLOCK_ID. The
 * Android helpers apply readChannel to the installed package or to an APK copied out of assets.
 */
package com.privoto.plugin.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ApkV2SignUtils {

    // APK文件格式常量
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    /**
     * Signature of the ZIP end-of-central-directory record, matched as a little-endian int.
     */
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;
    private static final int UINT16_MAX_VALUE = 0xffff;

    // APK V2签名块魔数
    private static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    /**
     * Compared with the 16 bytes just before the central directory to confirm that a signing block
     * is there; the block this class writes out also ends with these two values.
     */
    private static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;

    // 渠道信息区块ID
    private static final int CHANNEL_BLOCK_ID = 1903654775;

    private ApkV2SignUtils() {}

    /**
     * 将渠道信息写入APK V2签名块
     * @param src 原始APK文件
     * @param dst 输出APK文件
     * @param channel 渠道信息
     */
    public static void writeChannel(File src, File dst, String channel) throws IOException {
        // dst is opened read-write and emptied first, so leftover bytes from an earlier, longer
        // file cannot trail the new output; src is only read.
        try (RandomAccessFile inRaf = new RandomAccessFile(src, "r");
             RandomAccessFile outRaf = new RandomAccessFile(dst, "rw")) {

            outRaf.setLength(0);
            inRaf.length();

            // 定位EOCD
            Pair<ByteBuffer, Long> eocdPair = findEocd(inRaf);
            if (eocdPair == null) {
                throw new IOException("未找到ZIP EOCD，可能不是有效的APK文件");
            }

            ByteBuffer eocd = eocdPair.first;
            long eocdOffset = eocdPair.second;
            eocd.order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 16 to 19 of the EOCD hold the central directory's start offset; reading them
            // unsigned keeps offsets above 2 GB positive.
            long cdOffset = getUnsignedInt(eocd, 16);

            // 定位 V2签名块
            Pair<ByteBuffer, Long> sigBlockPair = findApkSigningBlock(inRaf, cdOffset);

            // 清理渠道名称
            if (channel.contains("META-INF/")) {
                // Strips wrapper text from the channel, so "META-INF/gb_c_00001_2.json" becomes
                // "00001_2"; replaceAll treats its argument as a regex, and these patterns contain
                // no special characters, so they match only the literal text.
                channel = channel.replaceAll("META-INF/", "");
            }

            if (channel.contains("gb_c_")) {
                channel = channel.replaceAll("gb_c_", "");
            }

            if(channel.contains(".json")){
                channel = channel.replace(".json", "");
            }
            // For "00001_2" this yields 11 bytes: a little-endian length of 7, then the UTF-8
            // text.
            byte[] channelBytes = serializeChannel(channel);

            if (sigBlockPair == null) {
                throw new IOException("未找到V2签名块，无法安全添加渠道信息。请确保APK已使用V2签名。");
            }

            ByteBuffer signingBlock = sigBlockPair.first;
            long signingBlockOffset = sigBlockPair.second;

            // 修改签名块，添加渠道信息
            ByteBuffer modifiedSigningBlock = addChannelToSigningBlock(signingBlock, channelBytes);
            // Equals the old block's length plus 12 bytes of pair header plus the channel bytes.
            long newSigningBlockSize = modifiedSigningBlock.limit();

            // RandomAccessFile and its channel share one position, so these seeks set where
            // copyBytes starts reading and where the output is written.
            inRaf.seek(0);
            outRaf.seek(0);

            // 复制签名块前的所有字节
            copyBytes(inRaf.getChannel(), outRaf.getChannel(), signingBlockOffset);
            // 写入新的签名块
            outRaf.getChannel().write(modifiedSigningBlock);

            // 复制 Central Directory
            inRaf.seek(cdOffset);
            // The central directory is taken to run from its start right up to the EOCD.
            long cdSize = eocdOffset - cdOffset;
            copyBytes(inRaf.getChannel(), outRaf.getChannel(), cdSize);

            // 更新EOCD中的Central Directory偏移
            long newCdOffset = signingBlockOffset + newSigningBlockSize;
            // The central directory now starts right after the enlarged block: a block at offset
            // 1000 that grew to 2000 bytes puts it at 3000. The int cast keeps the low 32 bits,
            // which readers treat as unsigned.
            eocd.putInt(16, (int) newCdOffset);
            // The absolute putInt leaves the position where it was; rewind makes sure the whole
            // record, comment included, is written from byte 0.
            eocd.rewind();

            // 写入EOCD
            outRaf.getChannel().write(eocd);
            // Sets the output to exactly the entries, the new block, the central directory and the
            // EOCD.
            outRaf.setLength(newCdOffset + cdSize + eocd.limit());
        }
    }

    /**
     * 从APK中读取渠道信息
     * @param apkPath APK文件路径
     * @return 渠道信息，未找到返回"default"
     */
    public static String readChannel(String apkPath) throws IOException {
        // Returns "default" when the file has no EOCD, no signing block or no channel pair; I/O
        // errors still propagate.
        try (RandomAccessFile raf = new RandomAccessFile(apkPath, "r")) {
            // 1. 定位EOCD
            Pair<ByteBuffer, Long> eocdPair = findEocd(raf);
            if (eocdPair == null) return "default";

            ByteBuffer eocd = eocdPair.first;
            eocd.order(ByteOrder.LITTLE_ENDIAN);
            long cdOffset = getUnsignedInt(eocd, 16);

            // 2. 定位签名块
            Pair<ByteBuffer, Long> sigPair = findApkSigningBlock(raf, cdOffset);
            if (sigPair == null) return "default";

            ByteBuffer sig = sigPair.first;
            sig.order(ByteOrder.LITTLE_ENDIAN);

            // Skips the leading 8-byte size field; pairs follow, each an 8-byte length, a 4-byte
            // ID and a value of length minus 4 bytes.
            sig.position(8);

            // More than 24 bytes must remain, since the block ends with an 8-byte size and 16
            // magic bytes that are not pairs.
            while (sig.remaining() > 24) {
                long pairLen = sig.getLong();
                // A length under 4 cannot hold the ID, and one above Integer.MAX_VALUE cannot size
                // an array, so parsing stops.
                if (pairLen < 4 || pairLen > Integer.MAX_VALUE) {
                    break;
                }

                int id = sig.getInt();
                int valueLen = (int) pairLen - 4;
                // Scanning ends at a pair with this ID, so pairs after it are never examined.
                if (id == 541806657) {
                    break;
                } else if (id == CHANNEL_BLOCK_ID) {
                    // 找到渠道块，读取数据
                    byte[] data = new byte[valueLen];
                    sig.get(data);
                    // The first pair with CHANNEL_BLOCK_ID wins, so if writeChannel ran more than
                    // once on the same file, the earliest channel is returned.
                    return deserializeChannel(data);
                } else {
                    // 跳过其他块
                    if (sig.remaining() < valueLen) {
                        break;
                    }
                    sig.position(sig.position() + valueLen);
                }
            }
            return "default";
        }
    }
    /**
     * 序列化渠道信息
     */
    private static byte[] serializeChannel(String channel){
        // A null channel becomes zero bytes, giving a 4-byte value holding length 0, which
        // deserializeChannel reads back as null.
        byte[] channelBytes = channel != null ? channel.getBytes(StandardCharsets.UTF_8) : new byte[0];
        // 创建格式：[长度(4字节)] + [渠道数据]
        ByteBuffer bb = ByteBuffer.allocate(4 + channelBytes.length);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(channelBytes.length);
        bb.put(channelBytes);
        return bb.array();
    }

    /**
     * 反序列化渠道信息
     */
    private static String deserializeChannel(byte[] data) {
        if (data == null || data.length < 4) return null;
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // The first 4 bytes give the text length; a length larger than the bytes that follow means
        // the data doesn't fit this layout, so the split-package layout is tried instead.
        int length = bb.getInt();
        if (length <= 0) return null;

        if (length > bb.remaining()) {
            return tryDeserializeSplitPackageFormat(data);
        }

        byte[] channelBytes = new byte[length];
        bb.get(channelBytes);
        return new String(channelBytes, StandardCharsets.UTF_8);
    }

    /**
     * 尝试解析分包格式：subPackType(long) + clientType(long) + payload(byte[])
     */
    private static String tryDeserializeSplitPackageFormat(byte[] data) {
        try {
            // That layout needs at least 20 bytes: two 8-byte longs and a 4-byte payload length.
            if (data == null || data.length < 20) {
                return null;
            }

            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            long subPackType = bb.getLong();
            bb.getLong(); // clientType
            int payloadLength = bb.getInt();

            if (payloadLength <= 0 || bb.remaining() < payloadLength) {
                return null;
            }

            byte[] payload = new byte[payloadLength];
            bb.get(payload);
            String payloadStr = new String(payload, StandardCharsets.UTF_8);

            // The sub-package type is put in front of the text, so type 3 with payload "abc" gives
            // "3_abc"; clientType is read over but not returned.
            return subPackType + "_" + payloadStr;
            
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 添加渠道块到签名块
     */
    private static ByteBuffer addChannelToSigningBlock(ByteBuffer originalSigningBlock, byte[] channelData) {
        // The buffer holds the whole block as loaded by findApkSigningBlock, so its limit is the
        // size field's value plus 8.
        originalSigningBlock.order(java.nio.ByteOrder.LITTLE_ENDIAN);

        // 获取原始签名块信息
        int originalLimit = originalSigningBlock.limit();
        long originalSize = originalSigningBlock.getLong(0);

        // 原始数据区大小（不包括开头的大小字段和结尾的大小+魔数）
        int originalDataEnd = originalLimit - 8 - 8 - 16;

        // 渠道块长度字段的值：ID(4字节) + 数据
        long channelBlockSize = 4 + channelData.length;
        // 新增字节数：长度字段(8字节) + ID(4字节) + 数据
        int sizeDiff = 8 + 4 + channelData.length;
        // The size field counts every byte after itself, so it grows by exactly the added bytes:
        // for an 11-byte channel value sizeDiff is 23, turning a size of 4096 into 4119 and a
        // 4104-byte block into one of 4127 bytes.
        long newTotalSize = originalSize + sizeDiff;

        // 创建新的签名块
        ByteBuffer newSigningBlock = ByteBuffer.allocate(originalLimit + sizeDiff);
        newSigningBlock.order(java.nio.ByteOrder.LITTLE_ENDIAN);

        // 写入新的大小字段
        newSigningBlock.putLong(newTotalSize);

        // 复制原始数据（从位置8开始，到原始数据结束位置）
        originalSigningBlock.position(8);
        for (int i = 0; i < originalDataEnd; i++) {
            newSigningBlock.put(originalSigningBlock.get());
        }

        // 写入渠道块
        newSigningBlock.putLong(channelBlockSize);  // 块大小
        newSigningBlock.putInt(CHANNEL_BLOCK_ID);   // 块ID
        newSigningBlock.put(channelData);           // 块数据

        // 写入结尾的大小和魔数
        newSigningBlock.putLong(newTotalSize);
        newSigningBlock.putLong(APK_SIG_BLOCK_MAGIC_LO);
        newSigningBlock.putLong(APK_SIG_BLOCK_MAGIC_HI);

        // flip sets the limit to the bytes written and the position to 0, so writeChannel's
        // channel write emits the whole block.
        newSigningBlock.flip();
        return newSigningBlock;
    }

    /**
     * 创建包含渠道信息的完整签名块
     */
    private static ByteBuffer createSigningBlockWithChannel(byte[] channelData) {
        Map<Integer, ByteBuffer> blocks = new HashMap<>();
        blocks.put(CHANNEL_BLOCK_ID, ByteBuffer.wrap(channelData));
        return buildSigningBlock(blocks);
    }

    /**
     * 构建签名块
     */
    private static ByteBuffer buildSigningBlock(Map<Integer, ByteBuffer> blocks) {
        int totalSize = 0;
        for (Map.Entry<Integer, ByteBuffer> entry : blocks.entrySet()) {
            totalSize += 8 + 4 + entry.getValue().capacity(); // 长度(8) + ID(4) + 数据
        }

        totalSize += 8;  // 结尾大小字段

        // 加上起始大小字段和魔数
        ByteBuffer result = ByteBuffer.allocate(totalSize + 8 + 16);
        result.order(ByteOrder.LITTLE_ENDIAN);

        long totalSizeWithFooter = totalSize + 16; // 加上魔数
        result.putLong(totalSizeWithFooter);

        for (Map.Entry<Integer, ByteBuffer> entry : blocks.entrySet()) {
            ByteBuffer value = entry.getValue();
            result.putLong(value.capacity() + 4L);
            result.putInt(entry.getKey());
            value.rewind();
            result.put(value);
        }

        result.putLong(totalSizeWithFooter);
        result.putLong(APK_SIG_BLOCK_MAGIC_LO);
        result.putLong(APK_SIG_BLOCK_MAGIC_HI);
        result.flip();
        return result;
    }

    /**
     * 查找 V2签名
     */
    private static Pair<ByteBuffer, Long> findApkSigningBlock(RandomAccessFile raf, long cdOffset) throws IOException {
        // At least 32 bytes must come before the central directory: the 8-byte leading size, the
        // 8-byte trailing size and the 16-byte magic.
        if (cdOffset < 32) {
            return null;
        }

        // 从 Central Directory 之前定位，向前读取 16 字节来判断魔数
        raf.seek(cdOffset - 16);
        ByteBuffer header = ByteBuffer.allocate(16);
        raf.getChannel().read(header);
        header.flip();
        header.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        long magicLo = header.getLong();
        long magicHi = header.getLong();

        // Without the magic right before the central directory the file is treated as having no
        // signing block, and null is returned.
        boolean matched = (magicLo == APK_SIG_BLOCK_MAGIC_LO && magicHi == APK_SIG_BLOCK_MAGIC_HI);
        if (!matched) {
            return null;
        }

        // 再向前 8 字节读取整个签名块大小
        raf.seek(cdOffset - 24);
        ByteBuffer sizeBuf = ByteBuffer.allocate(8);
        raf.getChannel().read(sizeBuf);
        sizeBuf.flip();
        sizeBuf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        long blockSize = sizeBuf.getLong();

        if (blockSize < 24 || blockSize > Integer.MAX_VALUE) {
            throw new IOException("APK签名块大小异常: " + blockSize);
        }

        // The size counts everything after the leading 8-byte field, so with the directory at
        // 10000 and a size of 4096 the block starts at 5896 and is 4104 bytes long.
        long blockOffset = cdOffset - blockSize - 8;
        if (blockOffset < 0) {
            throw new IOException("APK签名块偏移量异常");
        }

        raf.seek(blockOffset);
        ByteBuffer signingBuf = ByteBuffer.allocate((int) blockSize + 8);
        raf.getChannel().read(signingBuf);
        signingBuf.flip();
        // The returned buffer is in the default big-endian order; callers switch it to
        // little-endian before parsing.
        return new Pair<>(signingBuf, blockOffset);
    }

    /**
     * 查找 EOCD
     */
    private static Pair<ByteBuffer, Long> findEocd(RandomAccessFile raf) throws IOException {
        long fileLen = raf.length();
        if (fileLen < ZIP_EOCD_REC_MIN_SIZE) {
            return null;
        }

        // The EOCD is 22 bytes plus a comment of at most 65535 bytes, so only that many trailing
        // bytes need searching: for a 100000-byte file the window starts at 34443.
        int searchLen = (int) Math.min(fileLen, ZIP_EOCD_REC_MIN_SIZE + UINT16_MAX_VALUE);

        ByteBuffer buffer = ByteBuffer.allocate(searchLen);
        long fileOffset = fileLen - searchLen;
        raf.seek(fileOffset);
        raf.getChannel().read(buffer);
        buffer.flip();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        
        // Scanning runs backward from the last spot where a 22-byte record fits, so the match
        // closest to the end of the file is found first.
        int eocdIndex = searchLen - ZIP_EOCD_REC_MIN_SIZE;
        while (eocdIndex >= 0) {
            if (buffer.getInt(eocdIndex) == ZIP_EOCD_REC_SIG) {
                // The last two bytes of the fixed record give the comment length, which sets how
                // many bytes are copied out.
                int commentLen = (buffer.getShort(eocdIndex + ZIP_EOCD_REC_MIN_SIZE - 2) & 0xffff);
                int eocdLen = ZIP_EOCD_REC_MIN_SIZE + commentLen;
                ByteBuffer eocdBuf = ByteBuffer.allocate(eocdLen);
                eocdBuf.order(ByteOrder.LITTLE_ENDIAN);
                buffer.position(eocdIndex);
                buffer.limit(eocdIndex + eocdLen);
                eocdBuf.put(buffer);
                eocdBuf.flip();
                // The offset is absolute in the file; writeChannel uses it to work out the central
                // directory's size.
                return new Pair<>(eocdBuf, fileOffset + eocdIndex);
            }
            eocdIndex--;
        }
        
        return null;
    }


    /**
     * 读取当前安装包的渠道信息
     */
    public static String readCurrentChannel(Context context) throws IOException {
        // Reads the package code path of the running app, which points at its installed APK.
        if (context.getApplicationContext() == null) {
            throw new IOException("Context未设置，请先调用setContext方法");
        }

        String path = context.getApplicationContext().getPackageCodePath();
        return readChannel(path);
    }

    //从assets中的apk 拷贝一份出来到 cache目录
    private static String copyApkFromAssets(Context context){
        try {
            File cacheDir = context.getCacheDir();
            File apkFile = new File(cacheDir, "updateApkV2.apk");
            // An existing cached copy is reused as it is, so a changed asset is not picked up
            // while that file remains.
            if(apkFile.exists()){
                return apkFile.getAbsolutePath();
            }
            // 先拷到临时文件，拷完再改名，中途失败不会留下不完整的缓存
            File tmpFile = new File(cacheDir, "updateApkV2.apk.tmp");
            try (InputStream is = context.getAssets().open("updateApkV2.apk");
                 OutputStream os = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = is.read(buffer)) != -1){
                    os.write(buffer, 0, length);
                }
                os.flush();
            }
            // Null comes back if the rename or any copy step fails.
            return tmpFile.renameTo(apkFile) ? apkFile.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取assets中的apk渠道包
     * @param context
     * @return
     */
    public static String readAssetChannel(Context context){
        String path = copyApkFromAssets(context);
        // "unknown" marks a failed copy or read; a readable APK without a channel pair gives
        // "default" from readChannel instead.
        if(TextUtils.isEmpty(path)){
            return "unknown";
        }
        try {
            return readChannel(path);
        } catch (Exception e) {
            return "unknown";

        }

    }

    private static void copyBytes(FileChannel inChannel, FileChannel outChannel, long length) throws IOException {
        // transferTo copies from absolute positions and leaves the source position unchanged, so
        // the loop tracks progress itself and the position is moved on at the end; the target
        // channel's position advances with each write.
        long pos = inChannel.position();
        long bytesTransferred = 0;
        while (bytesTransferred < length) {
            long copied = inChannel.transferTo(pos + bytesTransferred, length - bytesTransferred, outChannel);
            // A result of zero, as at end of file, ends the loop instead of spinning.
            if (copied <= 0) {
                break;
            }
            bytesTransferred += copied;
        }
        inChannel.position(pos + bytesTransferred);
    }

    private static long getUnsignedInt(ByteBuffer buf, int offset) {
        // Masking widens to long without sign extension, so an int of -1 becomes 4294967295.
        return buf.getInt(offset) & 0xffffffffL;
    }

    /**
     * Holds two values, here a buffer together with its offset in the file.
     */
    private static class Pair<F, S> {
        final F first;
        final S second;
        Pair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Runs writeChannel once on a fixed source path and output path with the channel "00001_2".
     */
    public static void main(String[] args) throws IOException {
        String filePath = "E:\\sourceApk\\source.apk";
        String outputPath = "E:\\copySourceApk\\copy_source.apk";
        File sourceApk = new File(filePath);
        String channel = "00001_2";
        File copyApk = new File(outputPath);
        writeChannel(sourceApk, copyApk, channel);
    }

}
