/*
 * Encodes a video in two stages. start opens a temporary MP4 beside the output file, addFrame
 * converts each bitmap's pixels into a reused RGB picture and encodes it, and finish closes the
 * encoder. With no music, the temporary file is renamed to the output. With music, its video track
 * and the MP3's packets up to the given second are copied into a fresh MP4 at the output path, and
 * the temporary file is deleted. Calls must run in order: start, any number of addFrame, then
 * finish once.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;

/**
 * The export encoder: H.264 frames into an MP4, then, when music is given, the MP3's first
 * seconds muxed beside them into the output file.
 */
public class ProgressDisplay {
    private final File outputFile;
    private final int width;
    private final int height;
    /**
     * The frame rate as a fraction in thousandths, so 29.97 becomes 29970/1000 and 25 becomes
     * 25000/1000.
     */
    private final Rational fps;
    /** Reused for every frame: each is encoded before the next is filled in. */
    private final int[] pixels;
    /**
     * One RGB plane at the video size, refilled by each addFrame.
     */
    private final Picture picture;
    private File videoOnly;
    private SeekableByteChannel videoChannel;
    private SequenceEncoder encoder;
    private String musicPath;
    private int seconds;

    /**
     * The bitrate is not used: the pure-Java H.264 encoder sets its own rate.
     */
    public ProgressDisplay(ExportListener listener, File outputFile, int width, int height, float fps, int bitrate) {
        this.outputFile = outputFile;
        this.width = width;
        this.height = height;
        this.fps = new Rational(Math.round(fps * 1000), 1000);
        pixels = new int[width * height];
        picture = Picture.create(width, height, ColorSpace.RGB);
    }

    /**
     * @param musicPath the MP3 to mux in, or null for a silent video
     * @param seconds   how much of the music to keep
     */
    public void start(String musicPath, int seconds) {
        this.musicPath = musicPath;
        this.seconds = seconds;
        try {
            outputFile.getParentFile().mkdirs();
            // Created in the output's own directory, so the renameTo in finish stays within that
            // directory.
            videoOnly = File.createTempFile("export", ".mp4", outputFile.getParentFile());
            videoChannel = NIOUtils.writableChannel(videoOnly);
            encoder = SequenceEncoder.createWithFps(videoChannel, fps);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers of start see a runtime failure
            // rather than a declared one.
            throw new IllegalStateException(e);
        }
    }

    public void addFrame(Bitmap bitmap) throws IOException {
        // Reads the whole bitmap as packed ARGB ints; the bitmap must be at least width x height.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // jcodec keeps each sample as its value less 128
            rgb[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            rgb[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            rgb[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    /**
     * @return true once the output file is written
     */
    public boolean finish() {
        try {
            // The encoder is finished before the channel is closed, so its last data reaches the
            // file.
            encoder.finish();
            videoChannel.close();
            if (musicPath == null) {
                // Without music, the result is whether the rename succeeded.
                return videoOnly.renameTo(outputFile);
            }
            muxWithMusic();
            // With music, muxWithMusic writes the output, and the return value reports whether the
            // temporary file was deleted.
            return videoOnly.delete();
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O error while finishing or muxing is logged and reported as false.
            return false;
        }
    }

    private void muxWithMusic() throws IOException {
        // All three channels are closed when the block ends, including on an exception.
        try (SeekableByteChannel video = NIOUtils.readableChannel(videoOnly);
             SeekableByteChannel audio = NIOUtils.readableChannel(new File(musicPath));
             SeekableByteChannel out = NIOUtils.writableChannel(outputFile)) {
            // Only the first video track of the temporary file is copied.
            DemuxerTrack videoTrack = MP4Demuxer.createMP4Demuxer(video).getVideoTracks().get(0);
            MPEGAudioDemuxer audioTrack = new MPEGAudioDemuxer(audio);
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack videoOut = muxer.addVideoTrack(Codec.H264, videoTrack.getMeta().getVideoCodecMeta());
            MuxerTrack audioOut = muxer.addAudioTrack(Codec.MP3, audioTrack.getMeta().getAudioCodecMeta());
            for (Packet packet = videoTrack.nextFrame(); packet != null; packet = videoTrack.nextFrame()) {
                videoOut.addFrame(packet);
            }
            // Audio packets are copied while their start time is under the limit. With seconds at
            // 10, a packet starting at 9.98 s is kept, and one at 10.01 s ends the loop.
            for (Packet packet = audioTrack.nextFrame(); packet != null && packet.getPtsD() < seconds; packet = audioTrack.nextFrame()) {
                audioOut.addFrame(packet);
            }
            // Writes the MP4's index after all packets have been added.
            muxer.finish();
        }
    }
}
